/*
 * Start screen for logged-out users, with three buttons that open login, phone binding and guest
 * landing on top of it. If the intent that launched it carries notification extras, it also opens
 * the announcement or web page they point to. The key_type, key_value and title extras are read
 * once, in onCreate.
 */
package com.fendato.magicwand_X.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandCommonWebView;
import com.fendato.magicwand_X.activity.MagicWandTouristLanding;
import com.fendato.magicwand_X.activity.setting.MagicWandAnnouncementDetails;

/**
 * The logged-out start screen: login, register with a phone number, or look around as a guest.
 * A notification tapped while logged out opens here with the same extras that the home screen reads.
 */
public class MagicWandMain extends BasicActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magicwand_main);
        setTitle(getResources().getString(R.string.magicwand_main_title));
        findViewById(R.id.magicwand_main_but_landing).setOnClickListener(this);
        findViewById(R.id.magicwand_main_but_shortcutlanding).setOnClickListener(this);
        findViewById(R.id.magicwand_main_but_touristlanding).setOnClickListener(this);
        // Runs only when the activity is created, so extras on an intent that reaches an existing
        // instance are not read here.
        jumpActivity(getIntent());
    }

    /** The notice (key_type 1) or the web page (key_type 2) of a notification. */
    private void jumpActivity(Intent intent) {
        String key_type = intent.getStringExtra("key_type");
        String key_value = intent.getStringExtra("key_value");
        // A missing or empty key_value means there is no notification target, whatever key_type
        // says.
        if (key_value == null || key_value.equals("")) {
            return;
        }
        // Type "1": key_value is the announcement id.
        if ("1".equals(key_type)) {
            Intent inten = new Intent(_this, MagicWandAnnouncementDetails.class);
            inten.putExtra("id", key_value);
            startActivity(inten);
        } else if ("2".equals(key_type)) {
            Intent inten = new Intent(_this, MagicWandCommonWebView.class);
            inten.putExtra("title", intent.getStringExtra("title"));
            inten.putExtra("url", key_value);
            startActivity(inten);
        }
    }

    @Override
    public void onClick(View v) {
        // None of the targets finishes this screen, so back returns to it.
        switch (v.getId()) {
            case R.id.magicwand_main_but_landing:
                ActivityTools.startActivity(_this, MagicWandLanding.class);
                break;
            case R.id.magicwand_main_but_shortcutlanding:
                ActivityTools.startActivity(_this, MagicWandBindingShouji.class);
                break;
            case R.id.magicwand_main_but_touristlanding:
                ActivityTools.startActivity(_this, MagicWandTouristLanding.class);
                break;
        }
    }
}
