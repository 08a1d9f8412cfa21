/*
 * Exercises the main love-match screen under Robolectric as a user would: typing names, holding
 * the two fingerprint boxes and tapping buttons and menu items. It then reads the outcome from
 * view state, toasts, dialogs, started intents and the log lines written by the ads and analytics
 * classes. Every test gets a freshly set-up activity. Time only moves when wait advances the main
 * looper's clock, so the three-second hold and the two-second calculation run exactly where a test
 * asks.
 */
package com.valsavio.fingerprintlovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoveTestTest {

    private ActivityController<FingerprintLoveTest> controller;
    private FingerprintLoveTest activity;

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume, so each test begins after one
        // counted launch with the screen shown.
        controller = Robolectric.buildActivity(FingerprintLoveTest.class).setup();
        activity = controller.get();
    }

    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        // Joins that tag's messages in logged order, each ending in a newline, so equals,
        // startsWith and endsWith can check a whole sequence; a tag never logged gives an empty
        // string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
        return all.toString();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertViewed(String url) {
        // Takes the oldest started intent not yet read; if nothing was started it is null, and the
        // next line throws and fails the test.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(url, browse.getDataString());
    }

    private static void wait(int millis) {
        // Advances the looper clock by that many milliseconds and runs every post that falls due;
        // 0 runs only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private void touch(int box, int action) {
        // A one-pointer event at x 1, y 1 with both times 0, carrying only the given action.
        view(box).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private String shown(int img) {
        // Compares images by resource entry name, such as fingerprint_logo, taken from the
        // resource the drawable was created from.
        int id = shadowOf(((ImageView) view(img)).getDrawable()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id);
    }

    /**
     * Opens the options menu with the layout's button and taps the item with that id.
     */
    private void tapMenuItem(int itemId) {
        view(R.id.actionBarMenuBtn).performClick();
        wait(0);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The popup is taken to be the newest window, and its first child the menu's list.
        ListView menu = (ListView) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Matches by item id and clicks at that position; an id that is not in the list clicks
            // nothing and does not fail here.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(menu.getChildAt(i), i, i);
        }
    }

    private void hold(int box) {
        touch(box, MotionEvent.ACTION_DOWN);
        wait(3000);
        touch(box, MotionEvent.ACTION_UP);
    }

    private void calculate(String yourName, String partnersName) {
        ((EditText) view(R.id.yourName)).setText(yourName);
        ((EditText) view(R.id.partnersName)).setText(partnersName);
        // Both boxes are held, since calculating with a fingerprint missing only shows a toast.
        hold(R.id.yourFingerprint);
        hold(R.id.partnersFingerprint);
        view(R.id.calculateBtn).performClick();
    }

    @Test
    public void launchStartsAdsAnalyticsFontsAndRater() {
        // startsWith leaves room for entries logged after the splash during the rest of setup.
        assertTrue(log("StartApp").startsWith("init YOUR_STARTAPP_DEVELOPER_ID YOUR_STARTAPP_APP_ID returnAds=true\nsplash theme GLOOMY\nshowSplash\n"));
        assertEquals("loadAd banner\n", log("GoogleAds"));
        assertEquals("fonts/Roboto-Regular.ttf", shadowOf(((TextView) view(R.id.title)).getTypeface()).getFontDescription().getFamilyName());
        // setup counted exactly one launch, below the rate prompt's threshold.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getInt("launchCount", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Checked after stopping, so that the session end has been logged.
        controller.stop();
        assertEquals("onStartSession YOUR_FLURRY_API_KEY\nonEndSession\n", log("Flurry"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletTurnsLandscape() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(log("Flurry").contains("logEvent tabletVersionStarted\n"));
    }

    @Test
    public void holdingABoxShowsAFingerprintAfterThreeSeconds() {
        touch(R.id.yourFingerprint, MotionEvent.ACTION_DOWN);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // One millisecond short of the hold, the logo is still shown; the next millisecond reaches
        // 3000 and swaps in a fingerprint.
        wait(2999);
        assertEquals("fingerprint_logo", shown(R.id.yourFingerprintImg));
        wait(1);
        String yours = shown(R.id.yourFingerprintImg);
        // Accepts fingerprint_1 to fingerprint_10, but not fingerprint_0 or fingerprint_11.
        assertTrue(yours, yours.matches("fingerprint_([1-9]|10)"));
        int padding = view(R.id.yourFingerprintImg).getPaddingLeft();
        assertTrue(padding >= 6 && padding <= 15);

        //A box that holds a fingerprint ignores touches
        touch(R.id.yourFingerprint, MotionEvent.ACTION_UP);
        // Lifting now leaves the vibrator running, unlike a lift during a hold.
        assertTrue(shadowOf(vibrator).isVibrating());
        touch(R.id.yourFingerprint, MotionEvent.ACTION_DOWN);
        wait(3000);
        assertEquals(yours, shown(R.id.yourFingerprintImg));

        touch(R.id.partnersFingerprint, MotionEvent.ACTION_DOWN);
        wait(3000);
        assertNotEquals(yours, shown(R.id.partnersFingerprintImg));
    }

    @Test
    public void liftingEarlyOrMovingCancelsTheHold() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        touch(R.id.yourFingerprint, MotionEvent.ACTION_DOWN);
        wait(2000);
        touch(R.id.yourFingerprint, MotionEvent.ACTION_UP);
        // A lift at 2000 ms stops the vibration and, unlike a cancel, shows no toast.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, ShadowToast.shownToastCount());

        touch(R.id.yourFingerprint, MotionEvent.ACTION_DOWN);
        touch(R.id.yourFingerprint, MotionEvent.ACTION_CANCEL);
        // A cancel gives the dont_move_finger toast and ends the hold, so 3000 ms later the logo
        // is still shown.
        assertEquals(activity.getString(R.string.dont_move_finger), ShadowToast.getTextOfLatestToast());
        wait(3000);
        assertEquals("fingerprint_logo", shown(R.id.yourFingerprintImg));

        //Both people press at once: lifting one finger cancels only that box
        touch(R.id.yourFingerprint, MotionEvent.ACTION_DOWN);
        touch(R.id.partnersFingerprint, MotionEvent.ACTION_DOWN);
        wait(2000);
        touch(R.id.partnersFingerprint, MotionEvent.ACTION_UP);
        // Your box has now been held for 3000 ms in total and fills, while the partner's hold
        // ended at 2000 ms.
        wait(1000);
        assertNotEquals("fingerprint_logo", shown(R.id.yourFingerprintImg));
        assertEquals("fingerprint_logo", shown(R.id.partnersFingerprintImg));
    }

    @Test
    public void calculateShowsTheLoveMatch() {
        calculate("ann", "bob");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The calculation shows a progress dialog that closes after 2000 ms, when the result
        // appears.
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        wait(2000);
        assertFalse(dialog.isShowing());
        assertEquals("Love match: 96%", text(R.id.loveMatch));
        assertEquals(View.VISIBLE, view(R.id.loveMatch).getVisibility());
        // After a result, the names are locked, the button turns into Clear and the promo button
        // appears.
        assertFalse(view(R.id.yourName).isEnabled() || view(R.id.partnersName).isEnabled());
        assertEquals("Clear", text(R.id.calculateBtn));
        assertEquals(View.VISIBLE, view(R.id.fingertapReflexBtn).getVisibility());
        // The parameters map prints as {LoveMatch=96}, so the event carries the shown score.
        assertTrue(log("Flurry").contains("logEvent loveMatchDisplayed {LoveMatch=96}\n"));
    }

    @Test
    public void equalNamesFoldTheScoreUnder100() {
        //"zzzzz" scores 125 + 5 = 130, folded to 30 and raised to 82
        calculate("zzzzz", "zzzzz");
        wait(2000);
        assertEquals("Love match: 82%", text(R.id.loveMatch));
    }

    @Test
    public void calculateWithAnythingMissingAsksToFillAllFields() {
        //Both names, but one fingerprint only
        ((EditText) view(R.id.yourName)).setText("ann");
        ((EditText) view(R.id.partnersName)).setText("bob");
        hold(R.id.yourFingerprint);
        // Only your fingerprint is filled, so the tap asks to fill all fields instead of
        // calculating.
        view(R.id.calculateBtn).performClick();
        assertEquals(activity.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());

        // calculate now also fills the partner's box, and your held box ignores the new hold, so
        // only the empty name is missing; this adds the second toast, and no result appears even
        // after 2000 ms.
        calculate("ann", "");
        wait(2000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.GONE, view(R.id.loveMatch).getVisibility());
    }

    @Test
    public void clearResetsTheForm() {
        calculate("ann", "bob");
        wait(2000);
        view(R.id.calculateBtn).performClick();
        assertEquals("", text(R.id.yourName) + text(R.id.partnersName) + text(R.id.loveMatch));
        assertTrue(view(R.id.yourName).isEnabled() && view(R.id.partnersName).isEnabled());
        assertEquals(View.GONE, view(R.id.loveMatch).getVisibility());
        for (int img : new int[] {R.id.yourFingerprintImg, R.id.partnersFingerprintImg}) {
            assertEquals("fingerprint_logo", shown(img));
            assertEquals(0, view(img).getPaddingTop());
        }
        assertEquals("Calculate", text(R.id.calculateBtn));
        assertEquals(View.GONE, view(R.id.fingertapReflexBtn).getVisibility());
        // Clearing calls showAd and then loadAd, which are the last two StartApp entries.
        assertTrue(log("StartApp").endsWith("showAd\nloadAd\n"));
    }

    @Test
    public void menuOpensAboutAndMoreApps() {
        tapMenuItem(R.id.menuAboutBtn);
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        // A click on the title goes through the dialog's own onClick and leaves it open; the close
        // button dismisses it.
        about.onClick(about.findViewById(R.id.aboutTitle));
        assertTrue(about.isShowing());
        about.findViewById(R.id.aboutCloseBtn).performClick();
        assertFalse(about.isShowing());

        //Robolectric doesn't show the panel again once it has closed, so this item is taken from the same menu
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuMoreAppsBtn, 0);
        assertViewed("market://search?q=Example+Developer");
    }

    @Test
    public void promoButtonOpensTheOtherAppsStorePage() {
        calculate("ann", "bob");
        wait(2000);
        view(R.id.fingertapReflexBtn).performClick();
        assertViewed("market://details?id=com.example.tipcalculator");
        assertTrue(log("Flurry").contains("logEvent tryTipCalculatorClicked {LoveMatch=96}\n"));
    }

    @Test
    public void backLetsStartAppHandleItThenFinishes() {
        activity.onBackPressed();
        // Back is passed to StartApp first, and then the activity finishes.
        assertTrue(log("StartApp").endsWith("onBackPressed\n"));
        assertTrue(activity.isFinishing());
    }
}
