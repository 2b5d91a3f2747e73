/*
 * Holds one extra option's name, id and logo, with the drawable resolved once from its resource id
 * at construction and never changed.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ListItemExtraOptions {

	private final String name;
	private final Drawable logo;
	private final int id;

	public ListItemExtraOptions(Context context, String name, int drawableId, int id) {
		this.name = name;
		this.id = id;
		// The drawable is fetched eagerly, so the context is used only inside the constructor and
		// is not kept.
		this.logo = context.getResources().getDrawable(drawableId);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the logo
	 */
	public Drawable getLogo() {
		return logo;
	}
	
	public int getId() {
		return this.id;
	}
}
