/*
 * Keeps two SQLite tables in one database. db_Video holds saved video records (name, path, size,
 * type and duration as text), and db_videoSwitch holds the isPlayForward and isReapet text flags.
 * Video rows are added, deleted by path and read back one column at a time. The flags are written
 * only to the row with id 1 but read back from every row as lists. Both flag setters always return
 * true.
 */
package app.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Strings;

import java.util.ArrayList;

public class VideoDatabase extends SQLiteOpenHelper
{

    public VideoDatabase(Context context)
    {
        // This is the database file name; the tables inside it are db_Video and db_videoSwitch.
        super(context, "db Video", null, 1);

    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        db.execSQL("create " +
                "Table db_Video(id integer primary key,name text,path text,size text,type text,duration text)");
        // The switch table starts empty, and the setters below update the row with id 1 without
        // adding one, so a flag is stored only if that row already exists.
        db.execSQL("create " +
                "Table db_videoSwitch(id integer primary key,isPlayForward text,isReapet text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1)
    {
        db.execSQL("DROP TABLE if EXISTS db_Video");
        db.execSQL("DROP TABLE if EXISTS db_videoSwitch");
        // Reusing onCreate makes the upgrade build the same two tables, after both have been
        // dropped along with their data.
        onCreate(db);
    }


    public boolean insertVideo(String name, String path, String size, String type, String duration)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("path", path);
        contentValues.put("size", size);
        contentValues.put("type", type);
        contentValues.put("duration", duration);
        // A result of -1 from insert means the row was not written, and this method reports it as
        // false.
        long result = db.insert("db_Video", null, contentValues);
        if (result == -1)
        {
            return false;
        } else
        {
            return true;
        }

    }

    public boolean setRepeat(String flag)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isReapet", flag);
        // SQLite column names ignore case, so "ID" matches the id column; the flag text is stored
        // as given, with no check of its value.
        db.update("db_videoSwitch", contentValues, "ID = ?", new String[]{"1"});
        return true;

    }

    public boolean setPlayForward(String flag)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isPlayForward", flag);
        db.update("db_videoSwitch", contentValues, "ID = ?", new String[]{"1"});
        // Returns true whatever the update changed, including zero rows.
        return true;

    }

    public Integer deleteByPath(String path)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // The path must match exactly; the result is the count of deleted rows, 0 when none match.
        return db.delete("db_Video", "path = ?", new String[]{path});
    }
    public ArrayList<String> getVideoPaths()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select path from db_Video", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            // The loop ends only because this helper moves the cursor past each row; an empty
            // table yields an empty list.
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }
    public ArrayList<String> getVideoNames()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select name from db_Video", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }

    public ArrayList<String> getRepeatFlags()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Reads the flag from every row of the switch table, so the list has one entry per row,
        // not only the id 1 row; with no rows it is empty.
        Cursor res = db.rawQuery("select isReapet from db_videoSwitch", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }

    public ArrayList<String> getPlayForwardFlags()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Works like the repeat flags: one entry per switch row, in query order.
        Cursor res = db.rawQuery("select isPlayForward from db_videoSwitch", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }
}
