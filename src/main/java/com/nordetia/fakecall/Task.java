/*
 * Holds the values of one list entry, set once in the constructor and read back through getters.
 */
package com.nordetia.fakecall;

/**
 * A scheduled fake call or SMS: the request code of its alarm, its type ("CALL" or "SMS") and the
 * time it runs at.
 */
public class Task {

	private int id;
	private String type;
	/**
	 * CallTest expects the alarm's hour, minute and second joined by colons without zero padding,
	 * e.g. 9:5:30.
	 */
	private String time_run;

	public Task(int id, String type, String time_run) {
		this.id = id;
		this.type = type;
		this.time_run = time_run;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTime_run() {
		return time_run;
	}
}
