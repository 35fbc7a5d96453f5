/*
 * Lists bookmark titles with their dates and lets the user open or delete a bookmark. Tapping a
 * row's title or date takes the URL at the same index from the favorite database, stores it with a
 * History flag of true in the URLDATA preferences and finishes the activity. The delete button
 * removes the database entry by that URL, drops the row from the title and date lists, and swaps
 * the list for the empty view once no rows remain.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

public class BookmarkAdapter extends ArrayAdapter<String> {

   /**
    * titles and dates are parallel lists, so index i of each describes the same row; titles is
    * also the list handed to ArrayAdapter, so removing from it changes getCount.
    */
   public ArrayList<String> titles, dates;
   public Activity activity;
   public FavoriteDatabase bookmarkDb;

   public BookmarkAdapter(Activity activity, ArrayList<String> titles, ArrayList<String> dates) {
      super(activity, R.layout.my_custom_list_bookmarks, titles);
      bookmarkDb = new FavoriteDatabase(getContext());
      this.titles = titles;
      this.activity = activity;
      this.dates = dates;
   }
   @Override
   public View getView(final int position, View view, ViewGroup parent) {
      // A new row is inflated on each call, so every row gets fresh listeners bound to the
      // position it is drawn at.
      final View row = activity.getLayoutInflater().inflate(R.layout.my_custom_list_history, null, false);

      TextView txt_title,  txt_date;
      txt_title = row.findViewById(R.id.txt_title_his);
      txt_date  = row.findViewById(R.id.txt_date_his);

     ImageView imageViews=row.findViewById(R.id.btn_delete);

      txt_title.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ArrayList<String> bookmarkedUrls;
            // The URL list is fetched on every click and indexed by the row position, which holds
            // only while the database returns favorites in the same order as the titles list.
            bookmarkedUrls = bookmarkDb.getFavoriteUrls();

            SharedPreferences sharedPreferences = activity.getSharedPreferences("URLDATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("URL", bookmarkedUrls.get(position).toString());
            editor.putBoolean("History", true);
            // commit writes synchronously, so the URL and flag are stored before finish starts
            // closing the activity.
            editor.commit();
            activity.finish();
         }
      });
      txt_date.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ArrayList<String> bookmarkedUrls;
            bookmarkedUrls = bookmarkDb.getFavoriteUrls();
            SharedPreferences sharedPreferences = activity.getSharedPreferences("URLDATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("URL", bookmarkedUrls.get(position).toString());
            editor.putBoolean("History", true);
            editor.commit();
            activity.finish();
         }
      });
      imageViews.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            ArrayList<String> bookmarkedUrls;

            bookmarkedUrls = bookmarkDb.getFavoriteUrls();
            // The database entry is deleted first, by the URL at this position, before the
            // in-memory lists shift.
            bookmarkDb.deleteByUrl(bookmarkedUrls.get(position));
            String snack = "Deleted Succefully.";
            Snackbar snackbar = Snackbar.make(row, snack, Snackbar.LENGTH_SHORT);
            snackbar.show();
            LinearLayout emptyView = activity.findViewById(R.id.lin_empty);
            ListView bookmarkList = activity.findViewById(R.id.ListView_book);
            bookmarkedUrls.remove(position);
            // Removing the same index from titles and dates keeps them aligned;
            // notifyDataSetChanged below then redraws with one row fewer and rebinds each listener
            // to its new position.
            titles.remove(position);
            dates.remove(position);
            // With zero rows left the list is hidden and the empty view shown; INVISIBLE keeps the
            // list's space in the layout.
            if (titles.size() < 1) {
               emptyView.setVisibility(View.VISIBLE);
               bookmarkList.setVisibility(View.INVISIBLE);
            }
            notifyDataSetChanged();
         }
      });
      txt_title.setText(titles.get(position));
      txt_date.setText(dates.get(position));
      return row;
   }
}
