/*
 * Builds a settings screen with a toolbar and nine tappable rows, and tapping a row shows a short
 * toast with a fixed label for that row. onCreate inflates the layout and calls initialView.
 * initialView looks up the views, hands the toolbar to the support action bar and then wires every
 * row to the single onClick handler. The options menu comes from the e_1_setting menu resource,
 * and its close item ends the activity.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.draletia.ditel.R;

/**
 * The activity is its own click listener, so onClick must keep a case for every row id that should
 * react.
 */
public class E_1_Setting_Tiwe extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mtoolbar;
    private Menu menu;
    private ConstraintLayout personalDetailClayout;
    private ConstraintLayout myAccountClayout;
    private ConstraintLayout myWalletClayout;
    private ConstraintLayout chatClayout;
    private ConstraintLayout friendClayout;
    private ConstraintLayout groupClayout;
    private ConstraintLayout photoVideoClayout;
    private ConstraintLayout questionClayout;
    private ConstraintLayout aboutClayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_1_setting_tiwe);
        initialView();
    }

    /**
     * Must run after setContentView, because findViewById searches the layout inflated in
     * onCreate. A row id absent from that layout would give null and throw a NullPointerException
     * at its setOnClickListener call.
     */
    private void initialView() {
        mtoolbar = findViewById(R.id.e_1_setting_toolbar);
        personalDetailClayout = findViewById(R.id.e_1_setting_personal_detail_clayout);
        myAccountClayout = findViewById(R.id.e_1_setting_my_acc_clayout);
        myWalletClayout = findViewById(R.id.e_1_setting_mywallet_clayout);
        chatClayout = findViewById(R.id.e_1_setting_chat_clayout);
        friendClayout = findViewById(R.id.e_1_setting_friend_clayout);
        groupClayout = findViewById(R.id.e_1_setting_group_clayout);
        photoVideoClayout = findViewById(R.id.e_1_setting_photo_video_clayout);
        questionClayout = findViewById(R.id.e_1_setting_question_clayout);
        aboutClayout = findViewById(R.id.e_1_setting_about_tiwe_clayout);

        // The title is cleared before the toolbar becomes the support action bar. The home icon is
        // shown but the up arrow is disabled, so the close menu item is the way out of this
        // screen.
        mtoolbar.setTitle("");
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setOnClickListener();
    }

    /**
     * Each method reference routes its row through the same id switch in onClick, so a new row
     * needs both a registration here and a case there.
     */
    private void setOnClickListener() {
        personalDetailClayout.setOnClickListener(this::onClick);
        myAccountClayout.setOnClickListener(this::onClick);
        myWalletClayout.setOnClickListener(this::onClick);
        chatClayout.setOnClickListener(this::onClick);
        friendClayout.setOnClickListener(this::onClick);
        groupClayout.setOnClickListener(this::onClick);
        photoVideoClayout.setOnClickListener(this::onClick);
        questionClayout.setOnClickListener(this::onClick);
        aboutClayout.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        // An id that matches no case does nothing; each matched case shows a short toast and
        // breaks, so no label falls through to the next.
        switch (view.getId()){
            case R.id.e_1_setting_personal_detail_clayout:
                Toast.makeText(this, "personalDetail",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_my_acc_clayout:
                Toast.makeText(this, "myAccount",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_mywallet_clayout:
                Toast.makeText(this, "myWallet",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_chat_clayout:
                Toast.makeText(this, "chat",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_friend_clayout:
                Toast.makeText(this, "friend",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_group_clayout:
                Toast.makeText(this, "group",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_photo_video_clayout:
                Toast.makeText(this, "photo & video",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_question_clayout:
                Toast.makeText(this, "question",Toast.LENGTH_SHORT).show();
                break;
            case R.id.e_1_setting_about_tiwe_clayout:
                Toast.makeText(this, "about Tiwe",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the e_1_setting items into the given menu before deferring to the superclass,
        // whose return value decides whether the menu is displayed.
        getMenuInflater().inflate(R.menu.e_1_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the close item calls finish. Every item, close included, is still passed to the
        // superclass, and its result is returned.
        if (R.id.e_1_setting_close_item == item.getItemId()){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
