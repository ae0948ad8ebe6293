/*
 * Keeps a home-screen widget showing headset battery, either as a coloured ring with a percent or
 * as a plain connected or disconnected state. onUpdate rebuilds the view from the first stored
 * event, and onReceive reacts to vendor battery events and ACL connect or disconnect broadcasts.
 * Both paths build their view through createWidget, which draws the ring with getBitmap only when
 * a level is known. A percent of -1 means no level is known, so only connection state is shown.
 * sendIntentUpdate lets other code force an onUpdate pass over every placed instance.
 */
package com.evtaza.chisw.headsetbattery;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.core.SharedHelper;
import com.evtaza.chisw.headsetbattery.models.BatteryModel;
import com.evtaza.chisw.headsetbattery.models.EventModel;
import com.evtaza.chisw.headsetbattery.utils.UIUtil;

import java.util.List;

import org.json.JSONArray;

public class HeadsetWidgetProvider extends AppWidgetProvider {

  private static final String XEVENT_BATTERY = "BATTERY";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    Log.d("WIDGET_UPDATE", "WIDGET_UPDATE");

    List<EventModel> allEvents = ((App) context.getApplicationContext()).getRestoreManager().getAllEvents();

    RemoteViews rViews;

    // With no stored events the widget shows a 0% ring drawn in yellow, because the disconnected
    // flag overrides the saved colour.
    if (allEvents.size() < 1) {
      rViews = createWidget(context, 0, false);
      appWidgetManager.updateAppWidget(appWidgetIds, rViews);
    } else {
      EventModel lastEvent = allEvents.get(0);
      String eventParam = lastEvent.getEventParam();

      switch (eventParam) {
        case "CONNECT":
          rViews = createWidget(context, -1, true);
          break;
        case "DISCONNECT":
          rViews = createWidget(context, -1, false);
          break;
        default:
          // Any param other than CONNECT or DISCONNECT is parsed as an integer, and BatteryModel
          // turns it into a percent.
          BatteryModel batteryModel = new BatteryModel(Integer.parseInt(lastEvent.getEventParam()));
          rViews = createWidget(context, batteryModel.getPercentLevel(), true);
          break;
      }
      appWidgetManager.updateAppWidget(appWidgetIds, rViews);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The superclass call dispatches standard widget actions such as update to onUpdate. For those
    // actions the switch below reaches default and returns, so the widget is not rebuilt twice.
    super.onReceive(context, intent);

    RemoteViews rViews;

    switch (intent.getAction()) {

      case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT:
        Bundle bundle = intent.getExtras();
        // The first argument must be the command string. A non-string first argument is reported
        // to Crashlytics with all arguments serialised by arrToString, and the event is then
        // dropped.
        Object[] args = (Object[]) bundle.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        if (!(args[0] instanceof String)) {
          FirebaseCrashlytics.getInstance().recordException(new ClassCastException(arrToString(args)));
          return;
        }

        String command = (String) args[0];
        BatteryModel batteryModel;
        try {
          // BatteryModel is built before the command is checked, so arguments of unexpected types
          // end the handling here without any report.
          batteryModel = new BatteryModel(args);
        } catch (ClassCastException e) {
          return;
        }

        // Only the BATTERY command changes the widget; any other vendor command leaves it as it
        // was.
        if (command.equals(XEVENT_BATTERY)) {
          rViews = createWidget(context, batteryModel.getPercentLevel(), true);
        } else return;
        break;
      case BluetoothDevice.ACTION_ACL_CONNECTED:
        rViews = createWidget(context, -1, true);
        break;
      case BluetoothDevice.ACTION_ACL_DISCONNECTED:
        rViews = createWidget(context, -1, false);

        break;
      default:
        return;
    }

    // These broadcasts carry no widget ids, so every instance of this provider is updated through
    // its component name.
    ComponentName thisWidget = new ComponentName(context, HeadsetWidgetProvider.class);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    appWidgetManager.updateAppWidget(thisWidget, rViews);
  }

  /**
   * Serialises the array as a JSON array, for example {"AT", 1} becomes ["AT",1]. If anything
   * throws, the method returns "[]".
   */
  public static String arrToString(Object[] vals) {
    String s = "[]";
    try {
      JSONArray item = new JSONArray();
      for (int i = 0; i < vals.length; i++)
        item.put(vals[i]);
      s = item.toString();
    } catch (Exception e) {

    }
    return s;
  }

  private RemoteViews createWidget(Context context, int percent, boolean isConnect) {
    RemoteViews rViews = new RemoteViews(context.getPackageName(),
        R.layout.widget_small_layout);

    int selectedColor = SharedHelper.getWidgetColor(context);
    // A disconnected state always draws in yellow, whatever colour the user saved.
    if (!isConnect)
      selectedColor = Color.YELLOW;

    // A known level shows the text and the drawn ring. For -1, a static drawable replaces the
    // ring, the small icon is hidden, and the title reads "Disconnect" when not connected.
    if (percent > -1) {
      rViews.setTextViewText(R.id.tv_title_small, "HeadSet Battery");
      rViews.setTextViewText(R.id.widget_text, percent + "%");
      rViews.setViewVisibility(R.id.iv_icon_small, View.VISIBLE);
      Bitmap batteryIcon = getBitmap(context, percent, selectedColor);
      rViews.setImageViewBitmap(R.id.main_widget_view_small, batteryIcon);

    } else {
      rViews.setTextViewText(R.id.tv_title_small, isConnect ? "HeadSet Battery" : "Disconnect");
      rViews.setTextViewText(R.id.widget_text, "");
      rViews.setViewVisibility(R.id.iv_icon_small, View.GONE);
      rViews.setImageViewResource(R.id.main_widget_view_small, R.drawable.ic_headset_battery);

    }
    return rViews;
  }

  private Bitmap getBitmap(Context context, int batteryLevelInPercents, int batteryIconColor) {
    Bitmap bitmap;

    if (batteryLevelInPercents == -1) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_for_widget);
      return bitmap;
    }

    // The stroke is twice the padding (10dp) and the rectangle is inset by the padding (5dp).
    // Because the stroke is centred on the rectangle's edge, the ring reaches exactly to the edge
    // of the 68dp bitmap.
    int strokePadding = (int) UIUtil.dipToPixels(context, 5);
    int bitmapSize = (int) UIUtil.dipToPixels(context, 68);

    bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    Paint paint = new Paint();
    paint.setDither(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setStrokeJoin(Paint.Join.BEVEL);
    paint.setStrokeWidth(2 * strokePadding);
    paint.setAntiAlias(true);

    paint.setColor(Color.WHITE);

    RectF rect = new RectF(strokePadding, strokePadding, canvas.getWidth() - strokePadding,
        canvas.getHeight() - strokePadding);

    // A full white circle forms the track that the coloured level arc is drawn over.
    canvas.drawArc(rect, 0, 360, false, paint);

    paint.setColor(batteryIconColor);
    // The arc starts at 12 o'clock (-90°) and sweeps clockwise 3.6° per percent, so 50 gives 180°
    // and ends at 6 o'clock, while 100 closes the ring.
    canvas.drawArc(rect, -90, (float) (3.6 * batteryLevelInPercents), false, paint);

    return bitmap;
  }

  /**
   * Sends the standard update broadcast with all ids of this provider; the superclass onReceive
   * routes it to onUpdate.
   */
  public static void sendIntentUpdate(Context context) {
    Intent intent = new Intent(context, HeadsetWidgetProvider.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HeadsetWidgetProvider.class));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    context.sendBroadcast(intent);
  }

}
