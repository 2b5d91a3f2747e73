/*
 * Feeds a spinner with gift category names, using spinner_item for the closed view and
 * spinner_dropdown_item for dropdown rows. Count and items are read from the list reference the
 * caller passed in, so later changes the caller makes to that list show on the next count. Both
 * view methods reuse convertView when given and only set the text of android.R.id.text1.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.giftcloud.net.responses.GiftCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends ArrayAdapter<GiftCategory> {
    private List<GiftCategory> mCategories;
    private final LayoutInflater mInflater;

    public CategoriesAdapter(Context context, int textViewResourceId, ArrayList<GiftCategory> objects) {
        super(context, textViewResourceId, objects);
        // The reference to the caller's list is kept so getCount and getItem read it directly.
        mCategories = objects;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public GiftCategory getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftCategory gc = getItem(position);
        TextView tv;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
        }
        // The text view is looked up on every call, since no holder is cached in the view.
        tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(gc.name);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        GiftCategory gc = getItem(position);
        TextView tv;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        }
        // The dropdown row is bound the same way as the closed view, differing only in the layout
        // it inflates.
        tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(gc.name);
        return tv;
    }
}
