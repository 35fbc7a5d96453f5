/*
 * Stores downloaded-file records in a local SQLite table and reads them back; name, path, size,
 * type and duration are all kept as text. Each write method opens the writable database and each
 * read method opens the readable one, so callers hold no connection. Rows are added with
 * insertDownload, removed by exact path with deleteByPath, and listed one column at a time with
 * getPaths and getNames. Each list keeps the order in which its query returns rows.
 */
package app.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Strings;

import java.util.ArrayList;

public class DownloadDatabase extends SQLiteOpenHelper
{
    /**
     * The same string names both the database file and its single table, so insert and delete also
     * use it as the table name.
     */
    public static final String DB_NAME = "db_Download";


    public DownloadDatabase(Context context)
    {
        // Schema version 1; raising this number makes onUpgrade run on existing installs.
        super(context, DB_NAME, null, 1);

    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        db.execSQL("create " +
                "Table db_Download(id integer primary key,name text,path text,size text,type text,duration text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1)
    {
        // Upgrading throws away every stored row before the table is rebuilt.
        db.execSQL("DROP TABLE if EXISTS db_Download");
        db.execSQL("create " +
                "Table db_Download(id integer primary key,name text,path text,size text,type text,duration text)");
    }


    public boolean insertDownload(String name, String path, String size, String type, String duration)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("path", path);
        contentValues.put("size", size);
        contentValues.put("type", type);
        contentValues.put("duration", duration);
        // insert returns the new row id, or -1 when the row could not be written.
        long result = db.insert(DB_NAME, null, contentValues);
        if (result == -1)
        {
            return false;
        } else
        {
            return true;
        }

    }

    public Integer deleteByPath(String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns how many rows matched: 0 if no row has exactly this path, and more than one if
        // the path was stored twice.
        return db.delete(DB_NAME, "path = ?", new String[]{path});
    }

    public ArrayList<String> getPaths()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select path from db_Download", null);
        // On an empty result isAfterLast is already true here, so the loop is skipped and an empty
        // list is returned.
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            // Nothing else in the loop moves the cursor, so the loop ends only once this helper
            // has moved it past the last row.
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }
    public ArrayList<String> getNames()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select name from db_Download", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);

        }
        res.close();
        return array_list;
    }
}
