/*
 * Binds a list of Category objects to rows that show a name, an on or off logo and a checkbox.
 * Ticking or clearing a checkbox writes the new state to that category's activated flag and then
 * sends UPDATE to the handler given through setHandler. The list passed to the constructor is the
 * same one ArrayAdapter holds, so removeAll and resetToNotMoving change the adapter's data
 * directly. Neither of them notifies the list view.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.items.Category;

import java.util.List;

public class ListAdapterCategories extends ArrayAdapter<Category> {

	LayoutInflater inflater;
	List<Category> list;
	Handler handler;
	Context ctx;
	public static final int UPDATE = 1;
	
	public ListAdapterCategories(Context context, int resourceId,
			List<Category> objects) {
		super(context, resourceId, objects);
		inflater = LayoutInflater.from(context);
		ctx = context;
		list = objects;
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}
	
	/**
	 * List.remove drops only the first equal element, so the loop repeats until no copy is left.
	 * No change notification is sent, so the caller must refresh the view.
	 */
	public void removeAll(Category c) {
		while (list.contains(c)) {
			list.remove(c);
		}
	}
	
	public void resetToNotMoving() {
		for (Category c : list) {
			c.setMoving(false);
			c.setInvisible(false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.category_row, null);
			holder.logo = (ImageView)convertView.findViewById(R.id.CategoryRow_img_logo);
			holder.name = (TextView)convertView.findViewById(R.id.CategoryRow_txt_name);
			holder.hide = (CheckBox)convertView.findViewById(R.id.CategoryRow_chk_hide);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder)convertView.getTag();			
		}	
		// INVISIBLE hides the row but keeps its space in the list, unlike GONE.
		convertView.setVisibility(list.get(position).isInvisible()?View.INVISIBLE: View.VISIBLE);
		holder.name.setText(list.get(position).getHumanName());
		// The row position is stored as a String tag on the checkbox so the shared listener can
		// find the category after the view has been recycled. A new listener is attached on every
		// bind.
		holder.hide.setTag(String.valueOf(position));
		holder.hide.setOnClickListener(new CheckBoxListener());
		// Each branch sets the colour, the logo and the checkbox state, because a recycled row
		// still carries the values of its previous category.
		if (list.get(position).isActivated()) {
			holder.name.setTextColor(Color.BLACK);
			holder.logo.setImageDrawable(list.get(position).getOn());
			holder.hide.setChecked(true);
		} else {
			holder.name.setTextColor(Color.parseColor("#88888888"));
			holder.logo.setImageDrawable(list.get(position).getOff());
			holder.hide.setChecked(false);		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position instead of treating every
		// row as clickable.
		return false;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}
	

	private class CheckBoxListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.CategoryRow_chk_hide){
				// The tag was written as String.valueOf(position) in getView, so it parses back to
				// the row index. setHandler must have been called before any checkbox can be
				// clicked, because the handler is used unchecked.
				int pos = Integer.valueOf((String)v.getTag());
				list.get(pos).setActivated(((CheckBox)v).isChecked());
				handler.sendEmptyMessage(UPDATE);
			}
			
		}
		
	}
	
	private class ViewHolder {
		public ImageView logo;
		public TextView name;
		public CheckBox hide;
	}
	

}
