package com.calrario.scotlandnow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

//Adapter of a list: inflates the given layout for each row and hands the row's entry to onEntry
public abstract class AdapterList extends BaseAdapter {

	private ArrayList<?> entries;
	private int layout;
	private Context context;

	public AdapterList(ArrayList<?> entries, int layout, Context context) {
		this.entries = entries;
		this.layout = layout;
		this.context = context;
	}

	//Fills the view of a row with its entry
	public abstract void onEntry(Object entry, View view, int position);

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//Rows are recycled: we only inflate the layout when there is no view to reuse
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		onEntry(entries.get(position), view, position);
		return view;
	}

}
