package app.util;

import android.database.Cursor;

import java.util.List;

public class Strings
{
    public static StringBuilder newBuilder(String s)
    {
        return new StringBuilder(s);
    }

    // Adds the cursor's string at the column and moves the cursor to the next row
    public static void addStringAndMoveNext(Cursor cursor, int column, List list)
    {
        list.add(cursor.getString(column));
        cursor.moveToNext();
    }
}
