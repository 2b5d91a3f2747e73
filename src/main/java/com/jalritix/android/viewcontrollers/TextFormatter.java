/*
 * Turns arrays of HTML strings into one styled CharSequence in which each kept entry becomes a
 * bulleted paragraph. Each entry is parsed with Html.fromHtml, and a BulletSpanSized, sized by the
 * list_indent and bullet_radius dimensions, covers the whole entry. The pieces are joined with
 * TextUtils.concat, which keeps their spans. The result is null when no entry is kept.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.jalritix.android.R;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.widget.BulletSpanSized;

import java.util.ArrayList;
import java.util.List;

public class TextFormatter {

	
	public static CharSequence formatBulletPoints(Context ctx, String[] bullets) {
		
		int listIndent = ctx.getResources().getDimensionPixelSize(R.dimen.list_indent);
		int bulletRadius = ctx.getResources().getDimensionPixelSize(R.dimen.bullet_radius);
		CharSequence result = null;
		
		for(int ii=0; ii<bullets.length; ii++) {
			// Null and empty entries are skipped, so they add neither a bullet nor a spacer.
			if(bullets[ii]!=null && bullets[ii].length() > 0) {
				String bp = bullets[ii];
				// A spacer is added after every index except the last. For {"a", "b", ""}, both
				// "a" and "b" get it, because the empty last entry is skipped without removing the
				// spacer before it.
				if(ii < bullets.length-1) {
					bp += "<br><br>"; 
				}
				
				// Html.fromHtml turns each <br> into a line break, so the two tags leave a blank
				// line between bullets.
				CharSequence formattedText = Html.fromHtml(bp);
				SpannableString spannableString = new SpannableString(formattedText);

				// The span covers the entire parsed entry, and EXCLUSIVE_EXCLUSIVE keeps text
				// concatenated at either edge outside this bullet.
				spannableString.setSpan(
							new BulletSpanSized(bulletRadius, listIndent), 0,
							formattedText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        
		        if(result==null) {
		        	result = spannableString;
		        }
		        else {
		        	result = TextUtils.concat(result, spannableString);
		        }
			}
			
		}
		return result;
	}
	
	/**
	 * Uses the OfferInfo's terms array and returns null when the offer has none.
	 */
	public static CharSequence formatTermsAndConditions(Context ctx, OfferInfo offerInfo) {
		
		String[] termsAndConditionStrings = offerInfo.getTerms();
		if(termsAndConditionStrings==null) {
			return null;
		}
		
		List<String> allTermsAndConditions = new ArrayList<String>();
		
		int listIndent = ctx.getResources().getDimensionPixelSize(R.dimen.list_indent);
		int bulletRadius = ctx.getResources().getDimensionPixelSize(R.dimen.bullet_radius);
		CharSequence result = null;
		
		for(String s : allTermsAndConditions) {
			final CharSequence formattedText = Html.fromHtml(s+"<br>\n<br>\n");
			SpannableString spannableString = new SpannableString(formattedText);
			spannableString.setSpan(
					new BulletSpanSized(bulletRadius, listIndent), 0,
					formattedText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        if(result==null) {
	        	result = spannableString;
	        }
	        else {
	        	result = TextUtils.concat(result, spannableString);
	        }
		}
		
		for(int ii=0; ii<termsAndConditionStrings.length; ii++) {
			// Only "" entries are skipped here, so every entry must be non-null because equals is
			// called on it.
			if(!termsAndConditionStrings[ii].equals("")) {
				String bp = termsAndConditionStrings[ii];
				if(ii < termsAndConditionStrings.length-1) {
					// Html.fromHtml treats the \n characters as whitespace; only the <br> tags
					// produce the line breaks.
					bp += "<br>\n<br>\n"; 
				}
				
				CharSequence formattedText = Html.fromHtml(bp);
				SpannableString spannableString = new SpannableString(formattedText);

				spannableString.setSpan(
							new BulletSpanSized(bulletRadius, listIndent), 0,
							formattedText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        
		        if(result==null) {
		        	result = spannableString;
		        }
		        else {
		        	result = TextUtils.concat(result, spannableString);
		        }
			}
		}
		return result;
	}
	
	/**
	 * Formats a terms array the same way as the OfferInfo overload, without going through an
	 * OfferInfo.
	 */
	public static CharSequence formatTermsAndConditions(Context ctx, String[] termsAndConditionStrings) {
		
		if(termsAndConditionStrings==null) {
			return null;
		}
		
		List<String> allTermsAndConditions = new ArrayList<String>();
		
		int listIndent = ctx.getResources().getDimensionPixelSize(R.dimen.list_indent);
		int bulletRadius = ctx.getResources().getDimensionPixelSize(R.dimen.bullet_radius);
		CharSequence result = null;
		
		for(String s : allTermsAndConditions) {
			final CharSequence formattedText = Html.fromHtml(s+"<br>\n<br>\n");
			SpannableString spannableString = new SpannableString(formattedText);
			spannableString.setSpan(
					new BulletSpanSized(bulletRadius, listIndent), 0,
					formattedText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        if(result==null) {
	        	result = spannableString;
	        }
	        else {
	        	result = TextUtils.concat(result, spannableString);
	        }
		}
		
		for(int ii=0; ii<termsAndConditionStrings.length; ii++) {
			if(!termsAndConditionStrings[ii].equals("")) {
				String bp = termsAndConditionStrings[ii];
				if(ii < termsAndConditionStrings.length-1) {
					bp += "<br>\n<br>\n"; 
				}
				
				CharSequence formattedText = Html.fromHtml(bp);
				SpannableString spannableString = new SpannableString(formattedText);

				spannableString.setSpan(
							new BulletSpanSized(bulletRadius, listIndent), 0,
							formattedText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        
		        if(result==null) {
		        	result = spannableString;
		        }
		        else {
		        	result = TextUtils.concat(result, spannableString);
		        }
			}
		}
		return result;
	}
}
