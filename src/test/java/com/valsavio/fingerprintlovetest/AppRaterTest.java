/*
 * Checks AppRater through whole launches of the main activity, which calls it during setup, and
 * reads the shown dialog and the started intent from Robolectric's shadows.
 */
package com.valsavio.fingerprintlovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Launches the app once more and returns the rate prompt that it shows, or null.
     */
    private static AlertDialog launch() {
        // A launch that shows no prompt leaves the same dialog as the latest one, so comparing
        // identity with the dialog seen before tells a new prompt from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(FingerprintLoveTest.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : (AlertDialog) latest;
    }

    private static void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Runs what the click posted to the main looper, so the button's effects are done before
        // the next launch.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void promptsFromTheFifthLaunchUntilRated() {
        // Launches 1 to 4 stay under the prompt threshold.
        for (int launches = 1; launches < 5; launches++) assertNull(launch());
        answer(launch(), AlertDialog.BUTTON_NEUTRAL);

        //Later asks again at the next launch
        answer(launch(), AlertDialog.BUTTON_POSITIVE);
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.valsavio.fingerprintlovetest", rate.getDataString());
        // On the 7th launch, Rate has already set the stop flag.
        assertNull(launch());
    }

    @Test
    public void noThanksNeverAsksAgain() {
        for (int launches = 1; launches < 5; launches++) launch();
        answer(launch(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(launch());
        // No thanks starts no store page, so no intent was recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
