/*
 * Checks that a start from the launcher, run through the shared launch() helper, ends by handing
 * over to ActMain.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void launcherStartEndsInHub() {
        Intent next = launch();
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
    }
}
