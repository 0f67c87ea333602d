/*
 * Shows account strings in reverse list order, one inflated text row per entry.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvevo.recreation.R;

import java.util.List;

public class AccountListAdapter extends ArrayAdapter<String>{
	private Activity mContext = null;
	private LayoutInflater inflater = null;

	private List<String> list;
	private TextView account_text;

	public AccountListAdapter(Activity context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		mContext = context;
		list = objects;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call; convertView is never reused.
		View view = inflater.inflate(R.layout.account_list_item_layout, null);
		account_text = (TextView) view.findViewById(R.id.account_text);

		// Without a list the row keeps the layout's default text.
		if (list != null) {

			// Rows are mirrored: with 3 items, position 0 shows index 2 and position 2 shows index
			// 0.
			account_text.setText(list.get(list.size()-1-position));

		}

		return view;
	}

}
