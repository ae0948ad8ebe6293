/*
 * Shows a frameless, titleless dialog built from the dialog_share_info layout, whose one wired
 * button uploads the stored battery events. A click first checks connectivity and then shows a
 * wait dialog while NetworkMeneger sends the data. Either share callback toasts the outcome and
 * closes both dialogs.
 */
package com.evtaza.chisw.headsetbattery.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.callbacks.ShareDeviceCallback;
import com.evtaza.chisw.headsetbattery.network.NetworkMeneger;
import com.evtaza.chisw.headsetbattery.utils.SystemUtils;

public class ShareDeviceModelDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set on the window, so it is
        // done on the freshly built dialog, before onCreateView supplies the layout.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, getTheme());
        // attachToRoot is false because the DialogFragment attaches the returned view to its
        // dialog itself.
        return inflater.inflate(R.layout.dialog_share_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One listener instance serves every wired button; a new button needs its id registered
        // here and a matching case in Clicker's switch.
        final Clicker clicker = new Clicker();

        View cancelBtn = view.findViewById(R.id.cancel_color_picker_dialog_btn);
        cancelBtn.setOnClickListener(clicker);
    }

    /**
     * Inner rather than static, so it can reach getActivity(), isAdded() and the enclosing
     * fragment; clicks from any id without a case do nothing.
     */
    private class Clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_color_picker_dialog_btn:
                    // An offline click ends here with a toast: no wait dialog is shown, no request
                    // is made, and the share dialog stays open.
                    if (!SystemUtils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Held in a final local so both callbacks can close it, whether or not the
                    // fragment is still attached by then.
                    final MyWaitDialog dialog = MyWaitDialog.initAndShow(getActivity());
                    App app = (App) getActivity().getApplicationContext();
                    // Sends whatever the restore manager holds right now. An error string from the
                    // server is shown to the user as is. The callbacks may come after the screen
                    // is gone, so they toast through the application, and dismiss this fragment
                    // only while it is added, allowing state loss.
                    NetworkMeneger.shareHeadSetModel(getActivity(), app.getRestoreManager().getLastBatteryEvents(), new ShareDeviceCallback() {
                        @Override
                        public void onError(String error) {
                            Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
                            if (isAdded()) ShareDeviceModelDialog.this.dismissAllowingStateLoss();
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String statusMassage) {
                            Toast.makeText(app, "Your device is shared", Toast.LENGTH_SHORT).show();
                            if (isAdded()) ShareDeviceModelDialog.this.dismissAllowingStateLoss();
                            dialog.dismiss();
                            new Toast(app);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
