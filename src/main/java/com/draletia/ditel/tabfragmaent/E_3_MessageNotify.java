/*
 * Sets up a message-notification settings screen: it inflates the layout, looks up three switches
 * and configures the toolbar with a title and an up arrow that finishes the activity. No listeners
 * are attached and no stored state is read, so each switch's checked state comes from the layout
 * and exists only in the view.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import com.draletia.ditel.R;

public class E_3_MessageNotify extends AppCompatActivity {
    private Toolbar mtoolbar;
    private Switch offScreenNotifySwitch;
    private Switch onScreenNotifySwitch;
    private Switch messagePreviewSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_3_messagenotify);

        initialView();
    }

    private void initialView(){
        mtoolbar = findViewById(R.id.e_3_msgnotifysetting_toolbar);
        offScreenNotifySwitch = findViewById(R.id.e_3_msgnotifysetting_offscreennotifyswitch);
        onScreenNotifySwitch = findViewById(R.id.e_3_msgnotifysetting_onscreennotifyswitch);
        messagePreviewSwitch = findViewById(R.id.e_3_msgnotifysetting_msgpreviewswitch);

        mtoolbar.setTitle(getString(R.string.e_3_msgnotifysetting_title));
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Registered after the toolbar becomes the support action bar, so a tap on the navigation
        // button closes this screen.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
