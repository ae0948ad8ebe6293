/*
 * Room database over two tables, device_entity and event_entity. createOpenHelper builds the
 * SQLite helper, and its callback creates the tables. On open it starts invalidation tracking and
 * then runs registered callbacks. It also compares the on-disk columns with the expected ones, and
 * a mismatch fails the open with an Expected/Found report. Each DAO is built lazily, once per
 * database instance, by double-checked locking on a volatile field. clearAllTables empties both
 * tables in one transaction and then checkpoints and vacuums the file.
 */
package com.evtaza.chisw.headsetbattery.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evtaza.chisw.headsetbattery.data.db.dao.DeviceDao;
import com.evtaza.chisw.headsetbattery.data.db.dao.DeviceDao_Impl;
import com.evtaza.chisw.headsetbattery.data.db.dao.EventDao;
import com.evtaza.chisw.headsetbattery.data.db.dao.EventDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeadsetDataBase_Impl extends HeadsetDataBase {
  /**
   * Null until eventDao is first called. volatile lets the unlocked first check in eventDao see a
   * fully built DAO published by another thread.
   */
  private volatile EventDao _eventDao;

  private volatile DeviceDao _deviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper writes the identity hash (MD5 of the two CREATE statements) to room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(HeadsetDataBase.DB_VERSION) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row for a later insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_entity` (`device_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_name` TEXT NOT NULL, `device_address` TEXT NOT NULL)");
        // event_entity.device_id has no foreign key, so SQLite does not check it against
        // device_entity and deleting a device leaves its events in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event_entity` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_type` TEXT NOT NULL, `event_param` TEXT NOT NULL, `time` INTEGER NOT NULL, `extra_options` TEXT NOT NULL, `device_id` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops both tables, then tells each registered callback through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `device_entity`");
        db.execSQL("DROP TABLE IF EXISTS `event_entity`");
        // The field is read once into a local so the null check and the loop see the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The connection is recorded and tracking installed before user onOpen callbacks run, so
        // those callbacks already see an initialised tracker.
        mDatabase = db;
        // Installs the triggers that let Flows from createFlow re-query after writes.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Runs before any migration step on this connection.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // The expected device_entity schema. Each Column gives name, SQL type, not-null flag,
        // primary key position (1 for the key, 0 otherwise) and no default. There are no foreign
        // keys or indices to expect.
        final HashMap<String, TableInfo.Column> _columnsDeviceEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsDeviceEntity.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceEntity.put("device_name", new TableInfo.Column("device_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceEntity.put("device_address", new TableInfo.Column("device_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDeviceEntity = new TableInfo("device_entity", _columnsDeviceEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDeviceEntity = TableInfo.read(db, "device_entity");
        // TableInfo.equals compares the expected table with the one read from the file. On a
        // mismatch the result is invalid and the open fails with both descriptions in the message.
        if (!_infoDeviceEntity.equals(_existingDeviceEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "device_entity(com.evtaza.chisw.headsetbattery.data.db.entity.device.DeviceEntity).\n"
                  + " Expected:\n" + _infoDeviceEntity + "\n"
                  + " Found:\n" + _existingDeviceEntity);
        }
        // event_entity is checked only after device_entity passes, so at most one mismatching
        // table is reported.
        final HashMap<String, TableInfo.Column> _columnsEventEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsEventEntity.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventEntity.put("event_type", new TableInfo.Column("event_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventEntity.put("event_param", new TableInfo.Column("event_param", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventEntity.put("extra_options", new TableInfo.Column("extra_options", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventEntity.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoEventEntity = new TableInfo("event_entity", _columnsEventEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingEventEntity = TableInfo.read(db, "event_entity");
        if (!_infoEventEntity.equals(_existingEventEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "event_entity(com.evtaza.chisw.headsetbattery.data.db.entity.event.EventEntity).\n"
                  + " Expected:\n" + _infoEventEntity + "\n"
                  + " Found:\n" + _existingEventEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f6fa1078301e8e609f7bba67b434ea47");
    // config.name gives the database file name; a null name makes SupportSQLiteOpenHelper open an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. The tracker watches
    // the two named tables, which are the names createFlow subscriptions refer to.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_entity", "event_entity");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `device_entity`");
      _db.execSQL("DELETE FROM `event_entity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // In finally, so this runs even if a delete failed. The checkpoint moves WAL pages into the
      // main file before VACUUM rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller holds an outer transaction,
      // endTransaction leaves it open and VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports; DeviceDao_Impl
    // reports none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventDao.class, EventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public EventDao eventDao() {
    // Double-checked locking. If two threads both see null, only one builds the DAO inside the
    // lock; the other then finds it set and returns the same instance.
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public DeviceDao deviceDao() {
    // Same lazy, locked creation as eventDao, for a separate field.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }
}
