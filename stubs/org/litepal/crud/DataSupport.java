/*
 * Small stand-in for the LitePal ORM (not served by any registry), written for this app's calls.
 * Base class of the app's entities. Conditions are LitePal style: the first string is an SQL
 * selection with '?' placeholders, the following strings are its bound arguments, e.g.
 * where("xqmeteritem_id = ? and gone = ?", "3", "1").
 */
package org.litepal.crud;

import android.content.ContentValues;

import java.util.Collection;
import java.util.List;

public abstract class DataSupport {

    /** Row id of this object once saved or loaded (0 = not saved). Transient: Gson must not see it. */
    transient long baseObjId;

    /**
     * Inserts this object (or rewrites its row if it is already saved), then links the saved
     * objects held in its List&lt;Entity&gt; fields to it through their &lt;thistable&gt;_id column.
     * Returns false if the database refused the write.
     */
    public boolean save() {
        return Store.save(this);
    }

    /**
     * Writes the fields that differ from a freshly constructed instance (LitePal semantics: fields
     * left at their default value are not written) into the row with the given id, and links the
     * saved objects of its List&lt;Entity&gt; fields to that row. Returns the number of rows changed.
     */
    public int update(long id) {
        return Store.update(this, id);
    }

    /** True once this object was saved or was loaded from the database. */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** All rows of the table, or only those with the given ids, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return Store.findAll(modelClass, ids);
    }

    /** The row with the smallest id, or null if the table is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = Store.query(modelClass, null, "id ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row with the largest id, or null if the table is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = Store.query(modelClass, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes one row, and the rows of other tables whose foreign key points at it. */
    public static int delete(Class<?> modelClass, long id) {
        return Store.delete(modelClass, "id = ?", String.valueOf(id));
    }

    /** Deletes matching rows (all rows without conditions), and the rows pointing at them. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.delete(modelClass, conditions);
    }

    /** Writes the given column values into the matching rows; returns the number changed. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Store.updateAll(modelClass, values, conditions);
    }

    /** Saves every object of the collection in one transaction (a null collection is a no-op). */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        Store.saveAll(collection);
    }
}
