/*
 * Adds a string column named extraOptions to the EventModel table and returns the next schema
 * version number.
 */
package com.evtaza.chisw.headsetbattery.restore;

import com.evtaza.chisw.headsetbattery.models.EventModel;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;

public class Migration implements RealmMigration {
    @Override
    public long execute(Realm realm, long version) {
        realm.getTable(EventModel.class).addColumn(ColumnType.STRING, "extraOptions");
        return version + 1L;
    }
}
