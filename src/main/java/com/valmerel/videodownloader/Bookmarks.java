/*
 * Shows the saved bookmarks from FavoriteDatabase in a list and offers a button that deletes all
 * of them. Tapping a row writes that bookmark's URL to the "URLDATA" preferences with "History"
 * set to true, then closes, so the screen underneath can read it when it returns. Two database
 * objects are used: dbHelper, made in the constructor, loads the list and looks up URLs; appDb,
 * made on the application context, checks and clears entries for the clear button. loadBookmarks
 * reads titles and dates separately and passes both to BookmarkAdapter.
 */
package com.valmerel.videodownloader;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.FavoriteDatabase;
import app.browser.BookmarkAdapter;

import app.util.Strings;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class Bookmarks extends AppCompatActivity {
    public ImageView homeButton;
    public ListView bookmarkList;
    public LinearLayout emptyView;
    public Button clearButton;
    public FavoriteDatabase appDb;
    public FavoriteDatabase dbHelper;
    public BookmarkAdapter adapter;

    public Bookmarks() {
        // Created at construction, before onCreate, so loadBookmarks and the row listener can use
        // it.
        dbHelper = new FavoriteDatabase(this);
    }

    public void onBackPressed() {
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        bookmarkList = findViewById(R.id.ListView_book);
        emptyView = findViewById(R.id.lin_empty);
        clearButton = findViewById(R.id.btn_clearB);
        homeButton = findViewById(R.id.image_homeb);
        Toolbar toolbar = findViewById(R.id.toolbar_book);
        TextView misc =  findViewById(R.id.txt_book);
        appDb = new FavoriteDatabase(getApplicationContext());
        // Must run after bookmarkList and emptyView are found, since it sets their visibility and
        // the adapter.
        loadBookmarks();
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Deletes only when at least one title exists; otherwise it just reports that the
                // list is empty.
                if (appDb.getFavoriteTitles().size() > 0) {
                    appDb.clearFavorites();
                    Snackbar.make(v,
                            "Bookmarks Deleted Successfully.", BaseTransientBottomBar.LENGTH_SHORT)
                            .show();
                    // Reloading after the delete swaps the list for the empty placeholder.
                    loadBookmarks();
                } else {
                    Snackbar.make(v,
                            "Bookmarks is Empty.", BaseTransientBottomBar.LENGTH_SHORT)
                            .show();
                }
            }
        });

        bookmarkList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = getSharedPreferences("URLDATA", Bookmarks.MODE_PRIVATE).edit();
                // The row position indexes getFavoriteUrls, so that list must be in the same order
                // as the titles the adapter shows.
                editor.putString("URL", dbHelper.getFavoriteUrls().get(position).toString());
                editor.putBoolean("History", true);
                // commit writes synchronously, so the value is stored before finish lets the
                // previous screen resume.
                editor.commit();

                finish();

            }
        });
    }

    public void loadBookmarks() {
        ArrayList title = dbHelper.getFavoriteTitles();
        ArrayList<String> date = new ArrayList();
        SQLiteOpenHelper helper = dbHelper;

        // Dates come from a separate raw query and line up with the titles only by row order.
        Cursor data = helper.getReadableDatabase().rawQuery("select date from favorite", null);
        data.moveToFirst();
        while (!data.isAfterLast()) {
            // The loop ends only once the cursor passes the last row, so this call must advance it
            // on each pass.
            Strings.addStringAndMoveNext(data, 0, date);
        }
        data.close();

        // With no titles the placeholder replaces the list; an adapter is still set below.
        if (title.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            bookmarkList.setVisibility(View.INVISIBLE);
        }
        adapter = new BookmarkAdapter(this, title, date);
        bookmarkList.setAdapter(adapter);
    }

}
