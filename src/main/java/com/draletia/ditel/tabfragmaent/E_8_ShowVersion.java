/*
 * Shows a version string in a text view under a toolbar whose back arrow closes the screen.
 * onCreate sets the layout, and initialView sets up the toolbar and then calls checkVersion to
 * fill in the text.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.draletia.ditel.R;

public class E_8_ShowVersion extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView versionTxw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_8_showversion);
        // initial view
        initialView();
    }

    private void initialView(){
        // init mToolbar
        mToolbar = findViewById(R.id.e_8_showversion_toolbar);
        versionTxw = findViewById(R.id.e_8_showversion_version_txw);
        // set ShowVersion Toolbar title
        mToolbar.setTitle(getString(R.string.e_8_shwoversion_toolbar_title));
        //toolbar increase left arrow
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //left arrow navigation icon
        mToolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        // onclick listen
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after the views are found, because checkVersion writes into versionTxw.
        checkVersion();
    }

    private void checkVersion(){
        // The text is a literal, so the version shown changes only when this line is edited.
        versionTxw.setText("1.2.0.6");
    }

}
