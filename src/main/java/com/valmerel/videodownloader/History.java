/*
 * Lists history titles with their dates and lets the user clear them. loadHistory reads the titles
 * through HistoryDatabase and the dates through a raw query on the history table, then hands both
 * lists to a new HistoryAdapter. The clear button empties the history through a second
 * HistoryDatabase instance, shows a snackbar and reloads the list.
 */
package com.valmerel.videodownloader;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.browser.HistoryAdapter;
import app.browser.HistoryDatabase;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class History extends AppCompatActivity {


    public Button clearButton;
    public ListView historyList;
    public LinearLayout emptyView;
    public ImageView backButton;
    /**
     * Built from the activity when the field is initialised; loadHistory reads through this
     * instance, while the clear button uses historyDb.
     */
    public HistoryDatabase historyHelper = new HistoryDatabase(this);
    public HistoryDatabase historyDb;
    public HistoryAdapter historyAdapter;


    public void loadHistory() {
        ArrayList<String> titles = historyHelper.getHistoryTitles();
        ArrayList<String> dates = new ArrayList<>();
        // Dates come from a separate query, so a list position pairs a title with a date only when
        // both queries return rows in the same order.
        Cursor cursor = historyHelper.getReadableDatabase().rawQuery("select Date from history", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            dates.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        // With no titles, the empty view shows and the list becomes invisible.
        if (titles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.INVISIBLE);
        }


        // The adapter is rebuilt on each call, so a reload after clearing replaces the old rows.
        historyAdapter = new HistoryAdapter(History.this,titles,dates);
        historyList.setAdapter(historyAdapter);


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        historyList = (ListView) findViewById(R.id.ListView_his);
        emptyView = (LinearLayout) findViewById(R.id.lin_empty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_history);
        backButton = (ImageView) findViewById(R.id.image_back_his);
        clearButton = (Button) findViewById(R.id.btn_clearH);
        historyDb = new HistoryDatabase(getApplicationContext());
        // loadHistory needs historyList and emptyView to be found first.
        loadHistory();

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // History is cleared only when at least one title exists; otherwise the snackbar
                // just reports that it is empty.
                if (historyDb.getHistoryTitles().size() > 0) {
                    historyDb.clearHistory();
                    Snackbar.make(view, "History Deleted Successfully.", Snackbar.LENGTH_SHORT).show();
                    loadHistory();
                }
                else {
                    Snackbar.make(view, "History is Empty.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
