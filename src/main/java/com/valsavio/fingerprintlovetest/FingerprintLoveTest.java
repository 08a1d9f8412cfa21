/*
 * Runs a love-match screen where two people type their names and each holds a finger on a box for
 * three seconds while the phone vibrates, after which a random fingerprint image appears in that
 * box. onTouch posts and cancels one CheckFingerprintBox runnable per box on a shared Handler, and
 * the runnable sets that box's has-fingerprint flag. Once both names and both prints are present,
 * the calculate button shows a progress dialog; two seconds later delayedShowResultTask scores the
 * names with getResult and flips the button into a clear mode that resets the screen. Flurry logs
 * sessions and events, and StartApp plus a banner supply ads.
 */
package com.valsavio.fingerprintlovetest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.HashMap;
import java.util.Map;

public class FingerprintLoveTest extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Off and on times in milliseconds, starting with off: wait 1000, buzz 100, wait 900, buzz
     * 100, wait 900, buzz 500. Short buzzes land at 1 s and 2 s, and the long one starts at 3 s,
     * just as the 3000 ms hold completes; the whole pattern lasts 3500 ms.
     */
    long[] vibrationPattern = {1000, 100, 900, 100, 900, 500};
    private Button calculateBtn, menuBtn, fingertapReflexBtn;
    private EditText yourName, partnersName;
    private Vibrator vibrator;
    private Handler fingerprintHandler;
    private TextView loveMatch, title, holdFingers;
    private ImageView yourFingerprintImg, partnersFingerprintImg;
    private View yourFingerprint, partnersFingerprint;
    /**
     * Set true by CheckFingerprintBox.run and cleared by the reset branch of onClick; while a flag
     * is true, onTouch ignores that box.
     */
    private Boolean hasYourFingerprint, hasPartnersFingerprint;
    /**
     * finalFingerprintNum starts at -1, meaning "no previous image".
     */
    private int finalFingerprintNum = -1;
    private ProgressDialog calculateDialog;
    /**
     * Latest score as a percentage string without the sign, set by delayedShowResultTask and
     * attached to Flurry events.
     */
    private String loveMatchResult;
    private StartAppAd startAppAd = new StartAppAd(this);
    @Override
    protected void onStart() {
        super.onStart();

        //Flurry
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
       super.onStop();

       //Flurry
       FlurryAgent.onEndSession(this);
    }

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //StartApp
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.GLOOMY));

        setContentView(R.layout.main);

        //If this is a tablet
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Masking screenLayout keeps only the size bits, so only extra-large screens are
            // locked to landscape and logged as tablets.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FlurryAgent.logEvent("tabletVersionStarted");
        }

        title = (TextView) findViewById(R.id.title);

        menuBtn = (Button) findViewById(R.id.actionBarMenuBtn);
        menuBtn.setOnClickListener(this);

        loveMatch = (TextView) findViewById(R.id.loveMatch);

        yourName = (EditText) findViewById(R.id.yourName);
        yourName.clearFocus();

        partnersName = (EditText) findViewById(R.id.partnersName);
        partnersName.clearFocus();

        holdFingers = (TextView) findViewById(R.id.holdFingersTxt);

        yourFingerprint = findViewById(R.id.yourFingerprint);
        yourFingerprint.setLongClickable(true);
        yourFingerprint.setOnTouchListener(this);

        partnersFingerprint = findViewById(R.id.partnersFingerprint);
        partnersFingerprint.setOnTouchListener(this);

        yourFingerprintImg = (ImageView) findViewById(R.id.yourFingerprintImg);
        partnersFingerprintImg = (ImageView) findViewById(R.id.partnersFingerprintImg);

        // Both boxes start empty, and the calculate check in onClick needs both flags true.
        hasYourFingerprint = hasPartnersFingerprint = false;

        calculateBtn = (Button) findViewById(R.id.calculateBtn);
        calculateBtn.setOnClickListener(this);

        fingertapReflexBtn = (Button) findViewById(R.id.fingertapReflexBtn);
        fingertapReflexBtn.setOnClickListener(this);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        setFonts();
        hideKeyboard();

        //Loading the banner ad
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AppRater.app_launched(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    /**
     * Uses Regular for the title, name fields and buttons, and Light for the hold hint and the
     * result text.
     */
    private void setFonts() {
        //Setting fonts
        Typeface robotoFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface robotoLightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        title.setTypeface(robotoFont);
        yourName.setTypeface(robotoFont);
        partnersName.setTypeface(robotoFont);
        holdFingers.setTypeface(robotoLightFont);
        loveMatch.setTypeface(robotoLightFont);
        calculateBtn.setTypeface(robotoFont);
        fingertapReflexBtn.setTypeface(robotoFont);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bottom_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuAboutBtn) {
            AboutDialog dialog = new AboutDialog(this);
            dialog.show();
        }
        else if (item.getItemId() == R.id.menuMoreAppsBtn) {
            openWebURL("market://search?q=Example+Developer");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If no installed app handles the URI, startActivity throws ActivityNotFoundException.
     */
    private void openWebURL(String inURL) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
        startActivity(browse);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if(imm != null && this.getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns true for every event, consuming the whole gesture so the touched box also receives
     * its ACTION_UP or ACTION_CANCEL.
     */
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction();
        System.out.println("action: " + action);

        //If the box already has a fingerprint
        if ((v == yourFingerprint && hasYourFingerprint) || (v == partnersFingerprint && hasPartnersFingerprint)) {
            // A filled box swallows touches, so its print cannot change until the reset branch of
            // onClick clears the flags.
            return true;
        }

        // Each box has its own hold, so both people can press their boxes at the same time.
        CheckFingerprintBox checkFingerprintBox = v == yourFingerprint ? checkYourFingerprintBox : checkPartnersFingerprintBox;

        if (action == MotionEvent.ACTION_DOWN) {
            // run() reads this to choose which image view to fill, and ACTION_UP or ACTION_CANCEL
            // clears it again.
            checkFingerprintBox.pressedFingerprintBox = v;
            int tmpNum;

            //Pick a fingerprint different from the previous one
            do {
                // Rounding Math.random() * 10 up gives 1 to 10, or 0 on an exact zero draw. The
                // loop redraws while the value matches the last shown number, so if print 4 was
                // shown last, a draw of 4 is retried.
                tmpNum = (int) Math.ceil(Math.random() * 10);
            } while (tmpNum == finalFingerprintNum);
            checkFingerprintBox.fingerprintNum = tmpNum;

            String fingerprintImageName = "fingerprint_" + tmpNum;
            // Looks up the drawable named fingerprint_N at run time, for example fingerprint_7 for
            // a draw of 7; getIdentifier returns 0 when no drawable has that name.
            checkFingerprintBox.fingerprintImageId = getResources().getIdentifier(fingerprintImageName, "drawable", getPackageName());

            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(vibrationPattern, -1);

            // Created lazily on the UI thread that delivers touches, so posted runnables run on
            // that thread and may update views.
            if (fingerprintHandler == null) fingerprintHandler = new Handler();
            // Fires run() only if the finger stays down for 3000 ms; ACTION_UP and ACTION_CANCEL
            // remove the pending post before then.
            fingerprintHandler.postDelayed(checkFingerprintBox, 3000);

            ViewParent parent = v.getParent();
            // Keeps parent containers from taking over the gesture, which would send this view
            // ACTION_CANCEL and abort the hold.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        else if (action == MotionEvent.ACTION_UP) {
            // Lifting early cancels both the reveal and the vibration. Lifting after 3 s leaves
            // the print in place, because run() has already shown it and set the flag.
            fingerprintHandler.removeCallbacks(checkFingerprintBox);
            vibrator.cancel();
            checkFingerprintBox.pressedFingerprintBox = null;
        }
        else if (action == MotionEvent.ACTION_CANCEL) {
            // Aborts the hold the same way as ACTION_UP, then shows a centred toast telling the
            // user not to move the finger.
            fingerprintHandler.removeCallbacks(checkFingerprintBox);
            vibrator.cancel();
            checkFingerprintBox.pressedFingerprintBox = null;

            Toast toast = Toast.makeText(this, R.string.dont_move_finger, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        return true;
    }

    /**
     * Holds the pending reveal for one box. Each box has its own instance, so removeCallbacks
     * cancels only that box's hold.
     */
    private class CheckFingerprintBox implements Runnable {
        private View pressedFingerprintBox;
        private int fingerprintNum, fingerprintImageId;

        public void run() {

            int imgPadding;
            // Stores the shown number so the next draw in onTouch, for either box, avoids it.
            finalFingerprintNum = fingerprintNum;
            // Padding is 6 to 15 px (5 on an exact zero draw), so the print appears at a slightly
            // different size each time.
            imgPadding = (int) Math.ceil(Math.random() * 10) + 5;

            if (pressedFingerprintBox == yourFingerprint) {
                showFingerprint(yourFingerprintImg, fingerprintImageId, imgPadding);
                hasYourFingerprint = true;
            }
            else if (pressedFingerprintBox == partnersFingerprint) {
                showFingerprint(partnersFingerprintImg, fingerprintImageId, imgPadding);
                hasPartnersFingerprint = true;
            }
        }
    }
    private CheckFingerprintBox checkYourFingerprintBox = new CheckFingerprintBox(), checkPartnersFingerprintBox = new CheckFingerprintBox();

    private void showFingerprint(ImageView fingerprintBox, int fingerprintId, int padding) {
        fingerprintBox.setImageResource(fingerprintId);
        fingerprintBox.setPadding(padding, padding, padding, padding);
    }

    public void onClick(View v) {
        if (v == calculateBtn) {
            // The button's label sets its mode. The calculate label runs a calculation; any other
            // label, such as the clear label set by delayedShowResultTask, resets the screen.
            if (calculateBtn.getText().toString().equals(this.getString(R.string.calculate_btn))) {
                if (yourName.getText().length() != 0 && partnersName.getText().length() != 0 && hasYourFingerprint && hasPartnersFingerprint) {
                    calculateDialog = ProgressDialog.show(this, "", this.getText(R.string.calculating), true);
                    Handler delayedShowResultHandler = new Handler();
                    // The progress dialog stays up for the 2000 ms delay, and
                    // delayedShowResultTask dismisses it.
                    delayedShowResultHandler.postDelayed(delayedShowResultTask, 2000);
                    hideKeyboard();
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.fill_all_fields, 2000);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else {
                // Restores the start state: empty names and result, editable fields, logo images
                // with zero padding and cleared flags. finalFingerprintNum returns to -1 so any
                // image can be drawn, the button gets its calculate label back, and the extra
                // button is hidden.
                yourName.setText("");
                partnersName.setText("");
                loveMatch.setText("");
                loveMatch.setVisibility(View.GONE);
                yourName.setEnabled(true);
                partnersName.setEnabled(true);
                yourFingerprintImg.setImageResource(R.drawable.fingerprint_logo);
                yourFingerprintImg.setPadding(0, 0, 0, 0);
                partnersFingerprintImg.setImageResource(R.drawable.fingerprint_logo);
                partnersFingerprintImg.setPadding(0, 0, 0, 0);

                hasYourFingerprint = hasPartnersFingerprint = false;
                finalFingerprintNum = -1;
                calculateBtn.setText(R.string.calculate_btn);
                fingertapReflexBtn.setVisibility(View.GONE);

                // Shows the loaded interstitial, then loads the next one for the following reset.
                startAppAd.showAd();
                startAppAd.loadAd();
            }
        }
        else if (v == menuBtn) {
            openOptionsMenu();
        }
        else if (v == fingertapReflexBtn) {
            Map<String, String> clickParams = new HashMap<String, String>();
            // This button only becomes visible after delayedShowResultTask has set
            // loveMatchResult, so the event carries the current score.
            clickParams.put("LoveMatch", loveMatchResult);
            openWebURL("market://details?id=com.example.tipcalculator");
            FlurryAgent.logEvent("tryTipCalculatorClicked", clickParams);
        }
    }

    private Runnable delayedShowResultTask = new Runnable() {

        public void run() {

            loveMatchResult = getResult();

            String result = getString(R.string.love_match);
            // Appends a space, the score and a percent sign, so a score of 90 shows as the
            // love_match text followed by " 90%".
            result = result.concat(" " + loveMatchResult + "%");
            loveMatch.setText(result);
            loveMatch.setVisibility(View.VISIBLE);
            // Locks the names and switches the button to its clear label, which sends the next
            // click to the reset branch of onClick.
            yourName.setEnabled(false);
            partnersName.setEnabled(false);
            calculateBtn.setText(R.string.clear_btn);
            fingertapReflexBtn.setVisibility(View.VISIBLE);
            calculateDialog.dismiss();

            //Flurry
            Map<String, String> clickParams = new HashMap<String, String>();
            clickParams.put("LoveMatch", loveMatchResult);
            FlurryAgent.logEvent("loveMatchDisplayed", clickParams);
        }
    };

    /**
     * Adds each name's letter value to the length of the other name, then takes the smaller over
     * the larger as a whole percentage. For "ann" and "bob", her = 26 + 3 = 29 and his = 16 + 3 =
     * 19, so 1900 / 29 = 65, which upgradeTheResult lifts to 96.
     */
    private String getResult() {

        int her = calculateName(yourName.getText().toString());
        int his = calculateName(partnersName.getText().toString());
        String result;

        her += partnersName.getText().length();
        his += yourName.getText().length();
        // This comparison is case sensitive, while calculateName lowercases, so "Ann" against
        // "ann" takes the ratio path with equal values and gives 100.
        if (yourName.getText().toString().equals(partnersName.getText().toString())) result = getResultForEqualNames(her);
        else {
            // Dividing the smaller value by the larger keeps the result in 0 to 100. The divisor
            // is at least 2 here, since calculateName returns at least 1 and onClick requires
            // non-empty names.
            if (her >= his) result = String.valueOf((his * 100) / her);
            else result = String.valueOf((her * 100) / his);
            result = upgradeTheResult(result);
        }

        return result;
    }

    /**
     * Moves scores below 70 into 70 to 97 by keeping the truncated 40 percent and adding 70, so 50
     * becomes 20 + 70 = 90, 69 becomes 27 + 70 = 97 and 0 becomes 70. Scores of 70 or more pass
     * through unchanged, so every displayed score lies between 70 and 100.
     */
    private String upgradeTheResult(String result) {

        int resultVal = Integer.parseInt(result);
        if (resultVal < 70) resultVal = (int) (resultVal * 0.4) + 70;

        return String.valueOf(resultVal);
    }

    /**
     * Subtracts 100 until the value is at most 100, so 245 becomes 45, then upgrades it. For "ann"
     * against itself the value is 26 + 3 = 29, and 29 * 0.4 truncates to 11, giving 81.
     */
    private String getResultForEqualNames(int nameValue) {

        while (nameValue > 100) nameValue = nameValue - 100;

        return upgradeTheResult(String.valueOf(nameValue));
    }

    /**
     * Starting at minus the length means each letter adds its alphabet position minus one: 'a'
     * adds 0, 'z' adds 25, and any other character, including spaces, digits and accented letters,
     * adds 26. For "ann" the total is -3 + 1 + 14 + 14 = 26.
     */
    private int calculateName(String name) {

        int nameValue = 0;
        char[] nameArray = name.toLowerCase().toCharArray();
        nameValue -= nameArray.length;

        for (int i = 0; i < nameArray.length; i++) {

            switch (nameArray[i]) {
                case 'a' : nameValue++; break;
                case 'b' : nameValue += 2; break;
                case 'c' : nameValue += 3; break;
                case 'd' : nameValue += 4; break;
                case 'e' : nameValue += 5; break;
                case 'f' : nameValue += 6; break;
                case 'g' : nameValue += 7; break;
                case 'h' : nameValue += 8; break;
                case 'i' : nameValue += 9; break;
                case 'j' : nameValue += 10; break;
                case 'k' : nameValue += 11; break;
                case 'l' : nameValue += 12; break;
                case 'm' : nameValue += 13; break;
                case 'n' : nameValue += 14; break;
                case 'o' : nameValue += 15; break;
                case 'p' : nameValue += 16; break;
                case 'q' : nameValue += 17; break;
                case 'r' : nameValue += 18; break;
                case 's' : nameValue += 19; break;
                case 't' : nameValue += 20; break;
                case 'u' : nameValue += 21; break;
                case 'v' : nameValue += 22; break;
                case 'w' : nameValue += 23; break;
                case 'x' : nameValue += 24; break;
                case 'y' : nameValue += 25; break;
                case 'z' : nameValue += 26; break;
                default : nameValue += 27;
            }
        }

        // An empty name or one made only of 'a's totals 0; this floor of 1 keeps the divisions in
        // getResult positive.
        if (nameValue <= 0) nameValue = 1;
        return nameValue;
    }
}
