/*
 * Shows a title-less about dialog built from the about layout. It styles the title, body and close
 * button with two Roboto fonts loaded from assets, and dismisses itself when the close button is
 * tapped.
 */
package com.valsavio.fingerprintlovetest;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog implements View.OnClickListener {

    private Button closeBtn;

    public AboutDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, which fixes the window's
        // decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        closeBtn = (Button) findViewById(R.id.aboutCloseBtn);
        closeBtn.setOnClickListener(this);

        TextView aboutTitle = (TextView) findViewById(R.id.aboutTitle);
        TextView aboutContent = (TextView) findViewById(R.id.aboutContentTxt);

        //Setting fonts
        Typeface robotoFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface robotoLightFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");

        aboutTitle.setTypeface(robotoFont);
        aboutContent.setTypeface(robotoLightFont);
        closeBtn.setTypeface(robotoFont);
    }

    public void onClick(View v) {
        // Compares by identity because the close button is the only view this dialog listens to.
        if (v == closeBtn) {
            dismiss();
        }
    }
}
