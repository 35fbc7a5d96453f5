/*
 * Keeps favorite pages (url, title and date) in a SQLite table. It reads the url and title
 * columns, deletes rows by url and can clear every row. The url and title lists come from two
 * separate queries without ORDER BY. Callers that pair them by index therefore rely on both
 * queries returning rows in the same order.
 */
package app.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Strings;

import java.util.ArrayList;

public class FavoriteDatabase extends SQLiteOpenHelper
{

    public FavoriteDatabase(Context context)
    {
        // This is the database file name; the table inside it is named favorite.
        super(context, "db Favorite", null, 1);

    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        db.execSQL("create " +
                "Table favorite(id integer primary key,url text,title text,date datetime)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1)
    {
        // Upgrading drops every saved favorite.
        db.execSQL("DROP TABLE if EXISTS favorite");
        db.execSQL("create " +
                "Table favorite(id integer primary key,url text,title text,date datetime)");
    }

    public ArrayList getFavoriteUrls()
    {
        ArrayList array_list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select url from favorite", null);
        res.moveToFirst();

        // An empty table leaves the cursor past the last row at once, which gives an empty list.
        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }
    public ArrayList getFavoriteTitles()
    {
        ArrayList array_list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select title from favorite", null);
        res.moveToFirst();

        while (!res.isAfterLast())
        {
            Strings.addStringAndMoveNext(res, 0, array_list);
        }
        res.close();
        return array_list;
    }

    public Integer deleteByUrl(String uri)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // The url must match exactly; the result is the number of rows removed.
        return db.delete("favorite", "url = ?", new String[]{uri});
    }

    public Integer clearFavorites()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Ids are read first, then each row is deleted by its id while the cursor walks the
        // result.
        Cursor res = this.getReadableDatabase().rawQuery("select id from favorite", null);
        res.moveToFirst();


        while (!res.isAfterLast())
        {

            db.delete("favorite", "id = ?", new String[]{
                    res.getString(0)
            });
            res.moveToNext();
        }
        res.close();
        // The Integer result is always null, so callers get no count of removed rows.
        return null;
    }
}
