/*
 * Sets up a message-record settings screen: it inflates the layout, looks up two switches and
 * configures the toolbar with a title and an up arrow that finishes the activity. The switches get
 * no listeners and no saved state, so their checked state comes from the layout.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import com.draletia.ditel.R;

public class E_5_messageRecord extends AppCompatActivity {
    private Toolbar mtoolbar;
    private Switch deleteMessageRecordSwitch;
    private Switch deleteFileSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_5_messagerecord);

        initialView();
    }

    private void initialView(){
        mtoolbar = findViewById(R.id.e_5_msgrecordsetting_toolbar);
        deleteMessageRecordSwitch = findViewById(R.id.e_5_msgrecordsetting_deletemsgrecordswitch);
        deleteFileSwitch = findViewById(R.id.e_5_msgrecordsetting_deletefileswitch);

        mtoolbar.setTitle(getString(R.string.e_5_msgrecordsetting_title));
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Registered after setSupportActionBar, so a tap on the navigation button finishes this
        // activity.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
