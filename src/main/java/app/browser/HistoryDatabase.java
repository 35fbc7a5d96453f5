/*
 * Records visited pages in a SQLite history table, storing url, date and title as text. It reads
 * the url and title columns and can clear every row. The two read methods run separate queries
 * with no ordering. Their lists line up by index only as far as both queries return rows in the
 * same order.
 */
package app.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Strings;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper
{

    public HistoryDatabase(Context context)
    {
        super(context, "Database history", null, 1);

    }

    /**
     * Runs once, when the database file is first created.
     */
    public void onCreate(SQLiteDatabase db)
    {

        db.execSQL("create " +
                "Table history(id Integer primary key,url TEXT,date TEXT,title TEXT)");
    }


    public void onUpgrade(SQLiteDatabase db, int i, int i1)
    {
        // Any schema version bump loses all stored history.
        db.execSQL("DROP TABLE if EXISTS history");
        db.execSQL("create " +
                "Table history(id Integer primary key,url TEXT,date TEXT,title TEXT)");
    }


    public Integer clearHistory()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // All ids are collected, then rows are deleted one at a time; on an empty table the loop
        // does not run.
        Cursor res = this.getReadableDatabase().rawQuery("select id from history", null);
        res.moveToFirst();


        while (!res.isAfterLast())
        {

            db.delete("history", "id = ?", new String[]{
                    res.getString(0)
            });
            res.moveToNext();
        }
        res.close();
        // Always returns null.
        return null;
    }

    public ArrayList getHistoryUrls()
    {
        ArrayList array_list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select url from history", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            // The cursor advances only inside this helper, and the loop relies on that to end.
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }

    public ArrayList getHistoryTitles()
    {
        ArrayList array_list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select title from history", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }
}
