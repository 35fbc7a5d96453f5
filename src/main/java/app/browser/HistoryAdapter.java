/*
 * Shows browsing history as title and date rows and opens or deletes an entry on tap. A tap on the
 * title or date takes the URL at the same index from the history database, stores it with a
 * History flag in the URLDATA preferences and finishes the activity. The delete button finds the
 * row's database id by reading every id from the history table in query order and deletes the row
 * with that id. It then removes the title and date from the in-memory lists and shows the empty
 * view once the list is empty.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmerel.videodownloader.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<String> {
   /**
    * Parallel lists indexed by row; titles is also the list given to ArrayAdapter, so it drives
    * getCount.
    */
   public ArrayList<String> titles, dates;
   public Activity activity;
   public HistoryDatabase historyDb;

   public HistoryAdapter(Activity activity, ArrayList<String> titles, ArrayList<String> dates) {
      super(activity, R.layout.my_custom_list_history, titles);
      this.activity = activity;
      this.titles = titles;
      this.dates = dates;
      this.historyDb = new HistoryDatabase(getContext());
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent) {
      final View row = activity.getLayoutInflater().inflate(R.layout.my_custom_list_history, null, false);

      TextView txt_title, txt_date;

      txt_title = row.findViewById(R.id.txt_title_his);
      txt_date = row.findViewById(R.id.txt_date_his);

      ImageView imageViews = row.findViewById(R.id.btn_delete);
      txt_title.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            ArrayList<String> historyUrls;

            // Indexing by position relies on getHistoryUrls returning entries in the same order as
            // titles.
            historyUrls = historyDb.getHistoryUrls();
            SharedPreferences sharedPreferences = activity.getSharedPreferences("URLDATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("URL", historyUrls.get(position).toString());
            editor.putBoolean("History", true);
            // commit is synchronous, so the URL is saved before the activity closes.
            editor.commit();
            activity.finish();
         }
      });
      txt_date.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            ArrayList<String> historyUrls;

            historyUrls = historyDb.getHistoryUrls();
            SharedPreferences sharedPreferences = activity.getSharedPreferences("URLDATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("URL", historyUrls.get(position).toString());
            editor.putBoolean("History", true);
            editor.commit();
            activity.finish();
         }
      });
      imageViews.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ArrayList<String> historyIds = new ArrayList<>();

            // All ids are loaded in the table's query order and the row position picks one, so
            // position 2 deletes the third id returned; that order must match the order titles was
            // built in.
            Cursor cursor = historyDb.getReadableDatabase().rawQuery("select id from history", null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
               historyIds.add(cursor.getString(0));
               cursor.moveToNext();
            }
            cursor.close();

            SQLiteDatabase sqLiteDatabase = historyDb.getWritableDatabase();
            // The id is passed as a bound argument to the id = ? clause, so exactly the rows with
            // that id are removed.
            sqLiteDatabase.delete("history","id = ?",new String[]{historyIds.get(position)});
            String snack = "Deleted Succefully.";
            Snackbar snackbar = Snackbar.make(txt_date, snack, Snackbar.LENGTH_SHORT);
            snackbar.show();
            LinearLayout emptyView = activity.findViewById(R.id.lin_empty);
            ListView historyList = activity.findViewById(R.id.ListView_his);

            // dates and titles lose the same index so each remaining title still pairs with its
            // date; notifyDataSetChanged then rebinds every row with its new position.
            dates.remove(position);
            titles.remove(position);
            historyIds.remove(position);
            // Once the last row is gone the list is hidden and the empty view shown.
            if(titles.size()<1)
            {
               emptyView.setVisibility(View.VISIBLE);
               historyList.setVisibility(View.INVISIBLE);
            }
            notifyDataSetChanged();

         }
      });
      txt_title.setText(titles.get(position));
      txt_date.setText(dates.get(position));
      return row;
   }
}
