package com.jalritix.android.general;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.google.analytics.tracking.android.Tracker;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.R;
import com.jalritix.android.dialogs.ShareDialogFragment;
import com.jalritix.android.items.PlaceId;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUserMerchantVote;
import com.jalritix.android.v3.responses.ResponseMerchantVote;
import com.jalritix.android.v3.general.CommunicationConstants;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.volley.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the app: countries and networks, image and map URLs, geocoding, dates,
 * notifications and small dialogs.
 */
public class Utils {

	/** Network ids kept in Settings.network */
	private static final int NETWORK_OTHER = 0;
	private static final int NETWORK_VODAFONE = 1;
	private static final int NETWORK_VODACOM = Constants.VODACOME;

	/** "what" of the geocoding replies; arg1 is OK or ERROR and obj the List of Address */
	private static final int GEOCODING = 100;
	private static final String GEOCODING_API_PATH = "https://maps.googleapis.com/maps/api/geocode/json?address=";
	private static final String NOTIFICATION_CHANNEL = "jalritix";

	/** Country of the last address found by getAddressFromLatLong */
	private static String countryName;

	// ======================
	// == Themes, networks ==
	// ======================

	/**
	 * One theme serves every network.
	 */
	public static int getThemeId(int network)
	{
		return R.style.Theme_Styled;
	}

	/**
	 * Network of the SIM card, from its operator name.
	 */
	public static int getNetworkId(Context context)
	{
		String operator = BaseUtils.getSimCardOperatorName(context).toLowerCase(Locale.ENGLISH);
		if (operator.contains("vodafone"))
			return NETWORK_VODAFONE;
		if (operator.contains("vodacom"))
			return NETWORK_VODACOM;
		return NETWORK_OTHER;
	}

	public static boolean isVodacom(Context context)
	{
		return getNetworkId(context) == NETWORK_VODACOM;
	}

	// ===============
	// == Countries ==
	// ===============

	/**
	 * Id of the supported country with that ISO code, 0 when there is none.
	 */
	public static int getCountryIDFromCountryIso(String iso)
	{
		PlaceId country = getCountryFromIso(iso);
		return country == null ? 0 : country.getId();
	}

	/**
	 * Country code of the supported country with that ISO code, null when there is none.
	 */
	public static String getCountryCodeFromCountryIso(String iso)
	{
		PlaceId country = getCountryFromIso(iso);
		return country == null ? null : country.getCountryCode();
	}

	public static String getCountryCodeFromCountryId(int countryId)
	{
		return ApplicationContext.getInstance().getCountryCodeFromId(countryId);
	}

	/**
	 * The supported countries are the ones of raw/countries.
	 */
	public static boolean isCountrySupported(String countryId)
	{
		for (PlaceId country : getSupportedCountries())
		{
			if (String.valueOf(country.getId()).equals(countryId))
				return true;
		}
		return false;
	}

	private static PlaceId getCountryFromIso(String iso)
	{
		if (iso == null)
			return null;
		for (PlaceId country : getSupportedCountries())
		{
			if (country.getCountryCode().equalsIgnoreCase(iso))
				return country;
		}
		return null;
	}

	private static ArrayList<PlaceId> getSupportedCountries()
	{
		if (ApplicationContext.getInstance().getCountries() == null)
		{
			Context context = App.getContext();
			loadCountryId(context.getResources().openRawResource(R.raw.countries), context);
		}
		return ApplicationContext.getInstance().getCountries();
	}

	/**
	 * Reads the countries: one per line, "id,name,code,latitude,longitude,flag drawable name".
	 */
	public static void loadCountryId(InputStream raw, Context context)
	{
		ArrayList<PlaceId> countries = new ArrayList<PlaceId>();
		for (String[] data : readLines(raw))
		{
			PlaceId country = new PlaceId(Integer.parseInt(data[0]), data[1], data[2], 0,
					Float.parseFloat(data[3]), Float.parseFloat(data[4]));
			country.setImageIdentifier(context.getResources().getIdentifier(data[5], "drawable", context.getPackageName()));
			countries.add(country);
		}
		ApplicationContext.getInstance().setCountries(countries);
	}

	/**
	 * Reads the counties: one per line, "id,name".
	 */
	public static void loadCountyId(InputStream raw)
	{
		ArrayList<PlaceId> counties = new ArrayList<PlaceId>();
		for (String[] data : readLines(raw))
			counties.add(new PlaceId(data));
		ApplicationContext.getInstance().setCounties(counties);
	}

	/**
	 * Reads the cities: one per line, "id,name,county id".
	 */
	public static void loadCityList(InputStream raw)
	{
		ArrayList<PlaceId> cities = new ArrayList<PlaceId>();
		for (String[] data : readLines(raw))
			cities.add(new PlaceId(data));
		ApplicationContext.getInstance().setCities(cities);
	}

	private static List<String[]> readLines(InputStream raw)
	{
		List<String[]> lines = new ArrayList<String[]>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().length() == 0)
					continue;
				String[] data = line.split(",");
				for (int i = 0; i < data.length; i++)
					data[i] = data[i].trim();
				lines.add(data);
			}
			reader.close();
		}
		catch (IOException e)
		{
			L.d("Utils", "readLines", "Error reading raw file: " + e.getMessage());
		}
		return lines;
	}

	// ============
	// == Images ==
	// ============

	/**
	 * Full URL of a media path. The API gives absolute media URLs, which are returned as they are;
	 * a relative path is put under the media host. The image type (logo, barcode, featured...)
	 * does not change the URL, the server has one image per media.
	 */
	public static String getImagePath(String server, String path, String size, Context context, int imageType)
	{
		if (path == null || path.length() == 0)
			return null;
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		String host = server != null ? server : context.getString(R.string.media_url);
		return host + (path.startsWith("/") ? path.substring(1) : path);
	}

	/**
	 * Downloads an image in the background into the files folder, where ImgCache finds it under
	 * the path plus the suffix, then sends {@code what} to the handler with arg1 OK and the
	 * Drawable as obj (ERROR and no obj on failure), and {@code id} as arg2.
	 */
	public static void downloadImage(String server, String path, String size, String suffix, final Handler handler,
			final int what, final Context context, final int id, int imageType) throws IOException
	{
		final String url = getImagePath(server, path, size, context, imageType);
		final File file = new File(context.getFilesDir(),
				String.valueOf(URLDecoder.decode(path + (suffix != null ? suffix : ""), "UTF-8").hashCode()));
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				BitmapDrawable drawable = null;
				try
				{
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null)
					{
						OutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						drawable = new BitmapDrawable(context.getResources(), bitmap);
					}
				}
				catch (IOException e)
				{
					L.d("Utils", "downloadImage", "Error downloading " + url + ": " + e.getMessage());
				}
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(what, drawable != null ? Constants.OK : Constants.ERROR, id, drawable));
			}
		}).start();
	}

	/**
	 * Removes the images that older versions kept in the files folder, named by the hash of
	 * their URL.
	 */
	public static void deleteOldImages(Context context)
	{
		File[] files = context.getFilesDir().listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isFile() && file.getName().matches("-?\\d+"))
				file.delete();
		}
	}

	// ==========
	// == Maps ==
	// ==========

	public static String getStaticMapPath(double longitude, double latitude, int zoom, int width, int height)
	{
		return fillMapPath(Constants.GOOGLE_STATIC_MAP_PATH, longitude, latitude, zoom, width, height, 1);
	}

	public static String getStaticMapPath(double longitude, double latitude, int zoom, int width, int height, int scale)
	{
		return fillMapPath(Constants.GOOGLE_STATIC_MAP_PATH_SCALED, longitude, latitude, zoom, width, height, scale);
	}

	public static String getStaticMapPathNoMarkers(double longitude, double latitude, int zoom, int width, int height, int scale)
	{
		return fillMapPath(Constants.GOOGLE_STATIC_MAP_PATH_NO_MARKERS, longitude, latitude, zoom, width, height, scale);
	}

	private static String fillMapPath(String path, double longitude, double latitude, int zoom, int width, int height, int scale)
	{
		return path.replace("$$$lat$$$", String.valueOf(latitude))
				.replace("$$$long$$$", String.valueOf(longitude))
				.replace("$$$zoom$$$", String.valueOf(zoom))
				.replace("$$$sx$$$", String.valueOf(width))
				.replace("$$$sy$$$", String.valueOf(height))
				.replace("$$$scale$$$", String.valueOf(scale));
	}

	public static double roundDouble(double value, int places)
	{
		return new BigDecimal(value).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// ===============
	// == Geocoding ==
	// ===============

	/**
	 * Address at the coordinates, null when none is found; also keeps its country for
	 * getCountryName. Blocks, so it is called off the main thread.
	 */
	public static String getAddressFromLatLong(Context context, double latitude, double longitude)
	{
		try
		{
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0)
			{
				Address address = addresses.get(0);
				countryName = address.getCountryName();
				StringBuilder text = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
				{
					if (i > 0)
						text.append(", ");
					text.append(address.getAddressLine(i));
				}
				return text.toString();
			}
		}
		catch (IOException e)
		{
			L.d("Utils", "getAddressFromLatLong", "Geocoder error: " + e.getMessage());
		}
		return null;
	}

	public static String getCountryName()
	{
		return countryName;
	}

	/**
	 * Looks the text up with the platform Geocoder in the background and sends the addresses to
	 * the handler.
	 */
	public static void getListOfAddresses(final Context context, final String text, final int maxResults, final Handler handler)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(text, maxResults);
					handler.sendMessage(handler.obtainMessage(GEOCODING, Constants.OK, 0, addresses));
				}
				catch (IOException e)
				{
					handler.sendMessage(handler.obtainMessage(GEOCODING, Constants.ERROR, 0));
				}
			}
		}).start();
	}

	/**
	 * Same as getListOfAddresses, through the Google geocoding web service.
	 */
	public static void getListOfAddressesAPI(final String text, final Handler handler)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(GEOCODING_API_PATH.replaceFirst("^https?://[^/]+", System.getProperty("geocoding.host", "$0")) // the geocoding host may be pointed elsewhere, e.g. a local stand-in
							+ URLEncoder.encode(text, "UTF-8")).openConnection();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1)
						body.write(buffer, 0, read);
					in.close();
					connection.disconnect();

					JSONArray results = new JSONObject(body.toString("UTF-8")).getJSONArray("results");
					List<Address> addresses = new ArrayList<Address>();
					for (int i = 0; i < results.length(); i++)
					{
						JSONObject result = results.getJSONObject(i);
						JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
						Address address = new Address(Locale.getDefault());
						address.setAddressLine(0, result.getString("formatted_address"));
						address.setLatitude(location.getDouble("lat"));
						address.setLongitude(location.getDouble("lng"));
						JSONArray components = result.getJSONArray("address_components");
						for (int j = 0; j < components.length(); j++)
						{
							JSONObject component = components.getJSONObject(j);
							if (component.getJSONArray("types").toString().contains("\"country\""))
								address.setCountryName(component.getString("long_name"));
						}
						addresses.add(address);
					}
					handler.sendMessage(handler.obtainMessage(GEOCODING, Constants.OK, 0, addresses));
				}
				catch (Exception e)
				{
					L.d("Utils", "getListOfAddressesAPI", "Geocoding error: " + e.getMessage());
					handler.sendMessage(handler.obtainMessage(GEOCODING, Constants.ERROR, 0));
				}
			}
		}).start();
	}

	// =====================
	// == Offers and text ==
	// =====================

	/**
	 * Offers sorted by popularity, date or expiry are listed one by one; nearest and featured
	 * lists group them by merchant.
	 */
	public static boolean isSingleOffer(int sortBy)
	{
		return sortBy == CommunicationConstants.REQUEST.POPULAR_OFFERS_COMMAND || sortBy == CommunicationConstants.REQUEST.LATEST_OFFERS_COMMAND
				|| sortBy == CommunicationConstants.REQUEST.EXPIRING_OFFERS_COMMAND;
	}

	public static boolean isSingleOffer()
	{
		return isSingleOffer(Settings.sort_by);
	}

	/**
	 * Distance with the unit of Settings.unit, e.g. "1.25 mi"; empty for a distance of zero.
	 */
	public static String getDistanceOffer(double distance, Context context)
	{
		DecimalFormat dec = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
		dec.applyPattern("#0.00");
		String distStr = dec.format(distance);
		if (dec.format(0).equals(distStr) || distStr.length() == 0)
			return "";
		return distStr + " " + context.getResources().getStringArray(R.array.short_unit_list)[Settings.unit];
	}

	/**
	 * Short names of the days, ISO numbered (Monday 1 to Sunday 7), joined with commas; empty
	 * for none.
	 */
	public static String getDaysNotAvailable(Context context, int[] days)
	{
		StringBuilder text = new StringBuilder();
		if (days != null)
		{
			String[] names = getSymbols(context).getShortWeekdays();
			for (int day : days)
				append(text, names[day % 7 + Calendar.SUNDAY]);
		}
		return text.toString();
	}

	/**
	 * Short names of the days, Monday first, whose bit is not set in {@code available}.
	 */
	public static String getDaysNotAvailable(Context context, int available, int totalDays)
	{
		StringBuilder text = new StringBuilder();
		String[] names = getSymbols(context).getShortWeekdays();
		for (int i = 0; i < totalDays; i++)
		{
			if ((available & (1 << i)) == 0)
				append(text, names[(i + 1) % 7 + Calendar.SUNDAY]);
		}
		return text.toString();
	}

	/**
	 * Short names of the months (1 to 12) joined with commas; empty for none.
	 */
	public static String getMonthsNotAvailable(Context context, int[] months)
	{
		StringBuilder text = new StringBuilder();
		if (months != null)
		{
			String[] names = getSymbols(context).getShortMonths();
			for (int month : months)
				append(text, names[month - 1]);
		}
		return text.toString();
	}

	private static DateFormatSymbols getSymbols(Context context)
	{
		return DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale);
	}

	private static void append(StringBuilder text, String name)
	{
		if (text.length() > 0)
			text.append(",");
		text.append(name);
	}

	/**
	 * Darker shade (80 % brightness) of a "#RRGGBB" colour, for the status bar.
	 */
	public static int getDarkerColor(String color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(Color.parseColor(color), hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Shows the text with its first occurrence of {@code part} in the colour.
	 */
	public static void setColor(TextView view, String text, String part, int color)
	{
		SpannableString span = new SpannableString(text);
		int start = part != null ? text.indexOf(part) : -1;
		if (start >= 0)
			span.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(span);
	}

	public static String getTwitterString(Context context, String merchant, String offer)
	{
		return String.format(context.getString(R.string.Utils_txt_twitterShare), merchant, offer);
	}

	public static String getEmailStringWithURL(Context context, String tradingName, String title, int offerId, int branchId,
			int venueId, int channelId, int offerType)
	{
		return String.format(context.getString(R.string.Utils_txt_emailShare), tradingName, title,
				String.format(context.getString(R.string.URL_to_share), offerId, venueId, channelId, offerType));
	}

	/**
	 * Share of an offer from the older screens: the share dialog (ShareDialogFragment), which
	 * reports the share to analytics itself, so the older screens' tracker is not used.
	 */
	public static void share(FragmentActivity activity, Tracker tracker, String merchant, String offer, String description, String link)
	{
		Bundle args = new Bundle();
		args.putString("share_merchant", merchant);
		args.putString("share_offer", offer);
		args.putString("share_description", description);
		args.putString("share_link", link);
		ShareDialogFragment fragment = new ShareDialogFragment();
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), "share_dialog", true);
	}

	// =============================
	// == Notifications, dialogs ==
	// =============================

	/**
	 * Posts a notification on the "jalritix" channel that opens the intent when tapped.
	 */
	public static void sendNotification(Context context, String title, String ticker, String text, Intent intent)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(NOTIFICATION_CHANNEL) == null)
		{
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, title.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
				.setSmallIcon(R.drawable.push_icon)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(title.hashCode(), builder.build());
	}

	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the activity as a window of the given size over a dimmed background; called before
	 * super.onCreate.
	 */
	public static void showAsPopup(Activity activity, int width, int height)
	{
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.width = width;
		params.height = height;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		activity.getWindow().setAttributes(params);
	}

	public static void showOKDialog(Activity activity, String title, String message, String button, int icon)
	{
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
				.title(title)
				.content(message)
				.positiveText(button != null ? button : activity.getString(android.R.string.ok));
		if (icon != 0)
			builder.iconRes(icon);
		builder.show();
	}

	/**
	 * Message dialog whose help button writes an e-mail to support.
	 */
	public static void showHelpDialog(final Activity activity, final String title, final String message, String okText,
			String cancelText, final String helpText, final int countryId)
	{
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
				.title(title)
				.content(message)
				.positiveText(okText != null ? okText : activity.getString(android.R.string.ok))
				.neutralText(helpText)
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which)
					{
						BaseUtils.sendEmail(activity, title, message, activity.getString(R.string.Utils_txt_supportEmail), helpText, countryId);
					}
				});
		if (cancelText != null)
			builder.negativeText(cancelText);
		builder.show();
	}

	/**
	 * Tells that the connection was blocked; the help button opens the url.
	 */
	public static void showParentalLock(final Activity activity, String title, String message, final String url, String okText,
			String cancelText, String helpText)
	{
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
				.title(title)
				.content(message)
				.positiveText(okText != null ? okText : activity.getString(android.R.string.ok));
		if (url != null)
		{
			builder.neutralText(helpText).onNeutral(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which)
				{
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		if (cancelText != null)
			builder.negativeText(cancelText);
		builder.show();
	}

	/**
	 * Lets the user rate a merchant from 1 to 5 and sends the vote.
	 */
	public static void showRateMerchantDialog(final Activity activity, final int merchantId, String name, String imageUrl)
	{
		MaterialDialog dialog = new MaterialDialog.Builder(activity)
				.title(R.string.Utils_dlg_rateMerchantTitle)
				.customView(R.layout.dialog_rate_merchant, false)
				.positiveText(R.string.Utils_dlg_rateMerchantSend)
				.negativeText(android.R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which)
					{
						float vote = ((RatingBar) dialog.getCustomView().findViewById(R.id.rate_merchant_rating)).getRating();
						sendMerchantVote(activity, merchantId, vote);
					}
				})
				.build();
		View view = dialog.getCustomView();
		((TextView) view.findViewById(R.id.rate_merchant_name)).setText(name);
		((NetworkImageView) view.findViewById(R.id.rate_merchant_logo))
				.setImageUrl(getImagePath(null, imageUrl, null, activity, Constants.LOGO), App.getImageLoader(), true);
		dialog.show();
	}

	private static void sendMerchantVote(final Activity activity, int merchantId, float vote)
	{
		CmdUserMerchantVote cmd = new CmdUserMerchantVote(Settings.server_type, Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
				merchantId, vote, ApplicationContext.getInstance().getUUID());
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseMerchantVote>>() {
			@Override
			public void onResponse(ResponseWrapper<ResponseMerchantVote> response)
			{
				if (!activity.isFinishing())
					Alerts.displayInfo(activity, R.string.Utils_toast_rateMerchantThanks);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (!activity.isFinishing())
					Alerts.displayError(activity, R.string.Utils_toast_rateMerchantError);
			}
		});
		cmd.execute();
	}

	/**
	 * Requests the header enrichment URL with the user's token in the background; the operator's
	 * network adds the subscriber to the request. Sends {@code what} to the handler with arg1 OK
	 * and the reply body as obj, or ERROR.
	 */
	public static void checkForHeaderEnrichment(final String url, final String token, final Handler handler, final int what,
			final int countryId)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(url + "?token=" + URLEncoder.encode(token != null ? token : "", "UTF-8")
							+ "&countryId=" + countryId).openConnection();
					int status = connection.getResponseCode();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (status == HttpURLConnection.HTTP_OK)
					{
						InputStream in = connection.getInputStream();
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) != -1)
							body.write(buffer, 0, read);
						in.close();
					}
					connection.disconnect();
					handler.sendMessage(handler.obtainMessage(what, status == HttpURLConnection.HTTP_OK ? Constants.OK : Constants.ERROR,
							status, body.toString("UTF-8")));
				}
				catch (IOException e)
				{
					handler.sendMessage(handler.obtainMessage(what, Constants.ERROR, 0));
				}
			}
		}).start();
	}
}
