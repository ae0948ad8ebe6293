/*
 * Stores headset events in the event_entity table through Room and reads them back, usually paired
 * with the matching row of device_entity. Writes go through three statement adapters that the
 * constructor builds once, and each write runs inside a transaction on Room's coroutine executor.
 * Most reads follow one pattern: a first cursor pass collects device_id values,
 * fetchDeviceEntities fills them from device_entity in batches under the bind-parameter limit, and
 * a second pass over the rewound cursor builds EventWithDevice objects. Every reader picks columns
 * by position in the fixed select order: id, param, type, time, extra options, device id.
 */
package com.evtaza.chisw.headsetbattery.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity;
import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventEntity;
import com.evtaza.chisw.headsetbattery.data.db.entity.event.EventWithDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class EventDao_Impl extends EventDao {
  /**
   * Shared by every adapter, query, transaction and flow in this class, so all of them act on the
   * same database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventEntity> __insertionAdapterOfEventEntity;

  private final EntityDeletionOrUpdateAdapter<EventEntity> __deletionAdapterOfEventEntity;

  private final EntityDeletionOrUpdateAdapter<EventEntity> __updateAdapterOfEventEntity;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The three adapters are created once here and reused for every save, delete and update call,
    // so their SQL is prepared from the same text each time.
    this.__insertionAdapterOfEventEntity = new EntityInsertionAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity built with id 0 is inserted without
        // an explicit key; for an SQLite integer primary key the database then assigns the next
        // row id. Any other id is inserted as given, and a duplicate id aborts the insert.
        return "INSERT OR ABORT INTO `event_entity` (`event_id`,`event_type`,`event_param`,`time`,`extra_options`,`device_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getEventId());
        // Nullable text fields are bound as SQL NULL when null, because bindString is given only
        // non-null values; the same rule holds for param and extra options.
        if (value.getEventType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventType());
        }
        if (value.getEventParam() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventParam());
        }
        stmt.bindLong(4, value.getTime());
        if (value.getExtraOptions() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtraOptions());
        }
        stmt.bindLong(6, value.getDeviceId());
      }
    };
    this.__deletionAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows match on event_id alone, so only the entity's id matters here and its other fields
        // are ignored.
        return "DELETE FROM `event_entity` WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getEventId());
      }
    };
    this.__updateAdapterOfEventEntity = new EntityDeletionOrUpdateAdapter<EventEntity>(__db) {
      @Override
      public String createQuery() {
        // event_id appears twice: once as a column to set and once in the WHERE clause.
        return "UPDATE OR ABORT `event_entity` SET `event_id` = ?,`event_type` = ?,`event_param` = ?,`time` = ?,`extra_options` = ?,`device_id` = ? WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventEntity value) {
        stmt.bindLong(1, value.getEventId());
        if (value.getEventType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventType());
        }
        if (value.getEventParam() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventParam());
        }
        stmt.bindLong(4, value.getTime());
        if (value.getExtraOptions() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtraOptions());
        }
        stmt.bindLong(6, value.getDeviceId());
        // Parameter 7 repeats the entity's own id for the WHERE clause, so the row with that id is
        // rewritten in place and its key keeps the same value.
        stmt.bindLong(7, value.getEventId());
      }
    };
  }

  @Override
  public Object save(final EventEntity eventEntity, final Continuation<? super Long> continuation) {
    // Passing true tells Room this callable runs inside a transaction, so it is dispatched on the
    // transaction executor rather than the plain query executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert is wrapped in an explicit transaction; endTransaction in finally rolls it
        // back if insertAndReturnId throws before setTransactionSuccessful is reached.
        __db.beginTransaction();
        try {
          // The returned value is the row id SQLite assigned, which matters when the entity was
          // passed with id 0.
          final Long _result = __insertionAdapterOfEventEntity.insertAndReturnId(eventEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final EventEntity eventEntity, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of affected rows that handle returns is dropped, so deleting an id that is
          // not in the table completes without error.
          __deletionAdapterOfEventEntity.handle(eventEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final EventEntity eventEntity, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with delete, an entity whose id matches no row changes nothing and raises no error;
          // only a constraint violation aborts, because of the OR ABORT clause.
          __updateAdapterOfEventEntity.handle(eventEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object fetchLastEvent(final Continuation<? super EventWithDevice> continuation) {
    // Sorting by event_id descending with LIMIT 1 picks the most recently inserted event; on an
    // empty table the cursor has no rows and the method yields null.
    final String _sql = "SELECT event_id, event_param, event_type, time, extra_options, device_id FROM event_entity ORDER BY event_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running SQLite query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EventWithDevice>() {
      @Override
      public EventWithDevice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          // First pass: each row's device_id (column 5) is put in as a key with a null value, so
          // duplicate ids collapse into one key and each device is loaded at most once.
          final LongSparseArray<DeviceEntity> _collectionDevice = new LongSparseArray<DeviceEntity>();
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(5);
            _collectionDevice.put(_tmpKey, null);
          }
          // The cursor is rewound to before the first row because the key-collecting loop left it
          // past the end, and the reading step below walks the rows again.
          _cursor.moveToPosition(-1);
          // After this call each key maps to its DeviceEntity, or stays null when device_entity
          // has no row with that id.
          fetchDeviceEntities(_collectionDevice);
          final EventWithDevice _result;
          // With LIMIT 1 there is at most one row; moveToFirst returns false on an empty result,
          // which leads to a null result rather than an EventWithDevice holding nulls.
          if (_cursor.moveToFirst()) {
            final EventEntity _tmpEvent;
            // The event half is set to null only when all six selected columns are NULL; any row
            // with at least one value builds a full EventEntity.
            if (! (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5))) {
              final long _tmpEventId;
              _tmpEventId = _cursor.getLong(0);
              // Column 1 holds event_param and column 2 holds event_type, while the EventEntity
              // constructor takes type before param, so the two are read into named locals and
              // passed in constructor order.
              final String _tmpEventParam;
              if (_cursor.isNull(1)) {
                _tmpEventParam = null;
              } else {
                _tmpEventParam = _cursor.getString(1);
              }
              final String _tmpEventType;
              if (_cursor.isNull(2)) {
                _tmpEventType = null;
              } else {
                _tmpEventType = _cursor.getString(2);
              }
              final long _tmpTime;
              _tmpTime = _cursor.getLong(3);
              final String _tmpExtraOptions;
              if (_cursor.isNull(4)) {
                _tmpExtraOptions = null;
              } else {
                _tmpExtraOptions = _cursor.getString(4);
              }
              final long _tmpDeviceId;
              _tmpDeviceId = _cursor.getLong(5);
              _tmpEvent = new EventEntity(_tmpEventId,_tmpEventType,_tmpEventParam,_tmpTime,_tmpExtraOptions,_tmpDeviceId);
            } else {
              _tmpEvent = null;
            }
            final DeviceEntity _tmpDevice;
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(5);
            // A device id with no matching device row gives a null device, and the event is still
            // returned.
            _tmpDevice = _collectionDevice.get(_tmpKey_1);
            _result = new EventWithDevice(_tmpEvent,_tmpDevice);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled statement handed back on every path, including a
          // thrown exception, since the statement is used for this single run only.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object fetchListAllEventsWithDevice(final Continuation<? super List<EventWithDevice>> continuation) {
    // Only rows whose type is the literal CONNECT are returned, newest id first; an empty table or
    // no CONNECT rows gives an empty list, never null.
    final String _sql = "SELECT event_id, event_param, event_type, time, extra_options, device_id FROM event_entity WHERE event_type = \"CONNECT\" ORDER BY event_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EventWithDevice>>() {
      @Override
      public List<EventWithDevice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final LongSparseArray<DeviceEntity> _collectionDevice = new LongSparseArray<DeviceEntity>();
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(5);
            _collectionDevice.put(_tmpKey, null);
          }
          _cursor.moveToPosition(-1);
          fetchDeviceEntities(_collectionDevice);
          // The list is sized to the row count up front, and the second pass below adds exactly
          // one item per row.
          final List<EventWithDevice> _result = new ArrayList<EventWithDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EventEntity _tmpEvent;
            if (! (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5))) {
              final long _tmpEventId;
              _tmpEventId = _cursor.getLong(0);
              final String _tmpEventParam;
              if (_cursor.isNull(1)) {
                _tmpEventParam = null;
              } else {
                _tmpEventParam = _cursor.getString(1);
              }
              final String _tmpEventType;
              if (_cursor.isNull(2)) {
                _tmpEventType = null;
              } else {
                _tmpEventType = _cursor.getString(2);
              }
              final long _tmpTime;
              _tmpTime = _cursor.getLong(3);
              final String _tmpExtraOptions;
              if (_cursor.isNull(4)) {
                _tmpExtraOptions = null;
              } else {
                _tmpExtraOptions = _cursor.getString(4);
              }
              final long _tmpDeviceId;
              _tmpDeviceId = _cursor.getLong(5);
              _tmpEvent = new EventEntity(_tmpEventId,_tmpEventType,_tmpEventParam,_tmpTime,_tmpExtraOptions,_tmpDeviceId);
            } else {
              _tmpEvent = null;
            }
            final DeviceEntity _tmpDevice;
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(5);
            // Several events can share one device id, and each of them gets the same DeviceEntity
            // instance from the map.
            _tmpDevice = _collectionDevice.get(_tmpKey_1);
            final EventWithDevice _item = new EventWithDevice(_tmpEvent,_tmpDevice);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object fetchLastBatteryEvent(final Continuation<? super EventWithDevice> continuation) {
    // Among BATTERY rows this takes the one with the smallest time value, because the sort is
    // ascending; for example, with times 50 and 20 the row with time 20 is returned. No BATTERY
    // rows gives null.
    final String _sql = "SELECT event_id, event_param, event_type, time, extra_options, device_id FROM event_entity WHERE event_type = \"BATTERY\" ORDER BY time ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EventWithDevice>() {
      @Override
      public EventWithDevice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final LongSparseArray<DeviceEntity> _collectionDevice = new LongSparseArray<DeviceEntity>();
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(5);
            _collectionDevice.put(_tmpKey, null);
          }
          _cursor.moveToPosition(-1);
          fetchDeviceEntities(_collectionDevice);
          final EventWithDevice _result;
          if (_cursor.moveToFirst()) {
            final EventEntity _tmpEvent;
            if (! (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5))) {
              final long _tmpEventId;
              _tmpEventId = _cursor.getLong(0);
              final String _tmpEventParam;
              if (_cursor.isNull(1)) {
                _tmpEventParam = null;
              } else {
                _tmpEventParam = _cursor.getString(1);
              }
              final String _tmpEventType;
              if (_cursor.isNull(2)) {
                _tmpEventType = null;
              } else {
                _tmpEventType = _cursor.getString(2);
              }
              final long _tmpTime;
              _tmpTime = _cursor.getLong(3);
              final String _tmpExtraOptions;
              if (_cursor.isNull(4)) {
                _tmpExtraOptions = null;
              } else {
                _tmpExtraOptions = _cursor.getString(4);
              }
              final long _tmpDeviceId;
              _tmpDeviceId = _cursor.getLong(5);
              _tmpEvent = new EventEntity(_tmpEventId,_tmpEventType,_tmpEventParam,_tmpTime,_tmpExtraOptions,_tmpDeviceId);
            } else {
              _tmpEvent = null;
            }
            final DeviceEntity _tmpDevice;
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(5);
            _tmpDevice = _collectionDevice.get(_tmpKey_1);
            _result = new EventWithDevice(_tmpEvent,_tmpDevice);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object fetchEventByEventTypeAndEventParam(final String eventType, final String eventParam,
      final Continuation<? super EventWithDevice> continuation) {
    // Both filters use equality, and in SQL a comparison with NULL is never true, so passing a
    // null type or param matches no row and the result is null.
    final String _sql = "SELECT event_id, event_param, event_type, time, extra_options, device_id FROM event_entity WHERE event_type = ? AND event_param = ? ORDER BY event_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments are bound before the callable is scheduled, so the statement is complete by the
    // time the query runs.
    int _argIndex = 1;
    if (eventType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventType);
    }
    _argIndex = 2;
    if (eventParam == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventParam);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EventWithDevice>() {
      @Override
      public EventWithDevice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final LongSparseArray<DeviceEntity> _collectionDevice = new LongSparseArray<DeviceEntity>();
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(5);
            _collectionDevice.put(_tmpKey, null);
          }
          _cursor.moveToPosition(-1);
          fetchDeviceEntities(_collectionDevice);
          final EventWithDevice _result;
          if (_cursor.moveToFirst()) {
            final EventEntity _tmpEvent;
            if (! (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5))) {
              final long _tmpEventId;
              _tmpEventId = _cursor.getLong(0);
              final String _tmpEventParam;
              if (_cursor.isNull(1)) {
                _tmpEventParam = null;
              } else {
                _tmpEventParam = _cursor.getString(1);
              }
              final String _tmpEventType;
              if (_cursor.isNull(2)) {
                _tmpEventType = null;
              } else {
                _tmpEventType = _cursor.getString(2);
              }
              final long _tmpTime;
              _tmpTime = _cursor.getLong(3);
              final String _tmpExtraOptions;
              if (_cursor.isNull(4)) {
                _tmpExtraOptions = null;
              } else {
                _tmpExtraOptions = _cursor.getString(4);
              }
              final long _tmpDeviceId;
              _tmpDeviceId = _cursor.getLong(5);
              _tmpEvent = new EventEntity(_tmpEventId,_tmpEventType,_tmpEventParam,_tmpTime,_tmpExtraOptions,_tmpDeviceId);
            } else {
              _tmpEvent = null;
            }
            final DeviceEntity _tmpDevice;
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(5);
            _tmpDevice = _collectionDevice.get(_tmpKey_1);
            _result = new EventWithDevice(_tmpEvent,_tmpDevice);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<EventEntity>> fetchAllEvents() {
    // Same SQL as the CONNECT list query, but rows are emitted as plain entities with no device
    // lookup.
    final String _sql = "SELECT event_id, event_param, event_type, time, extra_options, device_id FROM event_entity WHERE event_type = \"CONNECT\" ORDER BY event_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs this callable each time event_entity is invalidated, so every emission is a
    // fresh list; changes to device_entity alone do not trigger it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"event_entity"}, new Callable<List<EventEntity>>() {
      @Override
      public List<EventEntity> call() throws Exception {
        // A single cursor pass is enough here because there is no relation to resolve, so no
        // rewind is needed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<EventEntity> _result = new ArrayList<EventEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Unlike the joined readers, there is no all-NULL check here: every row becomes an
            // EventEntity.
            final EventEntity _item;
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(0);
            final String _tmpEventParam;
            if (_cursor.isNull(1)) {
              _tmpEventParam = null;
            } else {
              _tmpEventParam = _cursor.getString(1);
            }
            final String _tmpEventType;
            if (_cursor.isNull(2)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(2);
            }
            final long _tmpTime;
            _tmpTime = _cursor.getLong(3);
            final String _tmpExtraOptions;
            if (_cursor.isNull(4)) {
              _tmpExtraOptions = null;
            } else {
              _tmpExtraOptions = _cursor.getString(4);
            }
            final long _tmpDeviceId;
            _tmpDeviceId = _cursor.getLong(5);
            _item = new EventEntity(_tmpEventId,_tmpEventType,_tmpEventParam,_tmpTime,_tmpExtraOptions,_tmpDeviceId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<EventWithDevice>> fetchAllEventsWithDevice() {
    final String _sql = "SELECT event_id, event_param, event_type, time, extra_options, device_id FROM event_entity WHERE event_type = \"CONNECT\" ORDER BY event_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are observed, so changing a device row also re-emits the list with updated
    // DeviceEntity values, not only changing an event.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"device_entity","event_entity"}, new Callable<List<EventWithDevice>>() {
      @Override
      public List<EventWithDevice> call() throws Exception {
        // Each emission repeats the whole two-pass relation load, including a fresh
        // fetchDeviceEntities query, so the device data never goes stale relative to its table.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final LongSparseArray<DeviceEntity> _collectionDevice = new LongSparseArray<DeviceEntity>();
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(5);
            _collectionDevice.put(_tmpKey, null);
          }
          _cursor.moveToPosition(-1);
          fetchDeviceEntities(_collectionDevice);
          final List<EventWithDevice> _result = new ArrayList<EventWithDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EventEntity _tmpEvent;
            if (! (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5))) {
              final long _tmpEventId;
              _tmpEventId = _cursor.getLong(0);
              final String _tmpEventParam;
              if (_cursor.isNull(1)) {
                _tmpEventParam = null;
              } else {
                _tmpEventParam = _cursor.getString(1);
              }
              final String _tmpEventType;
              if (_cursor.isNull(2)) {
                _tmpEventType = null;
              } else {
                _tmpEventType = _cursor.getString(2);
              }
              final long _tmpTime;
              _tmpTime = _cursor.getLong(3);
              final String _tmpExtraOptions;
              if (_cursor.isNull(4)) {
                _tmpExtraOptions = null;
              } else {
                _tmpExtraOptions = _cursor.getString(4);
              }
              final long _tmpDeviceId;
              _tmpDeviceId = _cursor.getLong(5);
              _tmpEvent = new EventEntity(_tmpEventId,_tmpEventType,_tmpEventParam,_tmpTime,_tmpExtraOptions,_tmpDeviceId);
            } else {
              _tmpEvent = null;
            }
            final DeviceEntity _tmpDevice;
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(5);
            _tmpDevice = _collectionDevice.get(_tmpKey_1);
            final EventWithDevice _item = new EventWithDevice(_tmpEvent,_tmpDevice);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * An empty list means no type converters are needed; every column maps straight to a long or a
   * String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills the given map in place: each key is a device id, and its value becomes the DeviceEntity
   * with that id. Keys with no device row keep a null value, and the caller relies on the map's
   * key set being unchanged.
   */
  private void fetchDeviceEntities(final LongSparseArray<DeviceEntity> _map) {
    // An empty key set would produce an IN clause with no placeholders, so the method returns
    // before building any SQL.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite limits bind parameters per statement, so large key sets are loaded in chunks
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Keys are copied in order into batches of at most the limit, and each batch goes through
      // this same method, where it takes the direct path below. For example, if the limit were
      // 999, 2003 keys would run as batches of 999, 999 and 5.
      LongSparseArray<DeviceEntity> _tmpInnerMap = new LongSparseArray<DeviceEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchDeviceEntities(_tmpInnerMap);
          // putAll copies the loaded devices back over the null values the outer map holds for
          // those keys.
          _map.putAll(_tmpInnerMap);
          // A new inner map is started rather than reusing the old one, so the next batch queries
          // only its own keys.
          _tmpInnerMap = new LongSparseArray<DeviceEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // This handles the last partial batch; when the key count is an exact multiple of the limit
      // it is empty and skipped.
      if (_tmpIndex > 0) {
        fetchDeviceEntities(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `device_id`,`device_name`,`device_address` FROM `device_entity` WHERE `device_id` IN (");
    final int _inputSize = _map.size();
    // One placeholder is added per key, so three keys give IN (?,?,?), and the argument count
    // below matches it.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order starting at index 1, which is SQLite's first parameter position.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "device_id");
      // If the result has no device_id column, no keys can be matched, so the map is left with all
      // values null.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions follow the column order in the SELECT text above.
      final int _cursorIndexOfDeviceId = 0;
      final int _cursorIndexOfDeviceName = 1;
      final int _cursorIndexOfDeviceAddress = 2;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only ids that were requested are filled; this lookup uses the key column found by name,
        // while the entity's own id is read by position.
        if (_map.containsKey(_tmpKey)) {
          final DeviceEntity _item_1;
          final long _tmpDeviceId;
          _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
          final String _tmpDeviceName;
          if (_cursor.isNull(_cursorIndexOfDeviceName)) {
            _tmpDeviceName = null;
          } else {
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
          }
          final String _tmpDeviceAddress;
          if (_cursor.isNull(_cursorIndexOfDeviceAddress)) {
            _tmpDeviceAddress = null;
          } else {
            _tmpDeviceAddress = _cursor.getString(_cursorIndexOfDeviceAddress);
          }
          _item_1 = new DeviceEntity(_tmpDeviceId,_tmpDeviceName,_tmpDeviceAddress);
          // This replaces the null placeholder for this id, and the change is visible to the
          // caller that owns the map.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Unlike the callers' statements, this per-call statement is not released here; only the
      // cursor is closed.
      _cursor.close();
    }
  }
}
