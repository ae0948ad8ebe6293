/*
 * Asks the user to rate the app with three buttons, each of which writes to shared preferences and
 * then dismisses the dialog. "Yes" opens the store page for the package named in APP_PNAME and
 * sets "dontshowagain" to true. "Later" resets "date_firstlaunch" and "launch_count" to 0. "No"
 * only sets "dontshowagain". All writes go through one SharedPreferences.Editor, which show()
 * supplies before the dialog appears and onViewCreated creates if none is set.
 */
package com.evtaza.chisw.headsetbattery.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evtaza.chisw.headsetbattery.AppRater;
import com.evtaza.chisw.headsetbattery.R;

public class RateAppDialog extends DialogFragment {
    /**
     * Used as the fragment tag when show() adds the dialog.
     */
    private static String TAG = "RateAppDialog";
    private static final String APP_PNAME = "com.evtaza.chisw.headsetbattery";


    private SharedPreferences.Editor editor;

    public RateAppDialog() {

    }


    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public static void show(Activity context) {
        RateAppDialog dialog = new RateAppDialog();
        // One editor is kept for the life of the dialog and committed on each click; onViewCreated
        // makes it anew when the system re-creates the dialog.
        SharedPreferences s = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        dialog.setEditor(s.edit());
        dialog.show(context.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_first_start, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View pView, Bundle savedInstanceState) {
        // Runs only when no editor was set; it then opens the preferences file named by
        // AppRater.APP_RATER_SHARED_PREF_NAME.
        if (editor == null) setEditor(getActivity().getSharedPreferences(AppRater.APP_RATER_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit());
        Clicker clicker = new Clicker();

        // All three buttons share one listener, which tells them apart by view id.
        pView.findViewById(R.id.yes_rate_dialog_btn).setOnClickListener(clicker);
        pView.findViewById(R.id.later_rate_dialog_btn).setOnClickListener(clicker);
        pView.findViewById(R.id.no_rate_dialog_btn).setOnClickListener(clicker);
    }

    private class Clicker implements View.OnClickListener {

        @Override
        public void onClick(View pView) {
            switch (pView.getId()) {
                case R.id.yes_rate_dialog_btn:
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + APP_PNAME));
                    try {
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        // commit() writes to disk synchronously before the dialog is dismissed.
                        editor.commit();
                    }
                    RateAppDialog.this.dismiss();

                    break;
                case R.id.later_rate_dialog_btn:
                    // Both stored values go back to 0L in one commit, so they are written
                    // together.
                    editor.putLong("date_firstlaunch", 0L);
                    editor.putLong("launch_count", 0L);
                    editor.commit();
                    RateAppDialog.this.dismiss();
                    break;
                case R.id.no_rate_dialog_btn:
                    if (editor != null) {
                        // Stores the same flag as the "yes" button, but without opening the store.
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    RateAppDialog.this.dismiss();
                    break;
            }
        }
    }
}
