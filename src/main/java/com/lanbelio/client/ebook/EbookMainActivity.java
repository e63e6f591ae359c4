/*
 * Lists the current user's ebook downloads, one text row per book, and shows the empty view when
 * there are none. The rows are read once in onCreate on the calling thread, so the list does not
 * refresh while the screen stays open.
 */
package com.lanbelio.client.ebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanbelio.client.R;
import com.lanbelio.client.ebook.ebookdownloader.db.AliyunOssDBHelper;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's ebook downloads, read from the download table; an empty table says so.
 */
public class EbookMainActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, EbookMainActivity.class));
    }

    @Override
    protected int provideLayout() {
        return R.layout.ebook_activity_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, "电子书", null, null);
        List<String> books = new ArrayList<>();
        AliyunOssDBHelper helper = new AliyunOssDBHelper();
        // Only rows whose userid equals GlobalConstants.userid are read, and this column order
        // fixes the cursor indexes 0 to 3 used below.
        Cursor cursor = helper.getDBInstance().query(AliyunOssDBHelper.TABLE_DOWNLOAD_NAME,
                new String[]{"bookid", "path", "state", "progress"}, "userid = ?",
                new String[]{String.valueOf(GlobalConstants.userid)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // The shown name is the text after the last '/' of the path, e.g.
                // "/sdcard/books/a.epub" gives "a.epub". A path without '/' is kept whole, since
                // lastIndexOf gives -1 and the substring starts at 0. A null path falls back to
                // the bookid.
                String name = path == null ? cursor.getString(0) : path.substring(path.lastIndexOf('/') + 1);
                int state = cursor.getInt(2);
                // State 1 gets the "已下载" label. Any other state shows the progress column, e.g.
                // progress 40 gives "  下载中 40%".
                books.add(name + (state == 1 ? "  已下载" : "  下载中 " + cursor.getInt(3) + "%"));
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, books));
        findViewById(R.id.empty).setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
