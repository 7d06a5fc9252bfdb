package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draletia.ditel.R;

/**
 * Voice settings screen, opened from the settings list. It shows a toolbar with a back arrow.
 */
public class E_4_Voice extends AppCompatActivity {
    private Toolbar mtoolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_4_voice);

        initialView();
    }

    private void initialView(){
        mtoolbar = findViewById(R.id.e_4_voicesetting_toolbar);

        mtoolbar.setTitle(getString(R.string.e_4_voicesetting_title));
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mtoolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        // Tapping the back arrow closes the screen.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
