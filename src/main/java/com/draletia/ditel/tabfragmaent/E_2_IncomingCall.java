/*
 * Shows five switches for incoming-call behaviour and stores each switch's state as the text "ON"
 * or "OFF" in the private "Account_Data" preferences file. initialView looks up the views and sets
 * up the toolbar with a back arrow that finishes the activity. It then restores stored switch
 * states through checkUserSetting and only after that attaches this activity as the change
 * listener. Each toggle is routed by view id to a per-switch method that writes its key with
 * apply. onStart and onStop report visibility to the AppForegroundStateManager singleton.
 */
package com.draletia.ditel.tabfragmaent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.R;

public class E_2_IncomingCall extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Opened from the application context. The keys read and written here are Setting_Notify,
     * Setting_Ring, Setting_Vibrate, Setting_WebhookAlarm and Setting_LED.
     */
    private SharedPreferences settings;
    private Toolbar mtoolbar;
    private Switch notifySwitch;
    private Switch ringSwitch;
    private Switch vibrateSwitch;
    private Switch webhookAlarmSwitch;
    private Switch ledSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_2_incomingcall);

        initialView();
    }

    private void  initialView(){
        settings = this.getApplicationContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        mtoolbar = findViewById(R.id.e_2_incomingcallsetting_toolbar);
        notifySwitch = findViewById(R.id.e_2_incomingcallsetting_notifyswitch);
        ringSwitch = findViewById(R.id.e_2_incomingcallsetting_ringswitch);
        vibrateSwitch = findViewById(R.id.e_2_incomingcallsetting_vibrateswitch);
        webhookAlarmSwitch = findViewById(R.id.e_2_incomingcallsetting_alarmswitch);
        ledSwitch = findViewById(R.id.e_2_incomingcallsetting_ledswitch);

        mtoolbar.setTitle(getString(R.string.e_2_incomingcall_title));
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mtoolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        // Registered after setSupportActionBar, so tapping the arrow finishes this activity
        // directly.
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restoring happens before the listeners are attached. setChecked on a switch with a
        // listener would call onCheckedChanged for every switch whose state changes. That call
        // would write the same value back and show a toast each time the screen opens.
        checkUserSetting();

        notifySwitch.setOnCheckedChangeListener(this);
        ringSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        webhookAlarmSwitch.setOnCheckedChangeListener(this);
        ledSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported after super.onStart, while the matching not-visible report in onStop comes
        // before super.onStop. The reported visible period therefore sits inside the started
        // state.
        AppForegroundStateManager.getInstance().onActivityVisible( this );
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible( this );
        super.onStop();
    }

    private void checkUserSetting(){

        // Restoring happens when any of the five keys exists. A first toggle writes a single key,
        // so each switch whose key is not stored yet keeps its layout default.
        if (settings.contains("Setting_Notify") || settings.contains("Setting_Ring")
                || settings.contains("Setting_Vibrate") || settings.contains("Setting_WebhookAlarm")
                || settings.contains("Setting_LED")){

            // The stored text is compared with "ON" and "OFF". A missing key yields the ""
            // default, and any other text matches neither, so the switch keeps its layout state.
            // Example: if Setting_Ring is absent and Setting_LED is "OFF", the ring switch stays
            // at its default and the LED switch is unchecked.
            if ("ON".equals(settings.getString("Setting_Notify", ""))){
                notifySwitch.setChecked(true);
            }else if ("OFF".equals(settings.getString("Setting_Notify", ""))){
                notifySwitch.setChecked(false);
            }

            if ("ON".equals(settings.getString("Setting_Ring", ""))){
                ringSwitch.setChecked(true);
            }else if ("OFF".equals(settings.getString("Setting_Ring", ""))){
                ringSwitch.setChecked(false);
            }

            if ("ON".equals(settings.getString("Setting_Vibrate", ""))){
                vibrateSwitch.setChecked(true);
            }else if ("OFF".equals(settings.getString("Setting_Vibrate", ""))){
                vibrateSwitch.setChecked(false);
            }

            if ("ON".equals(settings.getString("Setting_WebhookAlarm", ""))){
                webhookAlarmSwitch.setChecked(true);
            }else if ("OFF".equals(settings.getString("Setting_WebhookAlarm", ""))){
                webhookAlarmSwitch.setChecked(false);
            }

            if ("ON".equals(settings.getString("Setting_LED", ""))){
                ledSwitch.setChecked(true);
            }else if ("OFF".equals(settings.getString("Setting_LED", ""))){
                ledSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Dispatches on the id of the switch that changed, and b is its new checked state. An id
        // with no case is ignored.
        switch (compoundButton.getId()) {
            case R.id.e_2_incomingcallsetting_notifyswitch:
                notifySwitchSetting(b);
                break;

            case R.id.e_2_incomingcallsetting_ringswitch:
                ringSwitchSetting(b);
                break;

            case R.id.e_2_incomingcallsetting_vibrateswitch:
                vibrateSwitchSetting(b);
                break;

            case R.id.e_2_incomingcallsetting_alarmswitch:
                webhookAlarmSwitchSetting(b);
                break;

            case R.id.e_2_incomingcallsetting_ledswitch:
                ledSwitchSetting(b);
                break;
        }
    }

    /**
     * Shows the on or off toast from string resources, then writes Setting_Notify as "ON" when b
     * is true and "OFF" otherwise. apply updates the in-memory preferences at once and writes to
     * disk in the background, so a later read in this process sees the new value.
     */
    private void notifySwitchSetting(boolean b){

        if (b) {
            //ON
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_notifyon), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_Notify", "ON");
            editor.apply();
        } else {
            // OFF
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_notifyoff), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_Notify", "OFF");
            editor.apply();
        }
    }

    /**
     * Same pattern as notifySwitchSetting, using the key Setting_Ring and the ring toast strings.
     */
    private void ringSwitchSetting(boolean b){

        if (b) {
            //ON
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_ringon), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_Ring", "ON");
            editor.apply();
        } else {
            // OFF
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_ringoff), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_Ring", "OFF");
            editor.apply();
        }
    }

    /**
     * Same pattern, using the key Setting_Vibrate and the vibrate toast strings.
     */
    private void vibrateSwitchSetting(boolean b){

        if (b) {
            //ON
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_vibrateon), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_Vibrate", "ON");
            editor.apply();
        } else {
            // OFF
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_vibrateoff), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_Vibrate", "OFF");
            editor.apply();
        }
    }

    /**
     * Same pattern, using the key Setting_WebhookAlarm; it is reached from the switch whose id is
     * e_2_incomingcallsetting_alarmswitch.
     */
    private void webhookAlarmSwitchSetting(boolean b){

        if (b) {
            //ON
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_webhookalarmon), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_WebhookAlarm", "ON");
            editor.apply();
        } else {
            // OFF
            Toast.makeText(getApplicationContext(), getString(R.string.e_2_incomingcallsetting_webhookalarmoff), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_WebhookAlarm", "OFF");
            editor.apply();
        }
    }

    /**
     * Unlike the other four toggles, a change here writes Setting_LED without showing any toast.
     */
    private void ledSwitchSetting(boolean b){

        if (b) {
            //ON
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_LED", "ON");
            editor.apply();
        } else {
            // OFF
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Setting_LED", "OFF");
            editor.apply();
        }
    }
}
