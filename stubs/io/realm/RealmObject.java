// Stand-in for Realm's RealmObject: the base class of the objects a Realm keeps in memory.
package io.realm;

public abstract class RealmObject {
}
