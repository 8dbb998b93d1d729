/*
 * Renders each Task of a list as a row with an icon, a type label and its run time. The list is
 * held by reference, so changes made to it by the caller appear after notifyDataSetChanged.
 */
package com.nordetia.fakecall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * The caller's list itself, not a copy.
	 */
	private List<Task> list;
	private LayoutInflater inflater;

	private ImageView list_row_img_icon;
	private TextView list_row_txt_type;
	private TextView list_row_txt_date;

	public TaskAdapter(Context context, List<Task> tasks_list) {
		ctx = context;
		list = tasks_list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes when rows before it are removed.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates only when no recycled row is offered; a recycled row's views are looked up
		// again below.
		if (view == null) {
			inflater = LayoutInflater.from(ctx);
			view = inflater.inflate(R.layout.layout_list_row, null);
		}
		list_row_img_icon = (ImageView) view
				.findViewById(R.id.list_row_img_icon);
		list_row_txt_type = (TextView) view
				.findViewById(R.id.list_row_txt_type);
		list_row_txt_date = (TextView) view
				.findViewById(R.id.list_row_txt_date);

		Task task = list.get(position);
		// A type other than CALL or SMS sets neither view, so a recycled row keeps the icon and
		// label of its previous task.
		if ("CALL".equals(task.getType())) {
			list_row_img_icon.setImageResource(android.R.drawable.sym_action_call);
			list_row_txt_type.setText("CALL");
		} else if ("SMS".equals(task.getType())) {
			list_row_img_icon.setImageResource(android.R.drawable.ic_dialog_email );
			list_row_txt_type.setText("SMS");
		}

		list_row_txt_date.setText(task.getTime_run());
		return view;
	}

	/**
	 * Appends to the shared list and refreshes the attached list.
	 */
	public void add(Task task) {
		list.add(task);
		this.notifyDataSetChanged();
	}

}
