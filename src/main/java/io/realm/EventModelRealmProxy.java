/*
 * Binds EventModel to a Realm table named class_EventModel, with each getter and setter reading or
 * writing one column of the inherited row after checking that the Realm is still valid. The column
 * positions live in static fields that only validateTable fills, so it must run against the open
 * Realm before any accessor is used. initTable creates the six columns when the table is absent.
 * The static factories build managed objects from a JSONObject, a JsonReader stream or an existing
 * EventModel. Equality and hashing follow the Realm path, table name and row index, not field
 * values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.evtaza.chisw.headsetbattery.models.EventModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModelRealmProxy extends EventModel implements RealmObjectProxy {
    /**
     * Same order as the columns initTable adds; validateTable looks up each name here, and the
     * wrapped list rejects changes.
     */
    private static final List<String> FIELD_NAMES;

    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("eventType");
        fieldNames.add("eventParam");
        fieldNames.add("deviceName");
        fieldNames.add("deviceAddress");
        fieldNames.add("time");
        fieldNames.add("extraOptions");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Null until validateTable runs; afterwards it maps each of the six field names to its column
     * index in the current file.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getEventType() {
        // Every accessor checks validity first, so use of a closed Realm or a deleted object fails
        // before the row is touched.
        realm.checkIfValid();
        return row.getString(INDEX_EVENTTYPE);
    }

    @Override
    public void setEventType(String value) {
        realm.checkIfValid();
        row.setString(INDEX_EVENTTYPE, value);
    }

    @Override
    public String getEventParam() {
        realm.checkIfValid();
        return row.getString(INDEX_EVENTPARAM);
    }

    @Override
    public void setEventParam(String value) {
        realm.checkIfValid();
        row.setString(INDEX_EVENTPARAM, value);
    }

    @Override
    public String getDeviceName() {
        realm.checkIfValid();
        return row.getString(INDEX_DEVICENAME);
    }

    @Override
    public void setDeviceName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DEVICENAME, value);
    }

    @Override
    public String getDeviceAddress() {
        realm.checkIfValid();
        return row.getString(INDEX_DEVICEADDRESS);
    }

    @Override
    public void setDeviceAddress(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DEVICEADDRESS, value);
    }

    @Override
    public long getTime() {
        realm.checkIfValid();
        // time is stored in an INTEGER column and comes back as a long without conversion.
        return row.getLong(INDEX_TIME);
    }

    @Override
    public void setTime(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_TIME, value);
    }

    @Override
    public String getExtraOptions() {
        realm.checkIfValid();
        return row.getString(INDEX_EXTRAOPTIONS);
    }

    @Override
    public void setExtraOptions(String value) {
        realm.checkIfValid();
        row.setString(INDEX_EXTRAOPTIONS, value);
    }

    /**
     * Only a file lacking the table gets new columns; an existing table is returned untouched,
     * without checking its columns, which is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_EventModel")) {
            Table table = transaction.getTable("class_EventModel");
            table.addColumn(ColumnType.STRING, "eventType");
            table.addColumn(ColumnType.STRING, "eventParam");
            table.addColumn(ColumnType.STRING, "deviceName");
            table.addColumn(ColumnType.STRING, "deviceAddress");
            table.addColumn(ColumnType.INTEGER, "time");
            table.addColumn(ColumnType.STRING, "extraOptions");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_EventModel");
    }

    /**
     * Throws RealmMigrationNeededException when the file's table does not fit the model, checking
     * in this order: missing table, a column count other than six, a missing field name, then a
     * wrong column type. A table with seven columns therefore fails on the count before any name
     * is looked at.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_EventModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The EventModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_EventModel");
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 to 5 is in range because the count was just confirmed to be 6.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex gives -1 for a name the table does not have.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type EventModel");
            }
            columnIndices.put(fieldName, index);
        }
        // These statics are shared by every proxy instance and are set before the type checks
        // below run, so a later type failure still leaves them updated.
        INDEX_EVENTTYPE = table.getColumnIndex("eventType");
        INDEX_EVENTPARAM = table.getColumnIndex("eventParam");
        INDEX_DEVICENAME = table.getColumnIndex("deviceName");
        INDEX_DEVICEADDRESS = table.getColumnIndex("deviceAddress");
        INDEX_TIME = table.getColumnIndex("time");
        INDEX_EXTRAOPTIONS = table.getColumnIndex("extraOptions");

        // Each field must then have a column of the expected type: INTEGER for time and STRING for
        // the other five, so a time column stored as STRING fails at its check.
        if (!columnTypes.containsKey("eventType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eventType'");
        }
        if (columnTypes.get("eventType") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'eventType'");
        }
        if (!columnTypes.containsKey("eventParam")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eventParam'");
        }
        if (columnTypes.get("eventParam") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'eventParam'");
        }
        if (!columnTypes.containsKey("deviceName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'deviceName'");
        }
        if (columnTypes.get("deviceName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'deviceName'");
        }
        if (!columnTypes.containsKey("deviceAddress")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'deviceAddress'");
        }
        if (columnTypes.get("deviceAddress") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'deviceAddress'");
        }
        if (!columnTypes.containsKey("time")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'time'");
        }
        if (columnTypes.get("time") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'time'");
        }
        if (!columnTypes.containsKey("extraOptions")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'extraOptions'");
        }
        if (columnTypes.get("extraOptions") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'extraOptions'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the shared map itself, which is null until validateTable has run.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    public static EventModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // The row is created before any key is read, so keys absent from the JSON leave the row's
        // defaults, and a time value that getLong cannot turn into a number throws JSONException
        // after the row already exists.
        EventModel obj = realm.createObject(EventModel.class);
        // Missing and null keys are both skipped
        if (!json.isNull("eventType")) {
            obj.setEventType(json.getString("eventType"));
        }
        if (!json.isNull("eventParam")) {
            obj.setEventParam(json.getString("eventParam"));
        }
        if (!json.isNull("deviceName")) {
            obj.setDeviceName(json.getString("deviceName"));
        }
        if (!json.isNull("deviceAddress")) {
            obj.setDeviceAddress(json.getString("deviceAddress"));
        }
        if (!json.isNull("time")) {
            obj.setTime(json.getLong("time"));
        }
        if (!json.isNull("extraOptions")) {
            obj.setExtraOptions(json.getString("extraOptions"));
        }
        return obj;
    }

    /**
     * Consumes exactly one JSON object from beginObject to endObject; keys may come in any order,
     * and a repeated key overwrites the value set earlier.
     */
    public static EventModel createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        EventModel obj = realm.createObject(EventModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Peeking before reading lets a null value fall through to skipValue instead of
            // reaching nextString or nextLong, which would throw on a null token.
            if (name.equals("eventType") && reader.peek() != JsonToken.NULL) {
                obj.setEventType(reader.nextString());
            } else if (name.equals("eventParam") && reader.peek() != JsonToken.NULL) {
                obj.setEventParam(reader.nextString());
            } else if (name.equals("deviceName") && reader.peek() != JsonToken.NULL) {
                obj.setDeviceName(reader.nextString());
            } else if (name.equals("deviceAddress") && reader.peek() != JsonToken.NULL) {
                obj.setDeviceAddress(reader.nextString());
            } else if (name.equals("time") && reader.peek() != JsonToken.NULL) {
                // nextLong accepts a JSON number or a numeric string; anything else throws.
                obj.setTime(reader.nextLong());
            } else if (name.equals("extraOptions") && reader.peek() != JsonToken.NULL) {
                obj.setExtraOptions(reader.nextString());
            } else {
                // Unknown names and null values are skipped
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm at the same path is returned as it is; an unmanaged
     * object, or one from another Realm file, is copied into a new row.
     */
    public static EventModel copyOrUpdate(Realm realm, EventModel object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static EventModel copy(Realm realm, EventModel newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        EventModel realmObject = realm.createObject(EventModel.class);
        // The new proxy is registered in the cache before its fields are set, keyed by the source
        // object.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null strings are stored as the empty string, so right after a copy none of the five
        // string getters reads back null; time is copied as is.
        realmObject.setEventType(newObject.getEventType() != null ? newObject.getEventType() : "");
        realmObject.setEventParam(newObject.getEventParam() != null ? newObject.getEventParam() : "");
        realmObject.setDeviceName(newObject.getDeviceName() != null ? newObject.getDeviceName() : "");
        realmObject.setDeviceAddress(newObject.getDeviceAddress() != null ? newObject.getDeviceAddress() : "");
        realmObject.setTime(newObject.getTime());
        realmObject.setExtraOptions(newObject.getExtraOptions() != null ? newObject.getExtraOptions() : "");
        return realmObject;
    }

    /**
     * Overwrites every field of an existing managed object from newObject, with the same
     * null-to-empty-string rule as copy.
     */
    static EventModel update(Realm realm, EventModel realmObject, EventModel newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setEventType(newObject.getEventType() != null ? newObject.getEventType() : "");
        realmObject.setEventParam(newObject.getEventParam() != null ? newObject.getEventParam() : "");
        realmObject.setDeviceName(newObject.getDeviceName() != null ? newObject.getDeviceName() : "");
        realmObject.setDeviceAddress(newObject.getDeviceAddress() != null ? newObject.getDeviceAddress() : "");
        realmObject.setTime(newObject.getTime());
        realmObject.setExtraOptions(newObject.getExtraOptions() != null ? newObject.getExtraOptions() : "");
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object reports itself rather than reading a deleted row; otherwise the output
        // looks like EventModel = [{eventType:a},...,{time:42},{extraOptions:null}], where a null
        // field prints as null.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("EventModel = [");
        stringBuilder.append("{eventType:");
        stringBuilder.append(getEventType() != null ? getEventType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventParam:");
        stringBuilder.append(getEventParam() != null ? getEventParam() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deviceName:");
        stringBuilder.append(getDeviceName() != null ? getDeviceName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deviceAddress:");
        stringBuilder.append(getDeviceAddress() != null ? getDeviceAddress() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{time:");
        stringBuilder.append(getTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{extraOptions:");
        stringBuilder.append(getExtraOptions() != null ? getExtraOptions() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hash depends only on where the row lives, so two proxies fetched separately for the same
        // row hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded into an int by XORing its high and low halves, then
        // combined with the path and table name using the 17 and 31 multipliers.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a plain EventModel never equals a proxy, even when every field
        // matches.
        if (o == null || getClass() != o.getClass()) return false;

        EventModelRealmProxy aEventModel = (EventModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aEventModel.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aEventModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal only when they point at the same row index in the same table of
        // the same file.
        if (row.getIndex() != aEventModel.row.getIndex()) return false;

        return true;
    }

    /**
     * Column positions filled by validateTable; as static longs they start at 0, so accessors are
     * only meaningful after validation has run.
     */
    private static long INDEX_EVENTTYPE;
    private static long INDEX_EVENTPARAM;
    private static long INDEX_DEVICENAME;
    private static long INDEX_DEVICEADDRESS;
    private static long INDEX_TIME;
    private static long INDEX_EXTRAOPTIONS;

    public static String getTableName() {
        // The same name that initTable and validateTable use: the model's class name with a class_
        // prefix.
        return "class_EventModel";
    }
}
