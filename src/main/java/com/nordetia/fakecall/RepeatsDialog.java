/*
 * Dialog that collects a start time, an interval and a repeat count. Two included pickers share
 * spinner ids, so each spinner is found inside its own include; every selection goes to
 * onItemSelected, which parses the chosen item into cached int fields. The plus and minus buttons
 * change a count held in a text field. Callers read the results through the getters after the
 * dialog is created, and any spinner that has not yet reported a selection leaves its field at 0.
 */
package com.nordetia.fakecall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class RepeatsDialog extends Dialog 
							implements OnClickListener,
										OnItemSelectedListener {
	
	private Context ctx;
	private View include_time;
	private View include_interval;
	private View include_repeats;
	private Spinner time_picker_spinner_hours_time;
	private Spinner time_picker_spinner_minutes_time;
	private Spinner time_picker_spinner_seconds_time;
	private Spinner time_picker_spinner_hours_interval;
	private Spinner time_picker_spinner_minutes_interval;
	private Spinner time_picker_spinner_seconds_interval;
	
	private Button picker_btn_plus;
	private Button picker_btn_minus;
	private EditText picker_ed_txt_value;
	
	/**
	 * time and interval both hold the value last computed by getTime, in milliseconds.
	 */
	private long time;
	private int repeats;
	private long interval;
	
	private static final String TAG = "REPEATS_DIALOG_TEST";

	/**
	 * Keeps the context for reading the title string in onCreate; no views are looked up before
	 * onCreate runs.
	 */
	protected RepeatsDialog(Context context) {
		super(context);
		this.ctx = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_dialog);
		this.setTitle(ctx.getResources().getString(R.string.dialog_title));
		
		// Each include holds its own copy of the same picker layout, so spinners are looked up
		// inside the include rather than on the dialog.
		include_time = findViewById(R.id.include_time);
		include_interval = findViewById(R.id.include_interval);
		include_repeats = findViewById(R.id.include_repeats);
		
		// initialize time picker views
		time_picker_spinner_hours_time = (Spinner) include_time.findViewById(R.id.time_picker_spinner_hours);
		time_picker_spinner_minutes_time = (Spinner) include_time.findViewById(R.id.time_picker_spinner_minutes);
		time_picker_spinner_seconds_time = (Spinner) include_time.findViewById(R.id.time_picker_spinner_seconds);
		
		// initialize interval picker views
		time_picker_spinner_hours_interval = (Spinner) include_interval.findViewById(R.id.time_picker_spinner_hours);
		time_picker_spinner_minutes_interval = (Spinner) include_interval.findViewById(R.id.time_picker_spinner_minutes);
		time_picker_spinner_seconds_interval = (Spinner) include_interval.findViewById(R.id.time_picker_spinner_seconds);
		
		// add listeners for time picker
		time_picker_spinner_hours_time.setOnItemSelectedListener(this);
		time_picker_spinner_minutes_time.setOnItemSelectedListener(this);
		time_picker_spinner_seconds_time.setOnItemSelectedListener(this);
				
		// add listeners for interval picker
		time_picker_spinner_hours_interval.setOnItemSelectedListener(this);
		time_picker_spinner_minutes_interval.setOnItemSelectedListener(this);
		time_picker_spinner_seconds_interval.setOnItemSelectedListener(this);
		
		picker_btn_plus = (Button) findViewById(R.id.picker_btn_plus);
		picker_btn_minus = (Button) findViewById(R.id.picker_btn_minus);
		picker_ed_txt_value = (EditText) findViewById(R.id.picker_ed_txt_value);
		
		picker_btn_plus.setOnClickListener(this);
		picker_btn_minus.setOnClickListener(this);
	}

	private int time_hour_time = 0;
	private int time_minute_time = 0;
	private int time_sec_time = 0;
	
	private int time_hour_interval = 0;
	private int time_minute_interval = 0;
	private int time_sec_interval = 0;	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.picker_btn_plus:
				increment();
				repeats = readValue();
			break;
			
			case R.id.picker_btn_minus:
				decrement();
				repeats = readValue();
			break;
			
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long rowId) {
		
		// both pickers share the same spinner ids, so tell them apart by instance
		if(parent == time_picker_spinner_hours_time) {
			// Spinner items must be text that parses as an int; anything else throws
			// NumberFormatException here.
			time_hour_time = Integer.parseInt(time_picker_spinner_hours_time.getItemAtPosition(pos).toString());
		} else if(parent == time_picker_spinner_minutes_time) {
			time_minute_time = Integer.parseInt(time_picker_spinner_minutes_time.getItemAtPosition(pos).toString());
		} else if(parent == time_picker_spinner_seconds_time) {
			time_sec_time = Integer.parseInt(time_picker_spinner_seconds_time.getItemAtPosition(pos).toString());
		} else if(parent == time_picker_spinner_hours_interval) {
			time_hour_interval = Integer.parseInt(time_picker_spinner_hours_interval.getItemAtPosition(pos).toString());
		} else if(parent == time_picker_spinner_minutes_interval) {
			time_minute_interval = Integer.parseInt(time_picker_spinner_minutes_interval.getItemAtPosition(pos).toString());			
			
			Log.d(TAG, "******************" + time_minute_interval + "******************");
			
		} else if(parent == time_picker_spinner_seconds_interval) {
			time_sec_interval = Integer.parseInt(time_picker_spinner_seconds_interval.getItemAtPosition(pos).toString());
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Built from the interval spinners only, and all zero gives 5000 ms. For example 0 h, 1 min,
	 * 30 s gives 30*1000 + 1*60000 = 90000 ms.
	 */
	public long getTime() {
		if(time_hour_interval == 0 && time_minute_interval == 0 && time_sec_interval == 0) {
			time = 5000;
		} else {
			time = time_sec_interval*1000 + time_minute_interval*60*1000 + time_hour_interval*60*60*1000;
		}
		return time;
	}
	
	/**
	 * The getTime_ getters return the start-time picker's selection, each 0 until its spinner
	 * reports a selection.
	 */
	public int getTime_hour() {
		return time_hour_time;
	}
	
	public int getTime_minute() {
		return time_minute_time;
	}
	
	public int getTime_sec() {
		return time_sec_time;
	}
	
	/**
	 * Same value as getTime, also kept in the interval field.
	 */
	public long getInterval() {
		interval = getTime();
		return interval;
	}
	
	/**
	 * Reads the field once the dialog has been shown, so a typed count counts too.
	 */
	public int getRepeats() {
		// Before onCreate the field is null, so the count last stored by the buttons, 0 at first,
		// is returned instead.
		if(picker_ed_txt_value != null) {
			repeats = readValue();
		}
		return repeats;
	}
	
	private int value = 0;
	
	/**
	 * Starts from what the field holds now, so a typed value is the base; an empty field gives 1.
	 */
	private void increment() {
		value = readValue();
		value += 1;
		picker_ed_txt_value.setText(String.valueOf(value));
	}
	
	/**
	 * The count in the field, 0 when the field is empty or does not hold a number.
	 */
	private int readValue() {
		try {
			return Integer.parseInt(picker_ed_txt_value.getText().toString());
		} catch(NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * The count never goes below 0: at 0 the result -1 is not written, and an empty field stays
	 * empty.
	 */
	private void decrement() {
		value = readValue();
		value -= 1;
		if(value>=0) {
			picker_ed_txt_value.setText(String.valueOf(value));
		}
	}
}
