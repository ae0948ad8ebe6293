/*
 * Shows a notice with a single OK button. Tapping OK tells the host activity's shared helper that
 * the start-up reconnect dialog should not be shown again, then dismisses this dialog. In the
 * shown code only the OK button changes that setting; closing the dialog any other way leaves it
 * unchanged. show() creates a new instance and adds it to the activity's fragment manager under
 * the tag in TAG.
 */
package com.evtaza.chisw.headsetbattery.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.ui.activity.GenericActivity;

public class ReconnectDialog extends DialogFragment{

    private static String TAG = "ReconnectDialog";

    public ReconnectDialog() {

    }

    public static void show(Activity context) {
        ReconnectDialog dialog = new ReconnectDialog();
        dialog.show(context.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = super.onCreateDialog(saveInstanceState);
        // The feature is requested before the window gets its content, which Android requires, so
        // the dialog shows no title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reconnect, container, false);
    }

    @Override
    public void onViewCreated(View pView, Bundle savedInstanceState) {
        Clicker clicker = new Clicker();
        pView.findViewById(R.id.ok_dialog_btn).setOnClickListener(clicker);
    }

    private class Clicker implements View.OnClickListener {

        @Override
        public void onClick(View pView) {
            switch (pView.getId()){
                case R.id.ok_dialog_btn:
                    ((GenericActivity)getActivity()).getSharedHelper().setShowStartDialogForReconnect(false);
                    ReconnectDialog.this.dismiss();
                    break;
            }
        }
    }
}
