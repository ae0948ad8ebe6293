package com.evtaza.chisw.headsetbattery.bt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evtaza.chisw.headsetbattery.HeadsetWidgetMediumProvider;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.Constants;
import com.evtaza.chisw.headsetbattery.core.HeadsetReceiver;
import com.evtaza.chisw.headsetbattery.core.NotificationsManager;
import com.evtaza.chisw.headsetbattery.data.mapper.MapperKt;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.utils.CoroutinesUtilsKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads a headset's battery level over an RFCOMM socket, then publishes it to the event store, the
 * notification and the widget, and schedules the next read.
 */
public class HeadSetBatteryReader {

    /**
     * Read headset's battery.
     *
     * @param device headset to query.
     */
    public static void readBattery(Context context, final BluetoothDevice device) {
        // openSocket returns null when the device reports no UUIDs or none connects, so there are
        // no streams or timer to clean up yet.
        BluetoothSocket socket = openSocket(device);
        if (socket == null) return;
        final BufferedReader in;
        final PrintWriter mOut;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            mOut = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream())), true);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Timer timer = new Timer();
        SocketCancelTimerTask closeTask = new SocketCancelTimerTask(socket, mOut, in);
        // Closes the socket if the headset does not answer in time.
        timer.schedule(closeTask, 2500);
        // Once the timer has closed the streams, a blocked readLine throws IOException and the
        // loop below returns.
        String line = "";
        try {
            // The PrintWriter was created with autoflush, so println sends the line at once. The
            // reply the loop waits for starts with "AT+IPHONEACCEV=".
            mOut.println("\r\n+XAPL=iPhone,7\r\n");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("mOut = null >>" + false));
        }
        // Skips every line until the battery line. Ends without an update on IOException
        // (including the timeout close) or on end of stream (null). Every way out of the loop
        // cancels the timer and closes the streams and socket.
        try {
            while (true) {
                //noinspection CatchMayIgnoreException
                try {
                    line = in.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception ignore) {
                    // Non-IO exceptions are dropped and the next line is read.
                    continue;
                }
                if (line == null) return;
                Log.d("BatteryReader", line);
                if (line.startsWith("AT+IPHONEACCEV=")) break;
            }
        } finally {
            timer.cancel();
            closeTask.run();
        }
        BatteryModel mBatteryModel;
        // If parsing fails, the raw line is recorded and the method returns before initNextUpdate,
        // so no further read is scheduled.
        try {
            mBatteryModel = new BatteryModel(line);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception(line));
            return;
        }
        // The lambda needs an effectively final copy because line is assigned more than once.
        String finalLine = line;
        CoroutinesUtilsKt.executeSuspendInThread(continuation -> {
            return ((App) context.getApplicationContext()).getDeviceEventRepository().saveCustomDeviceEvent(
                    MapperKt.toCustomEventDomainModel(device, Constants.XEVENT_BATTERY, String
                            .valueOf(mBatteryModel.getChargeLevel()), finalLine),
                    continuation);
        });

        NotificationsManager.createNotification(context, mBatteryModel, device.getName());


        HeadsetWidgetMediumProvider.Companion.sendIntent(context, mBatteryModel.getPercentLevel(), device.getName());
        // Polls again in 60 s (60 * 1000 ms).
        initNextUpdate(context, device, 60 * 1000);
    }

    /**
     * Schedules a wakeup broadcast to HeadsetReceiver after afterMilisic ms of elapsed realtime,
     * which counts from boot including deep sleep. The PendingIntent always has the same request
     * code, action and category, so set() replaces an earlier pending alarm instead of adding a
     * second one.
     */
    public static void initNextUpdate(Context context, BluetoothDevice device, long afterMilisic) {
        Intent intentAlarm = new Intent(context, HeadsetReceiver.class);
        intentAlarm.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        intentAlarm.setAction(HeadsetReceiver.ACTION_UPDATE_BATTERY);
        intentAlarm.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + afterMilisic, pendingIntent);

    }

    /**
     * Tries each advertised UUID in order and stops at the first socket that connects. A socket that
     * fails is closed; null when none connects.
     */
    private static BluetoothSocket openSocket(BluetoothDevice device) {
        BluetoothSocket socket = null;
        ParcelUuid[] uuidExtra = device.getUuids();
        if (uuidExtra == null) {
            return null;
        }
        if (uuidExtra.length == 0) {
            return null;
        }

        for (int i = 0; i < uuidExtra.length; i++) {
            try {
                socket = device.createInsecureRfcommSocketToServiceRecord(uuidExtra[i].getUuid());
                socket.connect();
                Log.d("BatteryReader", "socket opened");
                break;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (socket != null) socket.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                socket = null;
            }
        }
        return socket;
    }

    /**
     * Runs on the Timer thread, where closing the streams and socket unblocks the reader thread, or
     * on the reader thread once it is done. Each close has its own try, so a failing reader close
     * still closes the socket.
     */
    private static class SocketCancelTimerTask extends TimerTask {

        private BluetoothSocket mSocket;
        private PrintWriter mWriter;
        private BufferedReader mReader;

        public SocketCancelTimerTask(BluetoothSocket pSocket, PrintWriter pWriter, BufferedReader pReader) {
            super();

            mSocket = pSocket;
            mWriter = pWriter;
            mReader = pReader;
        }

        @Override
        public void run() {
            mWriter.close();
            try {
                mReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
