// Stand-in for Realm's library (io.realm).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
