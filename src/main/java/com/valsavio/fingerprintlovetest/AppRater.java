/*
 * Decides at each launch whether to ask for a rating, using a launch count and a stop flag kept in
 * the private "apprater" preferences. The flag is read first, so once Rate or No thanks has set
 * it, nothing more is counted or shown. Later has no listener, so it only closes the dialog and
 * the next launch asks again.
 */
package com.valsavio.fingerprintlovetest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    /**
     * Checked after the increment: launches 1 to 4 return early, and the 5th, with the count now
     * at 5, is the first to prompt.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Counts this launch, and from the 5th on asks the user to rate the app until they rate it
     * or decline. Later only closes the dialog.
     */
    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontShowAgain", false)) return;

        int launchCount = prefs.getInt("launchCount", 0) + 1;
        // commit writes synchronously, so the count is saved before any dialog appears.
        prefs.edit().putInt("launchCount", launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) return;

        //Rate and No thanks both end the prompts
        DialogInterface.OnClickListener neverAgain = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                }
                prefs.edit().putBoolean("dontShowAgain", true).commit();
            }
        };

        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_btn, neverAgain)
                .setNeutralButton(R.string.rate_later_btn, null)
                .setNegativeButton(R.string.rate_no_btn, neverAgain)
                .show();
    }
}
