/*
 * Small stand-in for the LitePal ORM (not served by any registry), written for this app's calls.
 * Only the entry point the app uses: binding the ORM to the application's database.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.Store;

public final class LitePal {

    private LitePal() {
    }

    /** Binds the ORM to this application's database file; call once from Application.onCreate(). */
    public static void initialize(Context context) {
        Store.init(context);
    }
}
