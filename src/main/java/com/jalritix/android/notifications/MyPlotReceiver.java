/*
 * Decides which incoming notifications are shown. For each one it builds a NotificationMessage
 * from the message text plus optional JSON fields (url, image, gender, age), keeps it only if the
 * gender matches Settings.user_gender or is -1 and every age rule passes, and gives kept ones a
 * notification built by NotificationUtils. Age rules are comma-separated pieces such as ">=18",
 * each split by regex into operator and number and compared with a year-based age from
 * Settings.user_birth. The kept notifications are returned in a new list in input order.
 */
package com.jalritix.android.notifications;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.NotificationFilterBroadcastReceiver;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlotReceiver extends NotificationFilterBroadcastReceiver {

	@Override
	public List<FilterableNotification> filterNotifications(List<FilterableNotification> notifications) {
		
		List<FilterableNotification> postedNotifications = new ArrayList<FilterableNotification>();

		for (FilterableNotification filterableNotification: notifications) {
			
			L.d("MyNotificationReceiver", "filterNotifications", "Message: " + filterableNotification.getMessage() + " Extras: " + filterableNotification.getData());
			
			NotificationMessage notificationMessage = new NotificationMessage();
			notificationMessage.setTitle("jalritix");
			notificationMessage.setDetails(filterableNotification.getMessage());
			notificationMessage.pushNotification = false;
			
			// Process data and change message
			if (filterableNotification.getData() != null && !filterableNotification.getData().equals("")) {
				
				try {
					// On malformed JSON the exception is printed and filtering continues; fields
					// read before the failing one stay set, so a bad "gender" leaves url and image
					// set but no age rules.
					JSONObject jsonObject = new JSONObject(filterableNotification.getData());
					
					if (jsonObject.has("url"))
						notificationMessage.setUrl(jsonObject.getString("url"));
					
					if (jsonObject.has("image"))
						notificationMessage.setImage(jsonObject.getString("image"));
					
					if (jsonObject.has("gender"))
						notificationMessage.setGender(jsonObject.getInt("gender"));
					
					if (jsonObject.has("age"))
						notificationMessage.setAgeConditions(jsonObject.getString("age"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// -1 means the notification is not limited to a gender
			if ((notificationMessage.getGender() == -1 || notificationMessage.getGender() == Settings.user_gender) && isAgeValid(notificationMessage.getAgeConditions())) {
				
				// Only kept notifications get their display replaced; dropped ones are left
				// untouched.
				filterableNotification.setNotification(NotificationUtils.getJellyBeanPushNotification(getContext(), notificationMessage));
				
				postedNotifications.add(filterableNotification);
				
			} else {
				L.d("MyNotificationReceiver", "filterNotifications", "Ignore this notification, conditions don't match");
			}
		}
		
		return postedNotifications;
	}
	
	
	/**
	 * Null conditions mean no age limit. Every piece must pass: ">=18,<30" at age 25 gives two
	 * passes out of two, so true. An empty string splits into one empty piece with no operator, so
	 * it rejects.
	 */
	private boolean isAgeValid(String conditions) {
		
		if (conditions != null) {
			int compliedCond = 0;
			
			String[] cond = conditions.split(",");
			for (String c : cond) {
				
				if (validateExpression(findExpression(c), calculateAge(), findNumber(c)))
					compliedCond++;
			}
			
			if (compliedCond == cond.length)
				return true;
			else
				return false;
		}
		
		return true;
	}
	
	
	private boolean validateExpression(String expression, int age, int conditionNumber) {
		
		// A rule with no operator gives a null expression and fails.
		if (expression == null)
			return false;
		
		// Operators must match exactly; other runs the regex can return, such as "=>" or "==",
		// fall through to false.
		if (expression.equals(">")) {
			
			if (age > conditionNumber)
				return true;
			
		} else
			
			if (expression.equals(">=")) {
				
				if (age >= conditionNumber)
					return true;
				
			} else
				
				if (expression.equals("<")) {
					
					if (age < conditionNumber)
						return true;
					
				} else
					
					if (expression.equals("<=")) {
						
						if (age <= conditionNumber)
							return true;
						
					} else
						
						if (expression.equals("=")) {
							
							if (age == conditionNumber)
								return true;
						}
		
		return false;
	}
	
	
	private int findNumber(String value) {

		// Takes the first run of digits, so "<=18" gives 18 and a minus sign is ignored; a piece
		// with no digits compares against 0.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(value);
		
		if (matcher.find()) {
			return Integer.parseInt(matcher.group());
		}
		
		return 0;
	}
	
	
	private String findExpression(String value) {

		// Returns the first run of <, = and > characters, e.g. "age>=18" gives ">=".
		Pattern pattern = Pattern.compile("[<=>]+");
		Matcher matcher = pattern.matcher(value);
		
		if (matcher.find()) {
			return matcher.group();
		}
		
		return null;
	}
	

	/**
	 * Age is the difference of calendar years only, in the default time zone, treating
	 * Settings.user_birth as epoch milliseconds; month and day are ignored, so someone born in
	 * December counts a year older on the next January 1st.
	 */
	private int calculateAge() {
		
		int age = 0;
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.getDefault());
		
		Date userBirth = new Date(Settings.user_birth);
		Date currentDate = new Date();
		
		age = Integer.parseInt(format.format(currentDate))-Integer.parseInt(format.format(userBirth));
		
		return age;
	}

}
