/*
 * Lets the user reorder categories by drag and drop and saves the new order. readJsonFile loads
 * the category JSON from the per-token file, or from the bundled raw resource when that file is
 * unavailable. It splits entries into catList, which the adapter shows in the DragDropListView,
 * and catListNotUsed, which is kept aside. The drag listeners and handler message 1 reorder or
 * refresh the rows and set changed. Back or home then calls saveJsonFile only if changed is set:
 * it writes the unused entries first and the adapter's order after them under "Results".
 */
package com.jalritix.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import android.view.MenuItem;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.items.Category;
import com.jalritix.android.list.ListAdapterCategories;
import com.jalritix.android.utils.FileCheck;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.DragDropListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSortCategories extends VCCommandActivity implements View.OnClickListener {

	/**
	 * Sortable categories; handed to the adapter in init, so they must be filled before init runs.
	 */
	ArrayList<Category> catList;
	/**
	 * Categories kept out of the list but still written back on save, ahead of the sorted ones, so
	 * they are not dropped from the file.
	 */
	ArrayList<Category> catListNotUsed;
	ListAdapterCategories adapter;
	DragDropListView list;

	/**
	 * Used with a strict greater-than test, so with 2 the entries at indices 0, 1 and 2 are never
	 * sortable.
	 */
	private static int SKIPPED_CATEGORIES = 2;

	// Drag & Drop
	private final DragDropListView.OnPickUpListener onPickUp = new DragDropListView.OnPickUpListener() {
		@Override
		public void onPickUp(int from) {
			// Marks the picked-up row invisible while it is being dragged.
			adapter.getItem(from).setInvisible(true);
		}
	};

	private final DragDropListView.OnDropListener onDrop = new DragDropListView.OnDropListener() {
		@Override
		public void onDrop(int from, int to) {
			adapter.resetToNotMoving();

			// Saves the first visible position and its pixel offset so the list keeps its scroll
			// position after the adapter is invalidated; getChildAt(0) needs at least one visible
			// row.
			int firstPos = list.getFirstVisiblePosition();
			int y = list.getChildAt(0).getTop();
			adapter.notifyDataSetInvalidated();
			list.setSelectionFromTop(firstPos, y);
			// Marks the order as modified so leaving the screen writes the file.
			changed = true;
		}
	};

	private final DragDropListView.OnDragListener onDrag = new DragDropListView.OnDragListener() {
		@Override
		public void onDrag(int from, int to) {
			// Moves the row live as it is dragged, by removing it and inserting it at the target
			// index: from 5 to 2 shifts rows 2 to 4 down by one.
			Category movingRow = adapter.getItem(from);
			adapter.remove(movingRow);
			adapter.insert(movingRow, to);
		}
	};

	/**
	 * Set by a drop or by handler message 1, and never cleared; it decides whether back or home
	 * saves or returns RESULT_CANCELED.
	 */
	boolean changed;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		customizeActionBar(false, true, true, R.string.ActSettings_txt_sortCategories);

		setContentView(R.layout.act_sort_categories);

		catList = new ArrayList<Category>();
		catListNotUsed = new ArrayList<Category>();

		// Runs before init, because the adapter is built over catList.
		readJsonFile();

		initViews();
		initListeners();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActSortCategories_root);
		System.gc();
	}

	private void initViews() {
		list = (DragDropListView) findViewById(R.id.ActSortCategories_list);
	}

	private void initListeners() {
		list.setOnDropListener(onDrop);
		list.setOnDragListener(onDrag);
		list.setOnPickUpListener(onPickUp);

	}

	private void init() {
		adapter = new ListAdapterCategories(ActSortCategories.this, 0, catList);
		// Lets the adapter post message 1 back to this activity when a row moves.
		adapter.setHandler(createHandler());
		list.setAdapter(adapter);

		// ***CLICKS MANAGER*** //
		ClicksManager.getInstance().addClick(
				new Click(ClicksManager.CLICK_ITEM, ClicksManager.SORTCATEGORIES, 0, 0, Settings.category,
						Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext
								.getInstance().getCurrentLatitude(), ApplicationContext.getInstance()
								.getCurrentLongitude()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back saves only when the order changed; either way the activity finishes and the key
			// is consumed.
			if (changed) {
				saveJsonFile();
			} else
				setResult(Activity.RESULT_CANCELED);
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void saveJsonFile() {
		// Set first, so RESULT_OK stays the result if no output stream can be opened.
		setResult(Activity.RESULT_OK);

		File file;
		// A token of "0" uses the unsuffixed name; this must match readJsonFile so the saved order
		// is read back.
		if (!Settings.token.equals("0")) {
			file = new File(getFilesDir() + "/cats_v6" + Settings.token);
		} else
			file = new File(getFilesDir() + "/cats_v6");

		OutputStream outputStream = FileCheck.getOutputStream(file);

		if (outputStream != null) {
			L.d("ActSortCategories", "saveFile", "No errors, writing to file");
			JSONObject root = new JSONObject();

			JSONArray results = new JSONArray();

			// Unused entries take indices 0 to n-1 and sorted rows start at n: with 3 unused and
			// 10 sorted, the sorted rows land at 3 to 12.
			for (int j = 0; j < catListNotUsed.size(); j++) {
				try {
					results.put(j, catListNotUsed.get(j).convertToJson());
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_JSON1", null, e);
				}
			}

			for (int i = 0; i < adapter.getCount(); i++) {
				try {
					results.put(i + catListNotUsed.size(), adapter.getItem(i).convertToJson());
				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_JSON2", null, e);
				}
			}

			try {
				root.put("Results", results);
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_JSON3", null, e);
			}

			// The whole object is written as one string; closing in finally releases the stream
			// even when the write fails.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream));
			try {
				bw.write(root.toString());
			} catch (IOException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_BUFFER", null, e);
			} finally {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Replaces RESULT_OK with code 1 once the write step has run.
			setResult(1);
		}
	}

	private void readJsonFile() {
		// The message text is set before the progress dialog is shown.
		message = getString(R.string.ActSortCategories_dlg_loadingCategories);
		showProgressDialog();

		InputStream inputStream;
		// Check if file exists
		if (!Settings.token.equals("0")) {
			File mapFile = new File(getFilesDir() + "/cats_v6" + Settings.token);
			// A null stream is taken as "no saved file", which leads to the bundled default below.
			inputStream = FileCheck.checkFile(mapFile);
		} else {
			File mapFile = new File(getFilesDir() + "/cats_v6");
			inputStream = FileCheck.checkFile(mapFile);
		}

		if (inputStream == null) {
			L.d("ActSortCategories", "readFile", "Read default file");
			inputStream = getResources().openRawResource(R.raw.categories);
		}

		if (inputStream != null) {
			// Read from file
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString;
			StringBuilder stringBuilder = new StringBuilder();

			try {
				// Lines are joined with no separators; this is fine for JSON, which does not need
				// the newlines.
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

			} catch (IOException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_APPEND", null, e);
			}

			// Json to Category
			try {
				// Get json object
				JSONObject jObject = new JSONObject(stringBuilder.toString());

				// Get array with categories
				JSONArray array = jObject.getJSONArray("Results");

				for (int i = 0; i < array.length(); i++) {
					// Get category object
					Category category = new Category(this, (JSONObject) array.get(i), getPackageName(), i);

					// An entry is sortable only past index 2 and only if valid for the current
					// country and simcard; index 1 or an invalid entry at 7 goes to
					// catListNotUsed.
					if (i > SKIPPED_CATEGORIES && category.isValidToSort(ApplicationContext.getInstance().getCurrentCountryId(), Settings.simcard))
						catList.add(category);
					else
						catListNotUsed.add(category);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_JSON4", null, e);
			}

			try {
				bufferedReader.close();
				inputStreamReader.close();
				inputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				BugSenseHandler.sendExceptionMessage("SORTCATEGORIES_BUFFER2", null, e);
			}
			dismissProgressDialog();
		} else {
			L.d("ActSortCategories", "readFile", "InputStream null ");
			// Shows an error dialog instead; its OK button closes the activity.
			showError();
		}
	}

	private void showError() {
		dismissProgressDialog();
		final Dialog okDialog = new Dialog(ActSortCategories.this);
		okDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		okDialog.setContentView(R.layout.dialog_one_button);
		((TextView) okDialog.findViewById(R.id.Dialog_title)).setText(getString(R.string.error));
		((TextView) okDialog.findViewById(R.id.Dialog_message)).setText(R.string.ActSortCategories_dlg_unableToEdit);

		// BUTTONS
		((Button) okDialog.findViewById(R.id.Dialog_btn_ok)).setText(getString(R.string.ok));
		((Button) okDialog.findViewById(R.id.Dialog_btn_ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				okDialog.dismiss();
			}
		});
		okDialog.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home button follows the same save-or-cancel rule as back.
			if (changed) {
				saveJsonFile();
			} else
				setResult(Activity.RESULT_CANCELED);
			finish();

			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// Messages that arrive while the activity is finishing are ignored.
				if (!isFinishing()) {

					switch (msg.what) {
					// Repeats onDrop's scroll-preserving refresh for row moves reported by the
					// adapter.
					case 1:
						// A category row was moved
						int firstPos = list.getFirstVisiblePosition();
						int y = list.getChildAt(0).getTop();
						adapter.notifyDataSetInvalidated();
						list.setSelectionFromTop(firstPos, y);
						changed = true;
						break;
					default:
						break;
					}

				} else {
					L.d("ActSortCategories", "Handler", "APP IS CLOSING");
				}
			}
		};
	}
}
