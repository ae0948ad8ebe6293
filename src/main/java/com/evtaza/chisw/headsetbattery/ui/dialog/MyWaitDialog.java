/*
 * initAndShow is the only way to build one. It sets a lone ProgressBar as content and makes the
 * dialog non-cancelable, so neither the back key nor an outside touch closes it. It then shows the
 * dialog, and the caller keeps the returned dialog to dismiss it.
 */
package com.evtaza.chisw.headsetbattery.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A spinner that stays until dismissed.
 */
public class MyWaitDialog extends Dialog {

    private MyWaitDialog(Activity activity) {
        super(activity);
    }

    public static MyWaitDialog initAndShow(Activity activity) {
        MyWaitDialog dialog = new MyWaitDialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
