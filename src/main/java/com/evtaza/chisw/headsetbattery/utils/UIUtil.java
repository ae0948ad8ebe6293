/*
 * Converts dp to pixels with the display density: 8 dp at density 2.0 gives 16 px.
 */
package com.evtaza.chisw.headsetbattery.utils;

import android.content.Context;
import android.util.TypedValue;

public class UIUtil {

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }
}
