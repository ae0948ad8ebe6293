/*
 * Shows a dialog of four colour swatches plus a cancel button, all wired to one click listener
 * that switches on the view id. Tapping a swatch resolves its colour resource to a colour value,
 * saves it as the widget colour through the application's shared helper, and asks both widget
 * providers to redraw. The dialog then dismisses itself and, if a callback was set, calls onOk.
 * Cancel dismisses at once, skipping the save, the redraw and the callback. initAndShow is the
 * entry point: it sets the callback and the start colour before showing the dialog.
 */
package com.evtaza.chisw.headsetbattery.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evtaza.chisw.headsetbattery.HeadsetWidgetAirpodsProvider;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetMediumProvider;
import com.evtaza.chisw.headsetbattery.R;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.callbacks.DialogCallback;

public class ColorPickerDialog extends DialogFragment {

    /**
     * Told of a finished selection; it may be null, which the click handler checks.
     */
    private DialogCallback mCallback;
    private int mColor;

    private ImageView imgYellow;
    private ImageView imgBlue;
    private ImageView imgGreen;
    private ImageView imgPurple;

    public ColorPickerDialog() {

    }

    /**
     * Builds the dialog, sets the callback and colour before show(), and uses the tag
     * "ColorPickerDialog" in the activity's fragment manager.
     */
    public static void initAndShow(Activity pActivity, DialogCallback pDialogCallback,
                                   int startColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setCallback(pDialogCallback);
        dialog.setmColor(startColor);
        dialog.show(pActivity.getFragmentManager(), "ColorPickerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the window gets its content, which is why this
        // happens here rather than after the view is inflated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, getTheme());

        View view = inflater.inflate(R.layout.dialog_color_picker, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View pView, Bundle savedInstanceState) {
        super.onViewCreated(pView, savedInstanceState);
        // One listener instance serves all five views and tells them apart by id.
        Clicker clicker = new Clicker();
        pView.findViewById(R.id.cancel_color_picker_dialog_btn).setOnClickListener(clicker);
        imgYellow = pView.findViewById(R.id.imgYellow);
        imgBlue = pView.findViewById(R.id.imgBlue);
        imgGreen = pView.findViewById(R.id.imgGreen);
        imgPurple = pView.findViewById(R.id.imgPurple);
        imgYellow.setOnClickListener(clicker);
        imgBlue.setOnClickListener(clicker);
        imgGreen.setOnClickListener(clicker);
        imgPurple.setOnClickListener(clicker);

    }

    public void setCallback(DialogCallback pCallback) {
        mCallback = pCallback;
    }

    public void setmColor(int pColor) {
        mColor = pColor;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    private class Clicker implements View.OnClickListener {

        /**
         * Set when the Clicker is built in onViewCreated, while the fragment is attached and
         * getActivity() is available. The cast expects the application context to be an App.
         */
        App headSetApp = (App)ColorPickerDialog.this.getActivity().getApplicationContext();
        @Override
        public void onClick(View v) {
            // Stays 0 only until a swatch case replaces it with a colour resource id; the cancel
            // case returns before the value is used.
            int color = 0;
            switch (v.getId()) {

                case R.id.imgYellow:
                    color = R.color.dialog_yellow;
                    break;
                case R.id.imgBlue:
                    color = R.color.dialog_blue;
                    break;
                case R.id.imgGreen:
                    color = R.color.dialog_green;
                    break;
                case R.id.imgPurple:
                    color = R.color.dialog_purple;
                    break;

                case R.id.cancel_color_picker_dialog_btn:
                    ColorPickerDialog.this.dismiss();
                    // Returning here skips the save, both widget updates and the callback below.
                    return;
            }
            // getColor turns the resource id into the colour value, and that value is what gets
            // stored.
            headSetApp.getSharedHelper().setWidgetColor(getResources().getColor(color));
            // Both widget providers are told to update so each widget type redraws in the new
            // colour.
            HeadsetWidgetAirpodsProvider.Companion.sendIntentUpdate(getActivity());
            HeadsetWidgetMediumProvider.Companion.sendIntentUpdate(getActivity());


            ColorPickerDialog.this.dismiss();


            // Runs after dismiss(), so the callback sees a dialog that is already closing.
            if (mCallback != null) {
                mCallback.onOk();
            }
        }
    }
}
