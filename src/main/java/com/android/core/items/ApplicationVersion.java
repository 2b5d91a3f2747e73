/*
 * Holds whether an app version is obsolete, its version string and the notes to display, filled
 * either directly through the four-argument constructor or by parsing a JSON object. Parsing reads
 * IsObsolete first, so a missing or mistyped key there throws a JSONException that is only printed
 * and leaves every field at false or null.
 */
package com.android.core.items;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationVersion {

	private boolean isObsolete;
	private String[] displayNotes;
	private String versionNumber;

	public ApplicationVersion(JSONObject json) {
		parseFromJson(json);
	}

	public ApplicationVersion(boolean isObsolete, String[] displayNotes, String versionNumber) {
		this.isObsolete = isObsolete;
		this.displayNotes = displayNotes;
		this.versionNumber = versionNumber;
	}

	private void parseFromJson(JSONObject json) {
		try {
			
			isObsolete = json.getBoolean("IsObsolete");
			
			// isNull is true for an absent key and for an explicit JSON null, so in both cases
			// versionNumber stays null.
			if(!json.isNull("VersionNumber")) {
				versionNumber = json.getString("VersionNumber");
			}
			
			// opt returns null only for an absent key, while an explicit JSON null yields
			// JSONObject.NULL, which passes this check and then makes getJSONArray throw, leaving
			// displayNotes null.
			if(json.opt("DisplayNotes") != null) {
				JSONArray notes = json.getJSONArray("DisplayNotes");
				displayNotes = new String[notes.length()];
				
				for (int i = 0; i < notes.length(); i++) {
					displayNotes[i] = notes.getString(i);
				}
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isObsolete() {
		return isObsolete;
	}

	public void setObsolete(boolean isObsolete) {
		this.isObsolete = isObsolete;
	}

	/**
	 * The stored array itself is returned, so changes a caller makes to its elements show in this
	 * object.
	 */
	public String[] getDisplayNotes() {
		return displayNotes;
	}

	public void setDisplayNotes(String[] displayNotes) {
		this.displayNotes = displayNotes;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
}
