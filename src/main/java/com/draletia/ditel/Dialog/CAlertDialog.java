/*
 * A one-button alert dialog whose title, message, button label, link and status code come from the
 * constructor and are only put on screen in onCreate, so the dialog must be shown before its views
 * exist. initialView binds the layout views and hides the title area when no title was given. The
 * confirm button always dismisses the dialog. Depending on the status code, it may also finish the
 * host activity or open the link in a browser.
 */
package com.draletia.ditel.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draletia.ditel.R;

public class CAlertDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    private TextView titleTxw;
    private ConstraintLayout splitLineClayout;
    private TextView messageTxw;
    private String title = "";
    private String messageStr = "";
    private String url = "";
    private String confirmStr = "";

    /**
     * Compared with the four static codes in onClick. Any other value, including the empty
     * default, only dismisses the dialog.
     */
    private String statusStr = "";

    private Button confirmBtn;

    /**
     * Of these four codes, only BLACKLIST_END_APP and BIG_NOTIFY do anything beyond dismissing
     * when confirm is pressed.
     */
    private static String FIRST_LOGIN_REWARD = "1000";
    private static String RECOMMEND_REWARD = "1001";
    private static String BLACKLIST_END_APP = "4444";
    private static String BIG_NOTIFY = "6006";


    /**
     * The constructor only stores its arguments. mActivity is used only when the status is
     * BLACKLIST_END_APP, and notifyURL only when it is BIG_NOTIFY.
     */
    public CAlertDialog(@NonNull Context context, Activity activity, String alertTitle, String alertMessage
            , String notifyURL, String confirmStrName, String notifyStatus){
        super(context);
        mContext = context;
        mActivity = activity;
        title = alertTitle;
        messageStr = alertMessage;
        url = notifyURL;
        confirmStr = confirmStrName;
        statusStr = notifyStatus;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calertdialog);

        initialView();
    }

    private void initialView() {
        titleTxw = findViewById(R.id.calertdialog_title_txw);
        splitLineClayout = findViewById(R.id.calertdialog_splitline_clayout);
        messageTxw = findViewById(R.id.calertdialog_message_txw);
        confirmBtn = findViewById(R.id.calertdialog_confirm_btn);

        confirmBtn.setText(confirmStr);
        confirmBtn.setOnClickListener(this);

        // An empty title hides both the title text and the split line below it, leaving only the
        // message and the button.
        if(!"".equals(title)){
            titleTxw.setText(title);
        }else{
            titleTxw.setText("");
            titleTxw.setVisibility(View.GONE);
            splitLineClayout.setVisibility(View.GONE);
        }

        messageTxw.setText(messageStr);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.calertdialog_confirm_btn){
            if(statusStr.equals(FIRST_LOGIN_REWARD)){
                dismiss();
            }else if(statusStr.equals(RECOMMEND_REWARD)){
                dismiss();
            }else if(statusStr.equals(BLACKLIST_END_APP)){
                // The dialog is dismissed first, then the activity passed in the constructor is
                // finished, closing that screen as well.
                dismiss();
                mActivity.finish();
            }else if(statusStr.equals(BIG_NOTIFY)){
                if(url.startsWith("http")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    mContext.startActivity(browserIntent);
                }
                dismiss();
            }else{
                dismiss();
            }

        }
    }
}
