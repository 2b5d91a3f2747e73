/*
 * Exercises the settings screen through the same start, sign-in and side-menu path a user takes.
 * It then checks the voucher_settings preferences, the Settings statics and the server's copy of
 * the push preference. pushAllowedOnServer sends the same CmdUserPushPreferences request the
 * screen uses and waits for the reply, and button walks a dialog's views to find a labelled
 * button. Changes are expected to be written once the screen is left, so the tests press home and
 * take the controller through pause, stop and destroy before checking.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUserPushPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The settings screen, reached from the hub's side menu, and the storage screen it opens. */
public class SettingsTest extends AppTestCase {

    /**
     * The same file the app persists Settings to, so assertions see what was stored rather than
     * in-memory statics.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("voucher_settings", Context.MODE_PRIVATE);
    }

    /** Signs in, opens the hub and from its side menu the settings screen. */
    private static ActivityController<ActSettings> openSettings() {
        Intent next = launch();
        signIn(EMAIL, PASSWORD);
        ActMain hub = Robolectric.buildActivity(ActMain.class, next).setup().get();
        settle();
        hub.findViewById(R.id.row_settings_selector).performClick();
        // The controller is returned so that callers can drive pause, stop and destroy themselves.
        ActivityController<ActSettings> settings = Robolectric.buildActivity(ActSettings.class, nextStarted(hub)).setup();
        settle();
        return settings;
    }

    /** The push preference the stand-in holds for the signed-in user, asked as ActSettings asks it. */
    private static boolean pushAllowedOnServer() {
        // Stays null until the command answers, so "no reply yet" is told apart from false.
        Boolean[] allowed = new Boolean[1];
        CmdUserPushPreferences cmd = new CmdUserPushPreferences(Settings.server_type, Settings.login_cookie, 0, 0, Settings.uuid);
        // An error counts as allowed, so a failing request keeps a wait for "not allowed" waiting
        // instead of passing.
        cmd.setListeners(reply -> allowed[0] = reply.getResponse().pushMessagingAllowed, error -> allowed[0] = true);
        // With caching off, each call reaches the server and sees its latest value.
        cmd.setShouldCache(false);
        cmd.execute();
        waitFor(() -> allowed[0] != null);
        // A missing reply (null) reads as false here.
        return Boolean.TRUE.equals(allowed[0]);
    }

    /**
     * Depth-first search for the first TextView (a Button is one) whose text equals the label. It
     * returns null when nothing matches, and a caller's performClick would then throw.
     */
    private static View button(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSettingIsStoredAndSent() {
        ActivityController<ActSettings> controller = openSettings();
        ActSettings settings = controller.get();
        // the screen shows what the stand-in holds for the test account: pushes allowed
        CheckBox push = settings.findViewById(R.id.ActSettings_chk_push);
        assertTrue(push.isChecked());

        // Clicking the checkbox turns pushes off. Together with the animation toggle, both
        // settings are expected to be stored as false after leaving.
        push.performClick();
        settings.findViewById(R.id.ActSettings_chk_animation).performClick();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // The checks follow the full teardown, so anything the screen saves or sends on leaving
        // has already happened.
        controller.pause().stop().destroy();

        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultCode());
        // The default of true keeps a missing key from passing as false.
        assertFalse(stored().getBoolean("subscribed", true));
        assertFalse(stored().getBoolean("animation", true));
        // The server update is asynchronous, so the query is retried until it reports pushes off.
        assertTrue(waitFor(() -> !pushAllowedOnServer()));
    }

    @Test
    public void tappingThePushRowSendsTheChangeOnLeaving() {
        ActivityController<ActSettings> controller = openSettings();
        ActSettings settings = controller.get();
        // Tapping the row's label toggles the same checkbox as tapping the box itself.
        settings.findViewById(R.id.ActSettings_txt_push).performClick();
        assertFalse(((CheckBox) settings.findViewById(R.id.ActSettings_chk_push)).isChecked());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> !pushAllowedOnServer()));
    }

    @Test
    public void clearingEverythingSignsOutAndEmptiesTheInbox() throws Exception {
        ActSettings settings = openSettings().get();
        File inbox = new File(settings.getFilesDir(), "mybookmarks");
        // Creating the file when it is absent makes sure the later check sees a real deletion.
        assertTrue(inbox.exists() || inbox.createNewFile());
        settings.findViewById(R.id.ActSettings_txt_manageStorage).performClick();
        Intent opened = nextStarted(settings);
        ActManageStorage storage = Robolectric.buildActivity(ActManageStorage.class, opened).setup().get();

        storage.findViewById(R.id.ActManageStorage_btn_cleanAll).performClick();
        // The confirmation is the most recently shown dialog. Its yes button is found by the
        // localized label.
        Dialog sure = ShadowDialog.getLatestDialog();
        button(sure.getWindow().getDecorView(), storage.getString(R.string.yes)).performClick();
        settle();

        assertNull(Settings.login_cookie);
        assertNull(stored().getString("login_cookie", null));
        assertFalse(inbox.exists());
        // The storage screen returns 2, and the settings screen, once given that result, passes
        // the same 2 up when it closes.
        assertEquals(2, shadowOf(storage).getResultCode());
        // back in settings, the change is handed on to the hub
        shadowOf(settings).receiveResult(opened, 2, null);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(2, shadowOf(settings).getResultCode());
    }
}
