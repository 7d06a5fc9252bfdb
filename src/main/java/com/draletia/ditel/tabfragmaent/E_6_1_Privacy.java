/*
 * Sets up a privacy settings screen: it inflates the layout, looks up two switches and configures
 * the toolbar with a title and an up arrow that finishes the activity. No listeners are attached
 * and nothing is stored, so each switch shows only its layout state.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import com.draletia.ditel.R;

public class E_6_1_Privacy extends AppCompatActivity {
    private Toolbar mtoolbar;
    private Switch passwordLockSwitch;
    private Switch newNumberNotifySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_6_1_privacy);

        initialView();
    }

    private void initialView(){
        mtoolbar = findViewById(R.id.e_6_1_privacysetting_toolbar);
        passwordLockSwitch = findViewById(R.id.e_6_1_privacysetting_pwdlockswitch);
        newNumberNotifySwitch = findViewById(R.id.e_6_1_privacysetting_newnumbernotifyswitch);

        mtoolbar.setTitle(getString(R.string.e_6_1_privacy_title));
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Set after the toolbar is installed as the support action bar, so a navigation tap
        // finishes this activity.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
