/*
 * Wraps a plain Dialog instead of extending one. The constructor only stores the texts and the
 * callback; show() builds, sizes, styles, fills and displays a new Dialog on each call and returns
 * this. The button runs the callback and then dismisses. A back press or an outside touch cancels
 * the dialog and goes to onCancel, which only dismisses and skips the callback. mDialog is set
 * only in show(), so onCancel and onClick rely on show() having run first.
 */
package com.draletia.ditel.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draletia.ditel.R;

public class OnThePhoneDialog implements DialogInterface.OnCancelListener , View.OnClickListener {

    private Context mContext;
    private String titleStr;
    private String contentStr;

    private Dialog mDialog;
    private TextView title;
    private TextView content;
    private TextView button;

    /**
     * Called only from the button. Cancelling the dialog never reaches it.
     */
    private final OnDialogClickListener listener;

    public OnThePhoneDialog(Context context, String dialogTitleStr, String dialogContentStr, OnDialogClickListener onDialogClickListener) {
        mContext = context;
        titleStr = dialogTitleStr;
        contentStr = dialogContentStr;
        listener = onDialogClickListener;
    }

    public OnThePhoneDialog show() {
        // 宣告建立一個 dialog
        mDialog = new Dialog(mContext);
        // 載入 dialog 的 view
        mDialog.setContentView(R.layout.b_1_on_the_phone_dialog);
        // 調整 dialog 的大小
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With zero dim and a transparent window background, the screen behind stays unshaded and
        // only the layout's own drawing shows.
        mDialog.getWindow().setDimAmount(0.0f);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 連結 view 內的物件
        title = mDialog.findViewById(R.id.custom_dialog_title);
        content = mDialog.findViewById(R.id.custom_dialog_content);
        button = mDialog.findViewById(R.id.custom_dialog_btn);
        // 設定 dialog 顯示的內容
        title.setText(titleStr);
        content.setText(contentStr);

        // The button uses this anonymous listener, not the class's onClick. The callback runs
        // before dismiss, so it runs while the dialog is still showing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doWhenButtonClicked();
                mDialog.dismiss();
            }
        });

        // 設定是否可以取消
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Back presses and outside touches (both enabled just above) go to onCancel, which
        // dismisses without calling the listener.
        mDialog.setOnCancelListener(this);
        // 顯示 dialog
        mDialog.show();

        // Returning this lets a caller create and show in one expression, for example new
        // OnThePhoneDialog(ctx, t, c, l).show().
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        mDialog.dismiss();
    }
    public interface OnDialogClickListener {
        void doWhenButtonClicked();
    }
}
