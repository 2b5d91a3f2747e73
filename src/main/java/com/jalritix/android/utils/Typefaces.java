package com.jalritix.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the assets, each loaded once and kept for the life of the process.
 */
public class Typefaces {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context context, String assetPath)
	{
		synchronized (cache)
		{
			Typeface typeface = cache.get(assetPath);
			if (typeface == null)
			{
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				cache.put(assetPath, typeface);
			}
			return typeface;
		}
	}
}
