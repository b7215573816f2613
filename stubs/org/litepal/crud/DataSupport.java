// A small working replacement for LitePal's DataSupport: LitePalSupport's save(), and order(...) to read
// the stored rows of a class back (see ClusterQuery).
package org.litepal.crud;

/**
 * LitePal's DataSupport also has findAll, where, count and more.
 */
public class DataSupport extends LitePalSupport {

    /** @param column an SQL ORDER BY, such as "unLockTime desc" */
    public static ClusterQuery order(String column) {
        return new ClusterQuery(column);
    }
}
