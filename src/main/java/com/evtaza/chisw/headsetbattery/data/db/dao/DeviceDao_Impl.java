/*
 * DAO for device_entity. save inserts a device and returns its row id, delete removes a device by
 * id, and findDeviceByNameAndAddress returns the id of a matching row. Two Flows re-query whenever
 * device_entity changes. The suspend methods run their Callables through CoroutinesRoom.execute
 * with the caller's Continuation. One-shot queries release their pooled statement after use, and
 * the Flow queries release it when their Callable is finalized. Rows become DeviceEntity objects
 * by column position through readDevice.
 */
package com.evtaza.chisw.headsetbattery.data.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class DeviceDao_Impl extends DeviceDao {
  /**
   * The database every statement runs on; both adapters are built once, in the constructor, and
   * reused for each call.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __deletionAdapterOfDeviceEntity;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(__db) {
      // device_id is the only unique column, so OR IGNORE skips a row only for a nonzero id
      // already present or a null name or address hitting NOT NULL. Names and addresses may
      // repeat.
      @Override
      public String createQuery() {
        // nullif(?, 0): a device id of 0 lets SQLite assign the row id.
        return "INSERT OR IGNORE INTO `device_entity` (`device_id`,`device_name`,`device_address`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Binds in the column order of the INSERT. An id of 0 is bound as 0 and then turned into
        // NULL by nullif.
        stmt.bindLong(1, value.getDeviceId());
        if (value.getDeviceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceName());
        }
        if (value.getDeviceAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceAddress());
        }
      }
    };
    // Deletes by device_id alone; name and address are not compared, and a missing id deletes
    // nothing without error.
    this.__deletionAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_entity` WHERE `device_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        stmt.bindLong(1, value.getDeviceId());
      }
    };
  }

  @Override
  public Object save(final DeviceEntity deviceEntity, final Continuation<? super Long> continuation) {
    // The second argument true runs the Callable as write work inside a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
          // -1 when the row was ignored.
          final Long _result = __insertionAdapterOfDeviceEntity.insertAndReturnId(deviceEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final DeviceEntity deviceEntity, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows that handle returns is dropped, so an unknown id looks the
          // same as a successful delete.
          __deletionAdapterOfDeviceEntity.handle(deviceEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findDeviceByNameAndAddress(final String name, final String address,
      final Continuation<? super Long> continuation) {
    // LIKE instead of =: matching ignores ASCII case, and % or _ in the arguments act as
    // wildcards, so "Buds_1" also matches "BudsX1". A null argument binds NULL, which matches no
    // row.
    final String _sql = "SELECT device_id FROM device_entity WHERE device_name LIKE ? AND device_address LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    // Lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // null when no device matches.
          final Long _result;
          // Only the first row is read. With duplicate name and address rows there is no ORDER BY,
          // so which id wins is up to SQLite.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getLong(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right away because this statement runs once. The Flow queries below release
          // theirs in finalize instead, since their Callable runs again on every change.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<DeviceEntity>> fetchAllDevices() {
    final String _sql = "SELECT device_id, device_name, device_address FROM device_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow emits when collected and again each time the invalidation tracker reports a write
    // to device_entity, rerunning call with the same statement.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"device_entity"}, new Callable<List<DeviceEntity>>() {
      @Override
      public List<DeviceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty table gives an empty list, never null.
          final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readDevice(_cursor));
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
  public Flow<DeviceEntity> fetchDeviceById(final long deviceId) {
    final String _sql = "SELECT device_id, device_name, device_address FROM device_entity WHERE device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id is bound once when the Flow is built, so a different id needs a new Flow.
    _statement.bindLong(1, deviceId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"device_entity"}, new Callable<DeviceEntity>() {
      @Override
      public DeviceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Emits null when no row has this id, for example after the device is deleted.
          return _cursor.moveToFirst() ? readDevice(_cursor) : null;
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
   * All columns map to long or String, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns in the order of the SELECTs above.
  private static DeviceEntity readDevice(final Cursor _cursor) {
    // device_id is read without a null check because the column is NOT NULL. The two text columns
    // are checked for null.
    final long _tmpDeviceId = _cursor.getLong(0);
    final String _tmpDeviceName = _cursor.isNull(1) ? null : _cursor.getString(1);
    final String _tmpDeviceAddress = _cursor.isNull(2) ? null : _cursor.getString(2);
    return new DeviceEntity(_tmpDeviceId,_tmpDeviceName,_tmpDeviceAddress);
  }
}
