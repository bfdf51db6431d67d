/*
 * A confirm/cancel alert dialog that fills the whole window, has no title, and takes its body from
 * a layout. NewInstance makes it non-cancelable, removes the title feature and stores the
 * callback. onCreate inflates the layout and binds both buttons. Each button closes the dialog and
 * then calls confirm or cancel on the callback, if one was given. setContent and the text setters
 * use views that exist only after onCreate, which the framework runs on the first show, so they
 * belong after show.
 */
package com.obreto.netops.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obreto.netops.app.R;

public class AppAlertDialog extends AlertDialog {


    private OnClickListener mCallBack;

    private TextView contentTextView;
    private Button confirmButton;
    private Button cancelButton;

    public static AppAlertDialog NewInstance(final Context context,final OnClickListener callBack){
        AppAlertDialog dialog = new AppAlertDialog (context);
        // With cancelable false, touches outside the dialog do not close it, and the base back
        // handling does nothing.
        dialog.setCancelable(false);
        // A window feature has to be requested before content is set, and content is set later in
        // onCreate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.mCallBack = callBack;
        return dialog;
    }

    protected AppAlertDialog (Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);

        contentTextView = (TextView) findViewById(R.id.alert_dialog_content_textview);
        confirmButton = (Button) findViewById(R.id.alert_dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                AppAlertDialog.this.dismiss();
                if(mCallBack!=null){
                    mCallBack.confirm();
                }
            }
        });
        cancelButton = (Button) findViewById(R.id.alert_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppAlertDialog.this.dismiss();
                if(mCallBack!=null){
                    mCallBack.cancel();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applied after super.show() to the live window; MATCH_PARENT on both sides makes the
        // dialog cover the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    public void setContent(String s){
        // contentTextView is null until onCreate has run, so call this only after show.
        contentTextView.setText(s);
    }

    public void onConfirm(){
        // Unlike the confirm button, this calls confirm without dismissing the dialog.
        if(mCallBack!=null){
            mCallBack.confirm();
        }
    }

    /** 设置确定按钮的文字
     * @param message
     */
    public void setConfirmText(final String message){
        // A null or empty message leaves the layout's default button text in place.
        if(message==null||"".equals(message)){
        }else{
            confirmButton.setText(message);
        }
    }

    /** 设置取消按钮的文字
     * @param message
     */
    public void setCancelText(final String message){
        if(message==null||"".equals(message)){
        }else{
            cancelButton.setText(message);
        }
    }

    /**
     * <p>
     * 回调接口
     * </p>
     */
    public interface OnClickListener {

        void confirm();

        void cancel();

    }

    /**
     * Because the dialog is non-cancelable, the explicit dismiss is what closes it on back, and no
     * callback method is called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

}
