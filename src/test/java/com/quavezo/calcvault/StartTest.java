package com.quavezo.calcvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensTheTutorial() {
        HC_MiniAppActivity activity = Robolectric.setupActivity(HC_MiniAppActivity.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HC_TutorialActivity.class.getName(), started.getComponent().getClassName());
    }
}
