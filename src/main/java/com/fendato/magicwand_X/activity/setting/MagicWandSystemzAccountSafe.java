/*
 * An account-security screen shows the stored phone number and email address in three rows. Each
 * row opens the matching screen for changing the phone, the email or the password. Values are read
 * from the app-wide preferences once, in initView, so changes made on those other screens are not
 * reflected until this activity is created again.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drabeno.entity.FieldVal;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.vip.MagicWandEmal;
import com.fendato.magicwand_X.activity.vip.MagicWandVipSetPassword;
import com.fendato.magicwand_X.activity.vip.MagicWandVipSetShouji;

public class MagicWandSystemzAccountSafe extends BasicActivity {
    private GroupItemWidgetUserinfo systemz_set_phone_validation;
    private GroupItemWidgetUserinfo systemz_set_mail;
    private GroupItemWidgetUserinfo systemz_set_update_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.magicwand_systemz_account_safe);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle("账号安全");
                setBack(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                initView();
            }
        });
    }

    public void initView() {
        systemz_set_phone_validation = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_set_phone_validation);
        // The phone row shows the stored number as it is, which is an empty string when no number
        // is saved.
        systemz_set_phone_validation.setDesVal(MagicWandApplication.sp.getString("ub_phone", ""));
        systemz_set_phone_validation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_this, MagicWandVipSetShouji.class);
                startActivity(intent);
            }
        });

        systemz_set_mail = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_set_mail);
        String ub_mail = MagicWandApplication.sp.getString("ub_mail", "");
        // When FieldVal.value of the stored email equals the empty string, the row shows the "未绑定"
        // label instead of a blank value.
        if (FieldVal.value(ub_mail).equals(""))
            ub_mail = "未绑定";
        systemz_set_mail.setDesVal(ub_mail);
        systemz_set_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_this, MagicWandEmal.class);
                startActivity(intent);
            }
        });

        // The password row shows no value and only opens the password screen when tapped.
        systemz_set_update_password = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_set_update_password);
        systemz_set_update_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_this, MagicWandVipSetPassword.class);
                startActivity(intent);
            }
        });
    }
}
