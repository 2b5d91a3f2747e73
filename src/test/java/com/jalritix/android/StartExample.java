package com.jalritix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (README): does the host's part of a start against the backend stand-in,
 * launches ActSplash with the launcher intent, answers the first-run question as a new user,
 * follows it into ActMain and shows what each screen holds (texts, and target/*.png).
 */
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ActSplash.class.getName());
        ActSplash splash = Robolectric.buildActivity(ActSplash.class, launcher).setup().get();
        show(splash, "start-1-splash");
        Dialog question = ShadowDialog.getLatestDialog();
        if (question != null && question.isShowing()) {
            System.out.println("dialog: " + texts(question.getWindow().getDecorView()));
            question.findViewById(R.id.dialog_button).performClick();
        }
        Intent next = nextStarted(splash);
        System.out.println("ActSplash opened " + next.getComponent().getShortClassName());
        ActMain hub = Robolectric.buildActivity(ActMain.class, next).setup().get();
        settle();
        settle();
        show(hub, "start-2-hub");
        Dialog policy = ShadowDialog.getLatestDialog();
        if (policy != null && policy.isShowing() && policy != question) {
            System.out.println("dialog: " + texts(policy.getWindow().getDecorView()));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        System.out.println("   picture: " + savePng(activity, name));
    }
}
