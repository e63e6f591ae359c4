package com.lanbelio.client.ebook.ebookdownloader.db.migrate;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step of the ebook download database, run on upgrade to its version.
 */
public interface Migration {
    void migrate(SQLiteDatabase db);
}
