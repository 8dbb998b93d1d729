package com.nordetia.fakecall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of scheduled tasks; a long press cancels the task's alarm and removes its row.
 */
public class Tasks extends ListFragment implements AdapterView.OnItemLongClickListener {

	private static final String TAG = "TASKS_TEST";

	private List<Task> list;
	private ListView task_list_view;
	private TaskAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.layout_fragment_taks, container,
				false);
		task_list_view = (ListView) view.findViewById(android.R.id.list);
		
		// The list is created here, so receiveTask works only once the view exists, and recreating
		// the view starts with an empty list.
		list = new ArrayList<Task>();

		adapter = new TaskAdapter(getActivity(), list);
		setListAdapter(adapter);

		task_list_view.setOnItemLongClickListener(this);

		return view;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Recibe el task del activity
	 * 
	 * @param task
	 */

	public void receiveTask(Task task) {
		// Called through StartActivity.sendTask; the adapter shares this list, so notifying it is
		// enough.
		list.add(task);
		adapter.notifyDataSetChanged();
	}

	private void print() {
		for (Task t : list) {
			Log.d(TAG, t.toString());
		}
	}
	
	private void removeItem(Task t) {
		list.remove(t);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the intent Sms or Call scheduled, with the same class and action and the task id as request
	 * code, so getBroadcast returns the matching PendingIntent to cancel.
	 */
	private void deleteAlarmManager(int id) {
		AlarmManager alarm = (AlarmManager) getActivity().getSystemService(
				getActivity().ALARM_SERVICE);

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		intent.setAction("test");
		PendingIntent	pending = PendingIntent.getBroadcast(getActivity(), id,  intent, 0);

		alarm.cancel(pending);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Cancela la alarma del task y lo quita de la lista
		Task selected_task = (Task) getListView().getItemAtPosition(position);
		deleteAlarmManager(selected_task.getId());
		removeItem(selected_task);
		// Returning false leaves the long press unconsumed, so a normal click may also follow.
		return false;
	}
}
