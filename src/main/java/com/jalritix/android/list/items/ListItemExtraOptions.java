package com.jalritix.android.list.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Elemnt for the extra opctions list
 * 
 */
public class ListItemExtraOptions {
	private final String name;
	private final Drawable logo;
	private final int id;

	/**
	 * Extra option to be shown in a list
	 * 
	 * @param ctx
	 *            Activity context
	 * @param stringName
	 *            name of the option
	 * @param icon
	 *            drawable id
	 * @param id
	 *            id of option
	 */
	public ListItemExtraOptions(Context ctx, String stringName, int icon, int id) {
		name = stringName;
		this.id = id;
		// This throws if icon is not a valid drawable resource id.
		logo = ctx.getResources().getDrawable(icon);
	}

	/**
	 * Name of this option in list
	 * 
	 * @return name of item
	 */
	public String getName() {
		return name;
	}

	/**
	 * Image for this option in list
	 * 
	 * @return logo of item
	 */
	public Drawable getLogo() {
		return logo;
	}
	
	/**
	 * Id of this option
	 * 
	 * @return the id
	 */
	public int getId() {
		return id;
	}
}
