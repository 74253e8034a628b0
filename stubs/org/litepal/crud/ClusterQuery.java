/*
 * Small stand-in for the LitePal ORM (not served by any registry), written for this app's calls.
 * The query built by DataSupport.where(...): the app only finishes it with find() or count().
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** Rows of modelClass's table matching the where() conditions. */
    public <T> List<T> find(Class<T> modelClass) {
        return Store.query(modelClass, conditions, null, null);
    }

    /** Number of rows of modelClass's table matching the where() conditions. */
    public int count(Class<?> modelClass) {
        return Store.count(modelClass, conditions);
    }
}
