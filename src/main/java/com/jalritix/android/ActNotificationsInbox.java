/*
 * Shows the saved notifications in a grid and lets the user open or delete them. On creation it
 * loads the stored notifications through SavedNotifications, binds them with setListVouchers, and
 * shows a filler view in place of the list when there are none. A long-press selection starts a
 * contextual action mode whose delete item removes the checked entries from both the store and the
 * adapter, saves, reloads and rebinds the list. Tapping an item logs an analytics event and opens
 * ActLoadOfferLink with the notification's URL.
 */
package com.jalritix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.list.AdapterNotificationsInbox;
import com.jalritix.android.notifications.NotificationMessage;
import com.jalritix.android.notifications.SavedNotifications;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

/**
 * The Class ActNotificationsInbox.
 */
public class ActNotificationsInbox extends VCCommandActivity implements AdapterNotificationsInbox.RecyclerViewClickListener {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "ActNotificationsInbox";

    /**
     * Grid layout whose column count comes from the grid_collumns integer resource, so the number
     * of columns can differ between resource configurations.
     */
    private GridLayoutManager layoutManager;

    /**
     * The list adapter.
     */
    private AdapterNotificationsInbox listAdapter;
    /**
     * The list view.
     */
    private RecyclerView listView;

    /**
     * Set by the action-mode callback when contextual mode starts and reset to null when it ends,
     * so it is non-null only while items are being selected.
     */
    private ActionMode mActionMode;

    /**
     * Shown in place of the list whenever there are no notifications to display.
     */
    private Filler filler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_inbox);

        customizeActionBar(true, true, R.string.ActNotificationsInbox_title);
        initViews();

        // The store is initialised before its notifications list is read on the next lines.
        SavedNotifications.init(getApplicationContext());
        SavedNotifications.showInfo();

        setListVouchers(SavedNotifications.notifications);

        // Reset only after setListVouchers, so a newly built adapter still receives the previous
        // unread count; for example, a count of 3 reaches the adapter first and then becomes 0.
        Settings.notification_count = 0;

        applyStatusBarInsets();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Drops any request-queue listeners registered under this screen's tag so no callbacks
        // arrive after the activity is gone.
        App.getRequestQueue().cleanListeners(TAG);
        DBAdapter.clean();
        Alerts.clearAlerts(this);
        BaseUtils.unbindReferences(this, R.id.ActMain_root);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Inits the fields of the parents screen
     */
    public void initViews() {

        listView             = (RecyclerView)findViewById(R.id.venues_list);
        filler               = (Filler) findViewById(R.id.ActMain_img_filler);

        // The grid must be attached before an adapter is set, which setListVouchers relies on.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_collumns));

        listView.setLayoutManager(layoutManager);
    }

    /**
     * Sets the list of vouchers
     *
     * @param list the notifications to show
     */
    private void setListVouchers(ArrayList<NotificationMessage> list) {

        // A null or empty list both fall through to the filler, so the list view is only visible
        // when there is at least one notification.
        if (list != null) {
            if (list.size() > 0) {

                if (listAdapter == null) {
                    listAdapter = new AdapterNotificationsInbox(this, list, Settings.notification_count);
                    listView.setAdapter(listAdapter);
                } else  {
                    // The existing adapter is cleared and refilled instead of being replaced, then
                    // set on the view again so the grid redraws from the new contents.
                    listAdapter.resetAdapter();
                    listAdapter.addEvents(list);

                    listView.setAdapter(listAdapter);
                }

                listView.setVisibility(View.VISIBLE);
                filler.setVisibility(View.GONE);

            } else {
                setFillerNoInbox();
            }
        } else {
            setFillerNoInbox();
        }
    }


    private void deleteCheckedItems() {

        // The adapter tracks which rows are checked; an empty or null result means nothing was
        // selected.
        ArrayList<NotificationMessage> listToDel = listAdapter.getNotificationsToDelete();

        if ((listToDel != null) && (listToDel.size() > 0)) {
            for (int i = 0; i < listToDel.size(); i++) {
                // Each checked message is removed from both the persisted store and the adapter so
                // the two stay in step.
                SavedNotifications.removeNotification(listToDel.get(i));
                listAdapter.removeNotification(listToDel.get(i));
            }

            mActionMode.finish();
            // Saving and then reloading makes the rebuilt list reflect exactly what was persisted.
            SavedNotifications.saveBookmarks();
            SavedNotifications.loadBookmarks(getApplicationContext());
            setListVouchers(SavedNotifications.notifications);
        } else {
            // With nothing checked the action mode stays open and only an error is shown.
            Alerts.displayError(this, R.string.ActMyCloudWallet_dlg_nothingtodelete);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mycloud, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
                break;
            case R.id.menuSync:
                // The sync item re-initialises the store and reloads it from saved data before
                // rebinding, discarding any unsaved in-memory state.
                SavedNotifications.init(getApplicationContext());
                SavedNotifications.loadBookmarks(getApplicationContext());
                setListVouchers(SavedNotifications.notifications);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Drives the contextual selection mode started from multichoiceStatus; it adds a single delete
     * item and clears the adapter's selections when the mode ends.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        private MenuItem mMenuDelete;


        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mActionMode = mode;

            // 321 is the id of the delete item
            mMenuDelete = menu.add(Menu.NONE, 321, Menu.NONE, R.string.ActMyCloudWallet_menu_removeFromWallet);
            mMenuDelete.setIcon(R.drawable.ic_menu_delete);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false tells the framework the menu was not changed on this pass.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Only the delete item created above is handled; any other item is reported as not
            // consumed.
            if (item.getItemId() == 321) {
                deleteCheckedItems();
                return true;
            } else {
                return false;
            }

        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            mActionMode = null;
            // Clears the checked rows whether the mode ended by deleting or by the user dismissing
            // it.
            listAdapter.clearSelections();
        }
    };


    private void setFillerNoInbox() {

        // filler type for an empty inbox
        filler.setup(25);
        // The list is hidden and the filler shown, the reverse of the non-empty case in
        // setListVouchers.
        listView.setVisibility(View.GONE);
        filler.setVisibility(View.VISIBLE);
    }

    private void openLoadOfferLink(NotificationMessage message) {
        mAnalyticsHelper.sendEvent(GA.INBOX_ACTIONS, GA.INBOX_ACTIONS_OPENED, message.getDetails());
        Intent intentLoadOffer = new Intent(ActNotificationsInbox.this, ActLoadOfferLink.class);
        // The URL is attached as intent data only when present, so the target receives no data URI
        // otherwise.
        if (message.getUrl() != null) intentLoadOffer.setData(Uri.parse(message.getUrl()));
        startActivity(intentLoadOffer);
    }

    // RecyclerView click interfaces
    @Override
    public void itemClicked(int position) {
        openLoadOfferLink(listAdapter.getItem(position));
    }

    @Override
    public void multichoiceStatus() {
        // Called by the adapter when a row enters multi-select; starts the contextual mode defined
        // by mActionModeCallback.
        startSupportActionMode(mActionModeCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here so the screen reports RESULT_OK to its caller and leaves with the
        // same slide animation as the home button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
