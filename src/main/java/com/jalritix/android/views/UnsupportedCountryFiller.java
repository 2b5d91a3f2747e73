/*
 * Shows a message with the current country and a list of supported places, each row with a name
 * and a flag, followed by an extra row for picking another location. Tapping a place row reports
 * its PlaceId through ChangeLocationListener, while the extra row uses a separately set click
 * listener. init inflates the layout and finds the message and list container that setLocation and
 * setSupportedLocations write into.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalritix.android.R;
import com.jalritix.android.items.PlaceId;

import java.util.ArrayList;
import java.util.Iterator;

public class UnsupportedCountryFiller extends RelativeLayout {

	private TextView		mLocation;
	private ViewGroup		mSupportedCountries;
	private View			mChangeLocation;
	private View.OnClickListener mCustomLocationListener;

	private ChangeLocationListener	mListener;

	private View.OnClickListener locationListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			// Only rows tagged with a PlaceId are reported; the extra change-location row carries
			// no tag, so it never reaches mListener.
			if (mListener != null && object instanceof PlaceId) {
				mListener.onLocationChanged((PlaceId) object);
			}

		}
	};

	public void setLocation(String currentCountry) {
		String text = getResources().getString(R.string.ActMain_unsupported_country);
		// The resource string is used as a format pattern, with currentCountry as its single
		// argument.
		mLocation.setText(String.format(text, currentCountry));
	}

	/**
	 * Rebuilds the whole list on each call. places must not be null, and an empty list leaves only
	 * the change-location row.
	 */
	public void setSupportedLocations(ArrayList<PlaceId> places) {
		if (mChangeLocation != null) {
			// Detaches the old extra row before removeAllViews drops it, since mChangeLocation is
			// replaced below.
			mChangeLocation.setOnClickListener(null);
		}
		mSupportedCountries.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (Iterator<PlaceId> iterator = places.iterator(); iterator.hasNext();) {
			PlaceId placeId = iterator.next();

			View supportedCountry = inflater.inflate(R.layout.view_supported_country, mSupportedCountries, false);
			TextView textView = (TextView) supportedCountry.findViewById(R.id.supported_country_name);
			textView.setText(placeId.getName());
			supportedCountry.setTag(placeId);
			supportedCountry.setOnClickListener(locationListener);
			ImageView flag = (ImageView) supportedCountry.findViewById(R.id.supported_country_flag);
			flag.setImageResource(placeId.getImageIdentifier());
			mSupportedCountries.addView(supportedCountry);
		}

		mChangeLocation = inflater.inflate(R.layout.view_supported_country, mSupportedCountries, false);
		TextView textView = (TextView) mChangeLocation.findViewById(R.id.supported_country_name);
		textView.setText(getResources().getString(R.string.ActMain_other_location));
		// A listener set earlier through setChangeLocationClickListener is applied again to the
		// new row.
		if (mCustomLocationListener != null) {
			mChangeLocation.setOnClickListener(mCustomLocationListener);
		}
		mSupportedCountries.addView(mChangeLocation);
	}

	public UnsupportedCountryFiller(Context context) {
		super(context);
		init();
	}

	public UnsupportedCountryFiller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UnsupportedCountryFiller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Stored so that rows built later get it too, and applied at once to the current extra row if
	 * one exists.
	 */
	public void setChangeLocationClickListener(View.OnClickListener listener) {
		mCustomLocationListener = listener;
		if (mChangeLocation != null) {
			mChangeLocation.setOnClickListener(listener);
		}
	}

	public void setChangeLocationListener(ChangeLocationListener listener) {
		mListener = listener;
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_unsupported_country, this, true);

		mLocation = (TextView) findViewById(R.id.unsupported_country_location);
		mSupportedCountries = (ViewGroup) findViewById(R.id.unsupported_country_supported_countries);
	}

	public interface ChangeLocationListener {

		public void onLocationChanged(PlaceId placeId);
	}

}
