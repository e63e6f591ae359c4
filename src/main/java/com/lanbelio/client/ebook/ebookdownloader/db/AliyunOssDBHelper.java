/*
 * Opens and versions the SQLite database that holds ebook download records. onCreate builds the
 * download table in its current shape. onUpgrade walks each version above the stored one and
 * applies the matching Migration from a static map, so a database created at version 1 gains the
 * pwd and bookid columns when opened at version 2. getDBInstance opens the writable database once
 * and reuses it.
 */
package com.lanbelio.client.ebook.ebookdownloader.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanbelio.client.MainApplication;
import com.lanbelio.client.ebook.ebookdownloader.db.migrate.Migration;

import java.util.HashMap;
import java.util.Set;

public class AliyunOssDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "aliyun_oss.db";

    public static final String TABLE_DOWNLOAD_NAME = "table_ebook_download";

    /**
     * Raising this needs a matching entry in DOWNLOAD_MIGRATIONS and the same columns in onCreate,
     * since a fresh install runs onCreate only and never the migrations.
     */
    public static final int DB_VERSION = 2;

    private SQLiteDatabase db;

    private static HashMap<Integer, Migration> DOWNLOAD_MIGRATIONS = new HashMap<>();

    static {
        DOWNLOAD_MIGRATIONS.put(2, new DownloadV2Migration());
    }

    public AliyunOssDBHelper() {
        super(MainApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    public SQLiteDatabase getDBInstance() {
        if (db == null) {
            db = getWritableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder table_download = new StringBuilder();
        table_download.append("create table if not exists " + TABLE_DOWNLOAD_NAME + "(");
        table_download.append("_id varchar PRIMARY KEY,");
        table_download.append("userid varchar,");                        //用户ID
        table_download.append("path varchar,");
        table_download.append("url varchar,");
        table_download.append("key varchar,");
        table_download.append("bucket varchar,");
        table_download.append("endpoint varchar,");
        table_download.append("state int,");
        table_download.append("progress int,");
        table_download.append("pwd varchar,");
        table_download.append("bookid varchar,");
        table_download.append("downloadsize varchar");
        table_download.append(")");
        db.execSQL(table_download.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("db","oldVersion " + oldVersion + " newVersion " + newVersion);
        Set<Integer> versionSet = DOWNLOAD_MIGRATIONS.keySet();
        // Versions without an entry are skipped; for example, oldVersion 1 and newVersion 2 run
        // only the version 2 migration.
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            if (versionSet.contains(v)) {
                DOWNLOAD_MIGRATIONS.get(v).migrate(db);
            }
        }
    }

    private static class DownloadV2Migration implements Migration {
        @Override
        public void migrate(SQLiteDatabase db) {
            // SQLite rejects adding a column that already exists, so this must run only on
            // databases created before version 2.
            db.execSQL("ALTER TABLE " + TABLE_DOWNLOAD_NAME + " ADD COLUMN pwd varchar");
            db.execSQL("ALTER TABLE " + TABLE_DOWNLOAD_NAME + " ADD COLUMN bookid varchar");
        }
    }

}
