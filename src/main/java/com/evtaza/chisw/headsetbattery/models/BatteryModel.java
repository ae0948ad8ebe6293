/*
 * Holds a headset battery reading and turns it into a percentage, a critical flag and drawable ids
 * for the app and the status bar. A reading comes from one of three sources: an Object array with
 * elements at fixed positions, a single charge level, or a raw AT+IPHONEACCEV command string. The
 * charge level may be on a 0–9 step scale or already a percentage in tens, and the icon and
 * percent methods accept both by matching exact values.
 */
package com.evtaza.chisw.headsetbattery.models;

import com.evtaza.chisw.headsetbattery.R;

public class BatteryModel {

    /**
     * Either a 0–9 step or a percentage; -1 when the source array gave no value.
     */
    private int chargeLevel;
    private int numberOfLevels;
    private int minutesOfTalkTime;
    private boolean isCharging;
    private boolean fullPLT;

    /**
     * Leaves the ints at 0 and the flags false, unlike fill, which defaults missing values to -1.
     */
    public BatteryModel() {
    }

    public BatteryModel(Object[] objects) {
        fill(objects);
    }

    /**
     * Wraps the level as element 1 of a two-element array, so fill sets only chargeLevel; the
     * other ints become -1 and both flags false.
     */
    public BatteryModel(int pChargeLevel) {
        Object[] objects = new Object[2];
        objects[0] = "";
        objects[1] = pChargeLevel;
        fill(objects);
    }

    public BatteryModel(String iphoneAccevBattery) throws ClassCastException {

        // Only the prefix is checked: a string without '=' then fails at split[1] with
        // ArrayIndexOutOfBoundsException, and non-numeric fields fail with NumberFormatException.
        if (!iphoneAccevBattery.startsWith("AT+IPHONEACCEV"))
            throw new IllegalArgumentException("not IPHONEACCEV string");

        // Values are read by position after the count: for "AT+IPHONEACCEV=2,1,5,2,0" the count is
        // 2, values[2]=5 becomes chargeLevel and values[4]=0 gives isCharging false; the keys at
        // values[1] and values[3] are not read.
        String[] split = iphoneAccevBattery.split("=");
        String[] values = split[1].split(",");
        int numberOfBundles = Integer.parseInt(values[0]);

        // A count of 0 leaves chargeLevel at 0, and a count below 2 leaves isCharging false.
        if (numberOfBundles > 0) {
            chargeLevel = Integer.parseInt(values[2]);
        }
        if (numberOfBundles > 1) {
            isCharging = Integer.parseInt(values[4]) == 1;
        }

    }

    /**
     * Element 0 is never read, and each missing trailing element defaults to -1. Present elements
     * must be Integers, because the (int) cast unboxes them and throws ClassCastException
     * otherwise.
     */
    private void fill(Object[] objects) {
        chargeLevel = objects.length > 1 ? (int) objects[1] : -1;
        numberOfLevels = objects.length > 2 ? (int) objects[2] : -1;
        minutesOfTalkTime = objects.length > 3 ? (int) objects[3] : -1;
        // True only when element 4 exists and equals 1.
        isCharging = (objects.length > 4 ? (int) objects[4] : -1) == 1;
        // True for arrays of five or more elements, that is, whenever element 4 was present.
        fullPLT = objects.length >= 5;
    }

    public int getChargeLevel() {
        return chargeLevel;
    }

    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }

    public int getNumberOfLevels() {
        return numberOfLevels;
    }

    public int getMinutesOfTalkTime() {
        return minutesOfTalkTime;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isFullPLT() {
        return fullPLT;
    }

    public int getIcon() {
        // Only exact values match: 7–9 or 70–100 in tens give the full icon, 4–6 or 40–60 the half
        // icon, and 1–3 or 10–30 the quarter icon. Anything else, such as 0, 55 or -1, falls
        // through to battery_0.
        switch (chargeLevel) {
            case 100:
            case 90:
            case 80:
            case 70:
                return R.drawable.battery_100;
            case 7:
            case 8:
            case 9:
                return R.drawable.battery_100;
            case 60:
            case 50:
            case 40:
                return R.drawable.battery_50;
            case 4:
            case 5:
            case 6:
                return R.drawable.battery_50;
            case 30:
            case 20:
            case 10:
                return R.drawable.battery_25;
            case 1:
            case 2:
            case 3:
                return R.drawable.battery_25;
        }
        return R.drawable.battery_0;
    }

    public int getIconForStatusBar() {
        // Uses the same buckets as getIcon, mapped to the status-bar drawables.
        switch (chargeLevel) {
            case 100:
            case 90:
            case 80:
            case 70:
                return R.drawable.ic_statusbar_battery_100;
            case 7:
            case 8:
            case 9:
                return R.drawable.ic_statusbar_battery_100;
            case 60:
            case 50:
            case 40:
                return R.drawable.ic_statusbar_battery_50;
            case 4:
            case 5:
            case 6:
                return R.drawable.ic_statusbar_battery_50;
            case 30:
            case 20:
            case 10:
                return R.drawable.ic_statusbar_battery_25;
            case 1:
            case 2:
            case 3:
                return R.drawable.ic_statusbar_battery_25;
        }
        return R.drawable.ic_statusbar_battery_0;
    }

    public int getPercentLevel() {
        // Values above 11 are already percentages. Steps 0–9 are mapped below, so 5 gives 60 and
        // 50 is never produced; 10, 11 and negatives fall through to -1.
        if (chargeLevel > 11) return chargeLevel;
        switch (chargeLevel) {
            case 0:
                return 0;
            case 1:
                return 10;
            case 2:
                return 20;
            case 3:
                return 30;
            case 4:
                return 40;
            case 5:
                return 60;
            case 6:
                return 70;
            case 7:
                return 80;
            case 8:
                return 90;
            case 9:
                return 100;
        }
        return -1;
    }

    public boolean isCritical() {
        // Step 3 (30) is critical and step 4 (40) is not; an unknown level (-1) also counts as
        // critical.
        return getPercentLevel() <= 30;
    }
}
