package app.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores audio entries plus a db_AudioFlag table holding flag, position and random values.
 */
public class AudioDatabase extends SQLiteOpenHelper {

    public AudioDatabase(Context context) {
        super(context, "db Audio", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create Table db_Audio(id integer primary key,name text,path text,duration text,artist text,size text,type text)");
        // db_AudioFlag gets no row here. setFlag and setRandom update only id 1, so they change
        // nothing and return 0 until that row exists.
        sqLiteDatabase.execSQL("create Table db_AudioFlag(id integer primary key,flag text,posetion text,random text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops both tables, losing all stored audio entries and flags.
        sqLiteDatabase.execSQL("DROP TABLE if EXISTS db_Audio");
        sqLiteDatabase.execSQL("DROP TABLE if EXISTS db_AudioFlag");
        onCreate(sqLiteDatabase);
    }

    /**
     * The artist column is never written here, so it stays null for these rows.
     */
    public boolean insertAudio(String name, String path, String duration,String size,String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("path", path);
        contentValues.put("duration", duration);
        contentValues.put("size", size);
        contentValues.put("type", type);


        // insert returns -1 on failure, which is reported as false.
        long result = db.insert("db_Audio", null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public Integer setFlag(String flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("flag", flag);

        // Returns the number of rows changed: 1 when row id 1 exists, otherwise 0.
        return db.update("db_AudioFlag", contentValues, "id = 1", null);
    }

    public Integer setRandom(String flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("random", flag);

        return db.update("db_AudioFlag", contentValues, "id = 1", null);
    }

    public Integer deleteAudio(String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with exactly this path at once. A result of 0 means nothing matched.
        return db.delete("db_Audio", "path = ?", new String[]{path});
    }

    public ArrayList<String> getNames() {
        ArrayList<String> titles = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no ORDER BY, and getNames and getPaths are separate queries. Pairing their
        // results by index relies on both returning rows in the same order.
        Cursor res = db.rawQuery("select name from db_Audio", null);

        // On an empty table isAfterLast is already true here, so an empty list is returned.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            titles.add(res.getString(0));
            res.moveToNext();
        }
        res.close();

        return titles;
    }

    public ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select path from db_Audio", null);

        res.moveToFirst();

        while (res.isAfterLast() == false) {
            paths.add(res.getString(0));
            res.moveToNext();
        }
        res.close();

        return paths;
    }


    public ArrayList<String> getFlags() {
        ArrayList<String> flags = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // One entry per db_AudioFlag row, so the list is empty until a row is inserted.
        Cursor res = db.rawQuery("select flag from db_AudioFlag", null);

        res.moveToFirst();

        while (res.isAfterLast() == false) {
            flags.add(res.getString(0));
            res.moveToNext();
        }
        res.close();

        return flags;
    }


    public ArrayList<String> getRandoms() {
        ArrayList<String> randoms = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select random from db_AudioFlag", null);

        res.moveToFirst();

        while (res.isAfterLast() == false) {
            randoms.add(res.getString(0));
            res.moveToNext();
        }
        res.close();

        return randoms;
    }
}
