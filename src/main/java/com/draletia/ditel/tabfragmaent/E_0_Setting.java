/*
 * Shows a settings list under a toolbar, where each of the eight rows starts its own activity:
 * personal info, number setting, version display, incoming call, message notify, voice, message
 * record or privacy. All setup happens once in onCreateView through initialView. Nothing is saved,
 * reloaded or refreshed later, and the fragment keeps no state beyond the view references.
 */
package com.draletia.ditel.tabfragmaent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletia.ditel.R;

public class E_0_Setting extends Fragment {
    private View            view;
    private Toolbar         mToolbar;
    private ConstraintLayout  personalinfoCLayout;
    private ConstraintLayout  numberCLayout;
    private ConstraintLayout  incomingCallCLayout;
    private ConstraintLayout  showVersionCLayout;
    private ConstraintLayout  voiceCLayout;
    private ConstraintLayout  msgNotifyCLayout;
    private ConstraintLayout  msgRecordCLayout;
    private ConstraintLayout  privacyClayout;
    private ViewGroup         container;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.e_0_setting, container, false);
        // Keeps the parent view passed by the framework, which may be null as the annotation
        // allows.
        this.container = container;

        initialView();
        return view;
    }

    private void initialView()
    {
        // Views are looked up in the inflated view, so initialView must run after inflate and
        // before the view is returned.
        mToolbar = view.findViewById(R.id.e_0_setting_toolbar);
        personalinfoCLayout = view.findViewById(R.id.e_0_setting_personalinfo_clayout);
        numberCLayout = view.findViewById(R.id.e_0_setting_number_clayout);
        incomingCallCLayout = view.findViewById(R.id.e_0_setting_incomingcall_clayout);
        showVersionCLayout = view.findViewById(R.id.e_0_setting_showversion_clayout);
        msgNotifyCLayout = view.findViewById(R.id.e_0_setting_msgnotify_clayout);
        voiceCLayout = view.findViewById(R.id.e_0_setting_voice_clayout);
        msgRecordCLayout = view.findViewById(R.id.e_0_setting_msgrecord_clayout);
        privacyClayout = view.findViewById(R.id.e_0_setting_privacy_clayout);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        // The cast on the statement above requires the host to be an AppCompatActivity, or it
        // throws ClassCastException; the toolbar then becomes the host's action bar and is given
        // the localized title.
        mToolbar.setTitle(getString(R.string.e_0_setting_title));
        // Each listener builds an explicit Intent for one activity class with the fragment's
        // context and starts it; the host activity stays below it, so Back returns to this list.
        personalinfoCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), E_7_PersonalInfo.class);
                startActivity(intent);
            }
        });
        // Opens the screen that shows or renews the user's six-digit number.
        numberCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), E_1_NumberSetting.class);
                startActivity(intent);
            }
        });
        showVersionCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), E_8_ShowVersion.class);
                startActivity(intent);
            }
        });
        // Listeners are registered in a different order from the lookups above; this has no effect
        // because each listener is independent.
        incomingCallCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent incomingcall = new Intent();
                incomingcall.setClass(getContext(), E_2_IncomingCall.class);
                startActivity(incomingcall);
            }
        });
        msgNotifyCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent msgNotify = new Intent();
                msgNotify.setClass(getContext(), E_3_MessageNotify.class);
                startActivity(msgNotify);
            }
        });
        voiceCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent voice = new Intent();
                voice.setClass(getContext(), E_4_Voice.class);
                startActivity(voice);
            }
        });
        msgRecordCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent msgRecord = new Intent();
                msgRecord.setClass(getContext(), E_5_messageRecord.class);
                startActivity(msgRecord);
            }
        });
        privacyClayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent privacy = new Intent();
                privacy.setClass(getContext(), E_6_1_Privacy.class);
                startActivity(privacy);
            }
        });
    }
}
