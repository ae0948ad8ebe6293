/*
 * Runs App's DeviceEventRepository against the Room database and calls its suspend functions from
 * Java: each lambda receives a continuation and passes it as the last argument, and runBlocking
 * waits for the result. The tests pin down how connects and disconnects are stored against a
 * device, how a custom event whose type and param are already stored is skipped, the 52-entry
 * limit of the JSON export, and that the event flow emits again after a save.
 */
package com.evtaza.chisw.headsetbattery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.evtaza.chisw.headsetbattery.Await;
import com.evtaza.chisw.headsetbattery.core.App;
import com.evtaza.chisw.headsetbattery.domain.model.EventDomainModel;
import com.evtaza.chisw.headsetbattery.domain.repository.DeviceEventRepository;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

/** The event store as the app builds it: App's DeviceEventRepository on the Room database. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final DeviceEventRepository repo = app.getDeviceEventRepository();

    /**
     * Blocks the test thread until the suspend call completes and returns its value, with T taken
     * from the call site.
     */
    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block)
            throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private static EventDomainModel event(String name, String address, String type, String param) {
        // The id and the time are passed as 0; the stored connect comes back with a positive time,
        // so the repository sets its own.
        return new EventDomainModel(0L, name, address, type, param, "", 0L);
    }

    @Test
    public void connectAndDisconnectAreStoredWithTheirDevice() throws Exception {
        EventDomainModel headset = event("Headset", "00:11:22:33:44:55", "", "");
        run((s, c) -> repo.saveDeviceDisconnectEvent(headset, c));
        // A disconnect with no earlier connect leaves nothing to fetch.
        assertNull(run((s, c) -> repo.fetchLastEvent(c)));

        run((s, c) -> repo.saveDeviceConnectionEvent(headset, c));
        EventDomainModel connect = run((s, c) -> repo.fetchLastEvent(c));
        assertEquals("Headset", connect.getDeviceName());
        assertEquals("00:11:22:33:44:55", connect.getDeviceAddress());
        // Type and param are both CONNECT even though the model passed in had them empty.
        assertEquals("CONNECT", connect.getEventType());
        assertEquals("CONNECT", connect.getEventParam());
        assertTrue(connect.getTime() > 0);
        // The data lives in a file named headset_data_base.
        assertTrue(app.getDatabasePath("headset_data_base").exists());

        run((s, c) -> repo.saveDeviceDisconnectEvent(headset, c));
        EventDomainModel disconnect = run((s, c) -> repo.fetchLastEvent(c));
        // A disconnect is stored as type CONNECT with param DISCONNECT, and the same address
        // reuses the connect's device id.
        assertEquals("CONNECT", disconnect.getEventType());
        assertEquals("DISCONNECT", disconnect.getEventParam());
        assertEquals(connect.getDeviceId(), disconnect.getDeviceId());

        run((s, c) -> repo.saveDeviceConnectionEvent(event("Headset", "66:77:88:99:AA:BB", "", ""), c));
        EventDomainModel other = run((s, c) -> repo.fetchLastEvent(c));
        // A different address gets its own device id.
        assertNotEquals(connect.getDeviceId(), other.getDeviceId());
        List<EventDomainModel> all = run((s, c) -> repo.fetchListAllEvents(c));
        assertEquals(3, all.size());
        // The three rows are the connect, the disconnect and the second device's connect, so index
        // 1 is the disconnect in either order.
        assertEquals("DISCONNECT", all.get(1).getEventParam());
    }

    @Test
    public void customEventWithStoredTypeAndParamIsSkipped() throws Exception {
        run((s, c) -> repo.saveCustomDeviceEvent(event("Left", "00:00:00:00:00:01", "BATTERY", "50"), c));
        run((s, c) -> repo.saveCustomDeviceEvent(event("Right", "00:00:00:00:00:02", "BATTERY", "50"), c));
        // The same type and param from a second device is skipped, which leaves one row.
        assertEquals(1, storedEvents());

        run((s, c) -> repo.saveCustomDeviceEvent(event("Right", "00:00:00:00:00:02", "BATTERY", "60"), c));
        // A new param, 60, is stored.
        assertEquals(2, storedEvents());
    }

    /**
     * Counts the rows in event_entity directly, bypassing the repository.
     */
    private int storedEvents() {
        try (Cursor c = app.getHeadsetDataBase().getOpenHelper().getReadableDatabase()
                .query("SELECT event_id FROM event_entity")) {
            return c.getCount();
        }
    }

    @Test
    public void jsonExportStopsAtFiftyTwoEntries() throws Exception {
        for (int i = 0; i < 55; i++) {
            run((s, c) -> repo.saveDeviceConnectionEvent(event("Headset", "00:11:22:33:44:55", "", ""), c));
        }
        String export = run((s, c) -> repo.fetchAllEventsInJsonString(c));
        JSONArray json = new JSONArray(export);
        // Of the 55 stored events, 52 are exported; each entry keeps the device under "name" and
        // the event param under "param".
        assertEquals(52, json.length());
        assertEquals("Headset", json.getJSONObject(0).getString("name"));
        assertEquals("CONNECT", json.getJSONObject(0).getString("param"));
    }

    @Test
    public void allEventsFlowEmitsAfterSave() throws Exception {
        // A copy-on-write list is used because the collector adds from an IO thread while the test
        // thread reads.
        List<List<EventDomainModel>> seen = new CopyOnWriteArrayList<>();
        // Collects on GlobalScope with the IO dispatcher; the job is cancelled at the end so the
        // collection does not outlive the test.
        Job job = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (s, c) -> repo.getAllEvents().collect((list, c2) -> {
                    seen.add(list);
                    return Unit.INSTANCE;
                }, c));
        // The first emission comes from the table as it stands, which is empty at this point.
        assertTrue(Await.until(() -> seen.size() == 1, 5000));
        assertTrue(seen.get(0).isEmpty());

        run((s, c) -> repo.saveDeviceConnectionEvent(event("Headset", "00:11:22:33:44:55", "", ""), c));
        // Waits for a later emission that holds the saved event.
        assertTrue(Await.until(() -> seen.get(seen.size() - 1).size() == 1, 5000));
        assertEquals("Headset", seen.get(seen.size() - 1).get(0).getDeviceName());
        job.cancel(null);
    }
}
