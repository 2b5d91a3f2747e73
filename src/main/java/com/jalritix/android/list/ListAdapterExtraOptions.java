/*
 * Shows each ListItemExtraOptions as one text row with its icon drawn to the left of its name.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the extra options dialog (flag, calendar, contacts): the option's icon and name.
 */
public class ListAdapterExtraOptions extends ArrayAdapter<ListItemExtraOptions> {

	public ListAdapterExtraOptions(Context context, ArrayList<ListItemExtraOptions> items) {
		// The root of this framework layout is a TextView, so the cast in getView holds.
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent class inflates the row or reuses convertView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getLogo(), null, null, null);
		// The gap between icon and text matches the row's left padding.
		row.setCompoundDrawablePadding(row.getPaddingLeft());
		return row;
	}
}
