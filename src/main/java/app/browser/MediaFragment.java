/*
 * Runs the app's media screen: a three-tab pager of music, video and download lists with a search
 * box, a mini bar for the current item, and full music and video players built inside the same
 * root view. The current item lives in static fields on MainActivity: searchText picks music or
 * video mode, isLoading picks the download list over the video library, currentPosition indexes
 * the chosen list, and pendingTitle and pendingMessage hold its title and path. Music plays
 * through the MusicService player and video through the fragment's VideoView, and the static view
 * fields let the static methods update either player's controls. onCreateView must run first,
 * since it binds the shared views and starts a once-a-second loop that refreshes the video time
 * until onDestroyView stops it. setupVideoPlayer and setupMusicPlayer bind and wire a full player
 * each time one is opened.
 */
package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.MusicBroadCast;
import com.valmerel.videodownloader.MusicService;
import com.valmerel.videodownloader.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaFragment extends Fragment {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public MainPagerAdapter pagerAdapter;
    /**
     * Static view references are shared by every instance and are rebound by onCreateView,
     * setupVideoPlayer and setupMusicPlayer. togglePlayPause and updateMusicInfo are static and
     * reach the players only through these fields.
     */
    public static ImageView musicThumb;
    public static ImageView musicControlsImage;
    public static VideoView videoView;
    public static TextView musicTitleText;
    public static LinearLayout musicControlsLayout;
    public static FrameLayout videoLayout;
    public static ImageView playButton;
    public static LinearLayout musicPlayerLayout;
    public LinearLayout controlsButtonsLayout;
    public ConstraintLayout animationLayout;
    /**
     * Single background thread used once, for the first run of progressRunnable; every later run
     * is posted through handler.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler();
    public Runnable progressRunnable;
    /**
     * Handle of that first run, cancelled in onDestroyView.
     */
    public Future progressFuture;
    public static ImageView controlsImage;
    public static ImageView videoToggleButton;
    public LinearLayout adsLayout;
    public static TextView durationText;
    public static ImageView closeButton;
    public static TextView songNameText;
    public static ImageView songImage;
    public static TextView artistText;
    public static SeekBar musicSeekBar;
    public static ImageView playPauseButton;
    public ImageView prevButton;
    public ImageView nextButton;
    public ImageView repeatButton;
    public ImageView shuffleButton;
    public static TextView progressText;
    public static TextView totalTimeText;
    public static ImageView backVideoButton;
    public ImageView fullscreenButton;
    public static ImageView nextVideoButton;
    public static ImageView lastVideoButton;
    public static ImageView videoPlayButton;
    public ConstraintLayout videoControlsLayout;
    public static TextView videoTitleText;
    public static TextView videoTimeText;
    public static SeekBar videoSeekBar;
    /**
     * Root of the inflated layout. setupVideoPlayer, setupMusicPlayer and the back button look up
     * the player views through it, so they need onCreateView to have run.
     */
    public View rootView;
    public AudioDatabase musicDatabase;
    public VideoDatabase videoDatabase;
    public LinearLayout videoControls;
    /**
     * One retriever shared by every artist lookup in this class; each lookup points it at a new
     * data source before it extracts the album artist.
     */
    public static MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * Last album artist read, or "Unknown Artist" when the file has none or cannot be read.
     */
    public static String artistName;
    /**
     * True from the first user drag on either seek bar until the finger lifts; both seek bars
     * write it.
     */
    public static boolean isSeeking = false;
    public ConstraintLayout mainViewLayout;
    public SearchView searchView;
    public ThumbnailLoader thumbnailLoader;
    public Switch videoSwitch;
    /**
     * Set by onPause from whether the video was playing. onResume reads it to choose between
     * resuming playback and only restoring the position.
     */
    public static boolean wasVideoPlaying;
    /**
     * Turns a millisecond count given as text into minutes and two-digit seconds, with no hour
     * field. "125000" is 125 s, which is 2 minutes and 5 seconds, so "2:05"; "3725000" gives
     * "62:05". Text that is not a whole number makes Long.valueOf throw, and the method then
     * returns the empty string.
     */
    public static String formatTime(String time) {
        String timeString = "";
        long seconds;
        long minutes;
        String.valueOf(time);
        try {
            String newTime = time;
            // Integer division drops the sub-second part before the modulo, so 59999 ms shows as
            // 0:59.
            seconds = (Long.valueOf(newTime) / 1000) % 60;
            minutes = ((Long.valueOf(newTime) / 1000) / 60);
            // Seconds below 10 get a leading zero so the seconds field is always two digits.
            if (seconds < 10) {
                timeString = String.valueOf(minutes) + ":" + "0" + String.valueOf(seconds);
            } else {
                timeString = String.valueOf(minutes) + ":" + String.valueOf(seconds);
            }
        } catch (NumberFormatException ignored) {
        }
        return timeString;
    }
    /**
     * Titles and paths of the list the video player steps through. setupVideoPlayer fills them
     * from either the video library or the downloads, and next, previous and completion all index
     * them with MainActivity.currentPosition.
     */
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<String> paths = new ArrayList<>();
    public DownloadDatabase downloadDatabase;
    /**
     * Records whether enterFullscreen or exitFullscreen ran last; the popup dismiss handler and
     * the fullscreen button read it.
     */
    public boolean isFullscreen = false;
    public LinearLayout moreLayout;

    // Filters the list of the visible tab (getItem(int) returns the page fragment at a position)
    public void search(String str) {
        // The type of the page now showing decides which table is scanned and which page's lists
        // are rebuilt.
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
            // The page's five lists are parallel, one entry per row, so all five are cleared
            // together and refilled in the same order to keep their indexes aligned.
            pagerAdapter.musicPage.fileNames.clear();
            pagerAdapter.musicPage.types.clear();
            pagerAdapter.musicPage.sizes.clear();
            pagerAdapter.musicPage.durations.clear();
            pagerAdapter.musicPage.filePaths.clear();
            // Reads every row and filters in Java, not in SQL: a row stays when its column 1
            // contains the query, ignoring case. An empty query matches every row, so clearing the
            // search box brings back the full list.
            Cursor cursor = musicDatabase.getReadableDatabase().rawQuery("select * from db_Audio", null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and the empty-state branch below is taken.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Column 1 goes to fileNames, 2 to filePaths, 3 to durations, 5 to sizes and 6 to
                // types; column 4 is not read.
                if (cursor.getString(1).toLowerCase().contains(str.toLowerCase())) {
                    pagerAdapter.musicPage.fileNames.add(cursor.getString(1));
                    pagerAdapter.musicPage.filePaths.add(cursor.getString(2));
                    pagerAdapter.musicPage.durations.add(cursor.getString(3));
                    pagerAdapter.musicPage.sizes.add(cursor.getString(5));
                    pagerAdapter.musicPage.types.add(cursor.getString(6));
                }
                cursor.moveToNext();
            }
            cursor.close();

            // With no match the list is hidden and the empty-state layout shown. Otherwise a new
            // adapter is built from the filtered lists and installed in place of the old one.
            if (pagerAdapter.musicPage.fileNames.size() < 1) {
                pagerAdapter.musicPage.emptyLayout.setVisibility(View.VISIBLE);
                pagerAdapter.musicPage.musicLayout.setVisibility(View.GONE);
            } else {
                MusicAdapter musicAdapter = new MusicAdapter(getActivity(), pagerAdapter.musicPage.fileNames, pagerAdapter.musicPage.filePaths, pagerAdapter.musicPage.durations, pagerAdapter.musicPage.sizes, pagerAdapter.musicPage.types, pagerAdapter.musicPage.layoutManager, videoLayout);
                pagerAdapter.musicPage.recyclerView.setLayoutManager(pagerAdapter.musicPage.layoutManager);
                pagerAdapter.musicPage.recyclerView.setHasFixedSize(true);
                pagerAdapter.musicPage.recyclerView.setAdapter(musicAdapter);
                pagerAdapter.musicPage.emptyLayout.setVisibility(View.GONE);
                pagerAdapter.musicPage.musicLayout.setVisibility(View.VISIBLE);
            }
        }

        // For videos the filter tests column 1, which is stored in videoPaths, while titles come
        // from column 2, durations from 3, types from 4 and sizes from 5.
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof VideoListFragment) {
            pagerAdapter.videoPage.videoPaths.clear();
            pagerAdapter.videoPage.videoTypes.clear();
            pagerAdapter.videoPage.videoDurations.clear();
            pagerAdapter.videoPage.videoSizes.clear();
            pagerAdapter.videoPage.videoTitles.clear();
            Cursor cursor = videoDatabase.getReadableDatabase().rawQuery("select * from db_Video", null);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(1).toLowerCase().contains(str.toLowerCase())) {
                    pagerAdapter.videoPage.videoPaths.add(cursor.getString(1));
                    pagerAdapter.videoPage.videoTitles.add(cursor.getString(2));
                    pagerAdapter.videoPage.videoSizes.add(cursor.getString(5));
                    pagerAdapter.videoPage.videoDurations.add(cursor.getString(3));
                    pagerAdapter.videoPage.videoTypes.add(cursor.getString(4));
                }
                cursor.moveToNext();
            }
            cursor.close();
            // The empty check uses videoPaths, which holds one entry per matching row like the
            // other four lists.
            if (pagerAdapter.videoPage.videoPaths.size() < 1) {
                pagerAdapter.videoPage.contentLayout.setVisibility(View.GONE);
                pagerAdapter.videoPage.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                VideoListAdapter videoAdapter = new VideoListAdapter(getActivity(), pagerAdapter.videoPage.videoPaths, pagerAdapter.videoPage.videoTitles, pagerAdapter.videoPage.videoSizes, pagerAdapter.videoPage.videoDurations, pagerAdapter.videoPage.videoTypes, pagerAdapter.videoPage.layoutManager, videoLayout);
                pagerAdapter.videoPage.videoList.setLayoutManager(pagerAdapter.videoPage.layoutManager);
                pagerAdapter.videoPage.videoList.setHasFixedSize(true);
                pagerAdapter.videoPage.videoList.setAdapter(videoAdapter);
                pagerAdapter.videoPage.contentLayout.setVisibility(View.VISIBLE);
                pagerAdapter.videoPage.emptyLayout.setVisibility(View.GONE);

            }
        }

        // For downloads, column 1 is both the filter field and the urls entry; names, types,
        // filePaths and durations take columns 2 to 5 in that order.
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof DownloadFragment) {
            pagerAdapter.downloadPage.urls.clear();
            pagerAdapter.downloadPage.filePaths.clear();
            pagerAdapter.downloadPage.types.clear();
            pagerAdapter.downloadPage.durations.clear();
            pagerAdapter.downloadPage.names.clear();
            Cursor cursor = downloadDatabase.getReadableDatabase().rawQuery("select * from db_Download", null);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(1).toLowerCase().contains(str.toLowerCase())) {
                    pagerAdapter.downloadPage.urls.add(cursor.getString(1));
                    pagerAdapter.downloadPage.names.add(cursor.getString(2));
                    pagerAdapter.downloadPage.types.add(cursor.getString(3));
                    pagerAdapter.downloadPage.filePaths.add(cursor.getString(4));
                    pagerAdapter.downloadPage.durations.add(cursor.getString(5));
                }
                cursor.moveToNext();
            }
            cursor.close();

            if (pagerAdapter.downloadPage.urls.size() < 1) {
                pagerAdapter.downloadPage.emptyLayout.setVisibility(View.VISIBLE);
                pagerAdapter.downloadPage.windowLayout.setVisibility(View.GONE);
            } else {
                DownloadListAdapter downloadListAdapter = new DownloadListAdapter(getActivity(), pagerAdapter.downloadPage.urls, pagerAdapter.downloadPage.names, pagerAdapter.downloadPage.durations, pagerAdapter.downloadPage.types, pagerAdapter.downloadPage.filePaths, pagerAdapter.downloadPage.layoutManager, videoLayout);
                pagerAdapter.downloadPage.recyclerView.setLayoutManager(pagerAdapter.downloadPage.layoutManager);
                pagerAdapter.downloadPage.recyclerView.setHasFixedSize(true);
                pagerAdapter.downloadPage.recyclerView.setAdapter(downloadListAdapter);
                pagerAdapter.downloadPage.emptyLayout.setVisibility(View.GONE);
                pagerAdapter.downloadPage.windowLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    // Fragment view creation
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.fragment_media_, viewGroup, false);
        viewPager = rootView.findViewById(R.id.viewpager_media);
        tabLayout = rootView.findViewById(R.id.tabLayout_Media);
        // The adapter's page fields musicPage, videoPage and downloadPage are what search and the
        // close button reach into.
        pagerAdapter = new MainPagerAdapter(getParentFragmentManager(), getContext());
        musicThumb = rootView.findViewById(R.id.musicthumb);
        musicControlsImage = rootView.findViewById(R.id.img_controls_music);
        videoView = rootView.findViewById(R.id.videoView_videoPlayer);
        musicTitleText = rootView.findViewById(R.id.txt_title_music_Main);
        playButton = rootView.findViewById(R.id.btn_play_Main);
        closeButton = rootView.findViewById(R.id.btn_close);
        durationText = rootView.findViewById(R.id.txt_duration_Main);
        musicControlsLayout = rootView.findViewById(R.id.lin_music_controls);
        videoLayout = rootView.findViewById(R.id.vid_layout);
        musicPlayerLayout = rootView.findViewById(R.id.lin_musicPlayer);
        controlsButtonsLayout = rootView.findViewById(R.id.lin_controls_buttons);
        animationLayout = rootView.findViewById(R.id.lin_animation);
        LinearLayout layoutTextMusic = rootView.findViewById(R.id.lin_music_name_song);
        LinearLayout layoutMusicButton = rootView.findViewById(R.id.lin_music_btns);
        ImageView imageView = rootView.findViewById(R.id.img_music_name_song);
        videoToggleButton = rootView.findViewById(R.id.scroll_music_video_view);
        // The ads strip is in the activity's layout, not this fragment's, so it is looked up on
        // the activity. Both full players hide it and the back button shows it again.
        adsLayout = getActivity().findViewById(R.id.lin_ads);
        controlsImage = rootView.findViewById(R.id.img_controls);
        ImageView img_shadow = rootView.findViewById(R.id.img_shadow_media);
        mainViewLayout = rootView.findViewById(R.id.main_view_media);
        searchView = rootView.findViewById(R.id.searchView);
        // The tabs are filled from the adapter once setAdapter runs, so the titles below must be
        // set after it; before that getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page of the three tabs alive beside the visible one, so
        // switching tabs does not destroy any of them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.getTabAt(0).setText("Music");
        tabLayout.getTabAt(1).setText("Videos");
        tabLayout.getTabAt(2).setText("Downloads");
        // Database helpers for the three tables; setupVideoPlayer and setupMusicPlayer create
        // fresh ones again.
        videoDatabase = new VideoDatabase(getContext());
        musicDatabase = new AudioDatabase(getContext());
        downloadDatabase = new DownloadDatabase(getContext());

        thumbnailLoader = new ThumbnailLoader(getActivity());
        // The toggle starts hidden, and this class only ever hides it.
        videoToggleButton.setVisibility(View.GONE);
        // Restores the mini bar for the track at MainActivity.currentPosition. When the position
        // is -1, as the close button leaves it, or past the end of the list, get throws and the
        // outer catch skips the whole restore, so the bar keeps its layout defaults.
        try {
            FragmentActivity activity = getActivity();
            musicTitleText.setText(musicDatabase.getNames().get(MainActivity.currentPosition));
            // The pause icon is set without checking the service player; onStart later syncs only
            // the full player's button.
            playButton.setImageResource(R.drawable.music_notification_pause);

            ImageView musicControlsImageView = musicControlsImage;
            String musicFilePath = musicDatabase.getPaths().get(MainActivity.currentPosition);

            Bitmap bitmap;
            try {
                // A local retriever, separate from the shared static one, reads the embedded cover
                // and is released straight after.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(musicFilePath);
                byte[] artBytes = retriever.getEmbeddedPicture();
                retriever.release();
                // A file with no embedded picture falls back to the bundled music_thumb drawable;
                // any failure reading the file, such as a bad path, falls back to the same image.
                if (artBytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
                } else {
                    try {
                        bitmap = ThumbnailLoader.drawableToBitmap(activity.getResources().getDrawable(R.drawable.music_thumb));
                    } catch (NullPointerException e) {
                        bitmap = ThumbnailLoader.drawableToBitmap(activity.getResources().getDrawable(R.drawable.music_thumb));
                    }
                }
            } catch (Exception e) {
                bitmap = ThumbnailLoader.drawableToBitmap(activity.getResources().getDrawable(R.drawable.music_thumb));
            }

            musicControlsImageView.setImageBitmap(bitmap);
        } catch (Exception ignored) {
        }

        // Keeps the search hint in step with the tab that is now showing, so the box names the
        // list that search will filter.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
                    searchView.setQueryHint("Search Music");
                }
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                    searchView.setQueryHint("Search Videos");
                }
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof DownloadFragment) {
                    searchView.setQueryHint("Search Downloads");
                }
            }
        };
        // Register the page listener on the pager
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Opening the search box stretches it to fill its parent and sets the hint from the
        // current tab.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
                    searchView.setQueryHint("Search Music");
                }
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                    searchView.setQueryHint("Search Videos");
                }
                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof DownloadFragment) {
                    searchView.setQueryHint("Search Downloads");
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing shrinks the box back to a fixed 100-pixel width; returning false lets
                // SearchView run its own close handling as well.
                searchView.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
                return false;
            }
        });
        // Filtering runs on every keystroke as well as on submit; both return false so SearchView
        // keeps its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                search(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                return false;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // This handler and the mini bar's click handler below do the same thing: in music mode
        // they slide up the full music player, in video mode they grow the mini bar into the full
        // video player.
        videoToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.searchText.equals("Music")) {
                    setupMusicPlayer();
                    // An empty click listener makes the player panel clickable, so taps on it are
                    // consumed instead of reaching the lists underneath.
                    musicPlayerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // The panel slides up, then the bottom navigation is hidden; the bar colour
                    // calls need API 21.
                    showMusicPlayer();
                    MainActivity.navBarLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().getWindow().setStatusBarColor(Color.parseColor("#453d83"));
                        getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                    }
                } else if (MainActivity.searchText.equals("Video")) {
                    controlsButtonsLayout.setVisibility(View.GONE);
                    animationLayout.setVisibility(View.GONE);
                    // Stretching the mini bar to fill its parent turns it into the full video
                    // player; setupVideoPlayer then binds and wires that player's controls.
                    musicControlsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().getWindow().setStatusBarColor(Color.parseColor("#000000"));
                        getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                    }
                    MainActivity.navBarLayout.setVisibility(View.GONE);
                    setupVideoPlayer();
                }
            }
        });
        musicControlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainActivity.searchText.equals("Music")) {
                    setupMusicPlayer();
                    musicPlayerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    showMusicPlayer();
                    MainActivity.navBarLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().getWindow().setStatusBarColor(Color.parseColor("#453d83"));
                        getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                    }
                } else if (MainActivity.searchText.equals("Video")) {
                    controlsButtonsLayout.setVisibility(View.GONE);
                    animationLayout.setVisibility(View.GONE);
                    musicControlsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().getWindow().setStatusBarColor(Color.parseColor("#000000"));
                        getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                    }
                    MainActivity.navBarLayout.setVisibility(View.GONE);
                    setupVideoPlayer();
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting -1 makes onCreateView's mini bar restore fail its lookup and skip, so a
                // closed item is not shown again.
                MainActivity.currentPosition = -1;
                try {
                    // The service player is stopped, reset and its notification cancelled only
                    // when it is playing; a paused track is left as it is. Exceptions, such as a
                    // null player, are ignored.
                    if (MusicService.mediaPlayer.isPlaying()) {
                        MusicService.mediaPlayer.stop();
                        MusicService.mediaPlayer.reset();

                        Intent intent = new Intent(getContext(), MusicBroadCast.class).setAction("PrevButton");
                        getActivity().sendBroadcast(intent);

                        MusicService.notificationManager.cancel(10000);
                    }
                } catch (Exception ignored) {
                }
                // The video is stopped only if it is playing; the mini bar, the cover image and
                // the toggle are hidden either way.
                if (videoView.isPlaying()) {
                    try {
                        videoView.stopPlayback();
                    } catch (Exception ignored) {
                    }
                }

                musicControlsLayout.setVisibility(View.GONE);
                controlsImage.setVisibility(View.GONE);
                videoToggleButton.setVisibility(View.GONE);
                // Each list's highlight is cleared in its own try, so a page whose loader or
                // adapter is not set does not stop the others from being cleared.
                try {
                    pagerAdapter.musicPage.loader.adapter.clearSelection();
                } catch (Exception ignored) {
                }
                try {
                    pagerAdapter.downloadPage.loader.adapter.clearSelection();
                } catch (Exception ignored) {
                }
                try {
                    pagerAdapter.videoPage.videoLoader.videoAdapter.clearSelection();
                } catch (Exception ignored) {
                }
            }
        });

        // Completion handler used until setupVideoPlayer installs its own, since a VideoView keeps
        // a single completion listener. Repeat flag "1" replays the same file; play-forward flag
        // "0" stops on the play icon; otherwise it advances one item, through the downloads when
        // isLoading is set and through the video library when it is not.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.VISIBLE);
                if (MainActivity.isLoading) {
                    // Both flags are read as the first entry of the lists the database returns.
                    if (videoDatabase.getRepeatFlags().get(0).equals("1")) {
                        videoView.start();
                    } else if (videoDatabase.getPlayForwardFlags().get(0).equals("0")) {
                        playButton.setImageResource(R.drawable.music_notification_play);
                        videoView.pause();
                    } else {
                        // Stops at the end of the list: with 5 downloads and currentPosition 4, 4
                        // + 1 >= 5, so playback pauses instead of advancing.
                        if (MainActivity.currentPosition + 1 >= downloadDatabase.getPaths().size()) {
                            videoView.pause();
                            playButton.setImageResource(R.drawable.music_notification_play);
                        } else {
                            videoView.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            MainActivity.currentPosition++;
                            // pendingTitle and pendingMessage are moved to the new item before the
                            // source changes, so onResume and the music player read the new item's
                            // path.
                            MainActivity.pendingTitle = downloadDatabase.getNames().get(MainActivity.currentPosition);
                            MainActivity.pendingMessage = downloadDatabase.getPaths().get(MainActivity.currentPosition);


                            // Names containing .mp3, .m4a or .ogg only get one more hide-and-show
                            // of the view; the same VideoView then plays the audio file.
                            if (MainActivity.pendingTitle.toLowerCase().contains(".mp3") || MainActivity.pendingTitle.toLowerCase().contains(".m4a") || MainActivity.pendingTitle.toLowerCase().contains(".ogg")){
                                videoView.setVisibility(View.GONE);
                                videoView.setVisibility(View.VISIBLE);
                            }
                            videoView.setVideoURI(Uri.parse(MainActivity.pendingMessage));
                            // The title, start and pause icon wait for onPrepared, since the new
                            // source cannot play before it is prepared.
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    musicTitleText.setText(MainActivity.pendingTitle);
                                    videoView.start();
                                    playButton.setImageResource(R.drawable.music_notification_pause);
                                }
                            });
                        }
                    }
                    // The downloads list highlight is refreshed after every completion, whether
                    // the item was repeated, stopped or advanced.
                    pagerAdapter.downloadPage.loader.adapter.selectCurrent();
                } else {
                    if (videoDatabase.getRepeatFlags().get(0).equals("1")) {
                        videoView.start();
                    } else if (videoDatabase.getPlayForwardFlags().get(0).equals("0")) {
                        playButton.setImageResource(R.drawable.music_notification_play);
                        videoView.pause();
                    } else {
                        // Same step as above, bounded by the size of the video library instead of
                        // the downloads.
                        if (MainActivity.currentPosition + 1 >= videoDatabase.getVideoPaths().size()) {
                            videoView.pause();
                            playButton.setImageResource(R.drawable.music_notification_play);
                        } else {
                            videoView.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            MainActivity.currentPosition++;
                            MainActivity.pendingTitle = videoDatabase.getVideoNames().get(MainActivity.currentPosition);
                            MainActivity.pendingMessage = videoDatabase.getVideoPaths().get(MainActivity.currentPosition);
                            videoView.setVideoURI(Uri.parse(MainActivity.pendingMessage));
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    musicTitleText.setText(MainActivity.pendingTitle);
                                    videoView.start();
                                    playButton.setImageResource(R.drawable.music_notification_pause);
                                }
                            });
                        }
                    }
                    pagerAdapter.videoPage.videoLoader.videoAdapter.selectCurrent();
                }
                // Resets the mini bar time to zero against the duration the view reports at this
                // moment.
                durationText.setText("0:00" + "/" + formatTime(String.valueOf(videoView.getDuration())));
            }
        });
        // Once a second, while the video plays, writes position and duration to the mini bar's
        // durationText and to the full player's videoTimeText and seek bar. At 65400 ms of a
        // 200000 ms video both texts show 1:05 against 3:20.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoView != null && videoView.isPlaying()) {
                        // The mini bar text is written first, so it updates even before
                        // setupVideoPlayer has bound videoTimeText and videoSeekBar; writing those
                        // then throws and the outer catch ends that tick.
                        durationText.setText(formatTime(String.valueOf(videoView.getCurrentPosition())) + "/" + formatTime(String.valueOf(videoView.getDuration())));

                        if (String.valueOf(videoView.getCurrentPosition()) != null) {
                            try {

                                // Milliseconds become whole seconds, then minutes and leftover
                                // seconds, the same way formatTime does it: 65400 ms is 65 s, so 1
                                // minute and 5 seconds.
                                long audioTimeInSeconds = Long.valueOf(videoView.getCurrentPosition()) / 1000;
                                long minutes = audioTimeInSeconds / 60;
                                long seconds = audioTimeInSeconds % 60;

                                String formattedTime = "0:00";

                                if (seconds < 10) {
                                    formattedTime = String.valueOf(minutes) + ":" + "0" + String.valueOf(seconds);
                                    videoTimeText.setText(formattedTime + " / " + formatTime(String.valueOf(videoView.getDuration())));
                                } else {
                                    formattedTime = String.valueOf(minutes) + ":" + String.valueOf(seconds);
                                    videoTimeText.setText(formattedTime + " / " + formatTime(String.valueOf(videoView.getDuration())));
                                }


                                // The seek bar works in milliseconds: progress is the current
                                // position and max is the duration.
                                videoSeekBar.setProgress(videoView.getCurrentPosition());
                                videoSeekBar.setMax(videoView.getDuration());

                            } catch (NumberFormatException ignored) {
                            }
                        }

                    }
                } catch (Exception ignored) {
                }
                // The repost is unconditional, so the loop stops only when onDestroyView removes
                // it. The handler was created with no looper argument, so these runs go to the
                // looper of the thread that built the fragment.
                handler.postDelayed(this, 1000);
            }
        };
        // The first run happens on the executor's thread; every run after that comes through
        // handler.
        progressFuture = executor.submit(progressRunnable);

        return rootView;
    }

    // Fragment view destroyed: ends the time display loop that onCreateView started
    @Override
    public void onDestroyView() {
        // Both stops are needed: cancelling the future alone leaves the handler repost loop alive,
        // and removing callbacks alone misses a first run still on the executor.
        super.onDestroyView();
        progressFuture.cancel(true);
        handler.removeCallbacks(progressRunnable);
    }


    // Fragment pause: remembers the video position
    @Override
    public void onPause() {
        super.onPause();
        // Saves the video position in milliseconds under MediaPos, with isActive recording whether
        // it was playing; commit writes synchronously, so the values are stored before this method
        // returns.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MediaPos", Context.MODE_PRIVATE);

        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        // Both branches save the position; they differ only in the playing flag and in the static
        // wasVideoPlaying.
        if (videoView.isPlaying()) {
            wasVideoPlaying = true;
            myEdit.putInt("MediaPos", videoView.getCurrentPosition());

            myEdit.putBoolean("isActive", true);
        } else {
            wasVideoPlaying = false;
            myEdit.putInt("MediaPos", videoView.getCurrentPosition());
            myEdit.putBoolean("isActive", false);
        }
        myEdit.commit();
    }

    // Fragment resume: restores the video position
    @Override
    public void onResume() {
        super.onResume();
        int resTime;
        // Restores what onPause saved. A video that was playing is reloaded from pendingMessage,
        // sought to the saved time and started; a paused one is only reloaded and sought. The keys
        // are removed after use, so a later resume does not reuse them.
        if (wasVideoPlaying) {
            SharedPreferences pref = getActivity().getSharedPreferences("MediaPos", Context.MODE_PRIVATE);
            try {
                resTime = pref.getInt("MediaPos", 0);
                // Playback resumes only when the stored flag agrees that the video was playing;
                // with no stored flag the default false makes this branch do nothing.
                if (pref.getBoolean("isActive", false)) {

                    videoView.setVideoPath(MainActivity.pendingMessage);
                    videoView.seekTo(resTime);
                    videoView.start();


                    SharedPreferences.Editor myEdit = pref.edit();
                    myEdit.remove("isActive");
                    myEdit.remove("MediaPos");
                    myEdit.commit();

                    videoPlayButton.setImageResource(R.drawable.ic_baseline_pause_24_white);

                    playButton.setImageResource(R.drawable.music_notification_pause);
                    musicControlsLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
        } else {
            SharedPreferences pref = getActivity().getSharedPreferences("MediaPos", Context.MODE_PRIVATE);
            try {
                resTime = pref.getInt("MediaPos", 0);
                // With no saved entries, getBoolean returns false and getInt 0, so this branch
                // still reloads pendingMessage and seeks to the start.
                if (!pref.getBoolean("isActive", false)) {

                    videoView.setVideoPath(MainActivity.pendingMessage);
                    videoView.seekTo(resTime);

                    SharedPreferences.Editor myEdit = pref.edit();
                    myEdit.remove("isActive");
                    myEdit.remove("MediaPos");
                    myEdit.commit();
                }
            } catch (Exception ignored) {
            }
        }
        // When the activity is held in landscape, the fullscreen flags and icon are applied again
        // on return.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        }
    }

    // Fragment start: syncs the play/pause icon
    @Override
    public void onStart() {
        super.onStart();
        // Syncs only the full music player's button to the service player. The try swallows the
        // failure when setupMusicPlayer has not yet bound playPauseButton or the player is null.
        try {
            if (MusicService.mediaPlayer.isPlaying()) {
                MediaFragment.playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
            } else {
                MediaFragment.playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles whichever player MainActivity.searchText selects and updates the icons tied to it.
     * Music mode drives the service player, the mini bar button, the notification and the full
     * player's button; video mode drives the VideoView, the mini bar button and the overlay
     * button. Any exception is swallowed: if playPauseButton is still null, the player has already
     * paused or started when the throw comes, and only the later icon changes are skipped.
     */
    public static void togglePlayPause() {
        try {
            if (MainActivity.searchText.equals("Music")) {
                if (MusicService.mediaPlayer.isPlaying()) {
                    MusicService.mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.music_notification_play);
                    // The notification gets the play icon with true after a pause and the pause
                    // icon with false after a start, together with the current title and path.
                    MusicService.notificationUpdater.updatePlayback(R.drawable.music_notification_play, true, MainActivity.pendingTitle, MainActivity.pendingMessage);
                    playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else {
                    MusicService.mediaPlayer.start();
                    playButton.setImageResource(R.drawable.music_notification_pause);
                    MusicService.notificationUpdater.updatePlayback(R.drawable.music_notification_pause, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                    playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
                }
            }
            if (MainActivity.searchText.equals("Video")) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.music_notification_play);
                    videoPlayButton.setImageResource(R.drawable.ic_baseline_play_arrow_24_white);
                } else {
                    videoView.start();
                    playButton.setImageResource(R.drawable.music_notification_pause);
                    videoPlayButton.setImageResource(R.drawable.ic_baseline_pause_24_white);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the full music player's name, artist and both cover images. The artist comes from the
     * album-artist tag of MainActivity.pendingMessage, not of songName's file, so pendingMessage
     * must already point at the new track. A missing tag comes back null, and the
     * NullPointerException from isEmpty also maps to "Unknown Artist".
     */
    public static void updateMusicInfo(String songName, Bitmap value) {
        songNameText.setText(songName);
        try {
            metadataRetriever.setDataSource(MainActivity.pendingMessage);
            artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            if (artistName.isEmpty()) {
                artistName = "Unknown Artist";
            }
        } catch (NullPointerException e) {
            artistName = "Unknown Artist";
        }
        artistText.setText(artistName);
        musicThumb.setImageBitmap(value);
        musicControlsImage.setImageBitmap(value);
    }

    /**
     * Reverses enterFullscreen: on API 19 and above it passes a different flag set to
     * setSystemUiVisibility, then locks portrait and restores the enter icon. Like enterFullscreen
     * it needs fullscreenButton, which only setupVideoPlayer binds.
     */
    public void exitFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(4368);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreenButton.setImageResource(R.drawable.fullscreen);
        isFullscreen = false;
    }

    /**
     * On API 19 and above it passes its own flag set to setSystemUiVisibility, then locks
     * landscape, shows the exit icon and sets isFullscreen. onResume calls it whenever the
     * activity is held in landscape, and the popup's dismiss handler calls it while isFullscreen
     * is set.
     */
    public void enterFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreenButton.setImageResource(R.drawable.fullscreen_exit);
        isFullscreen = true;
    }
    /**
     * Binds the full video player's views and wires every control each time the mini bar is
     * expanded in video mode. It picks the item list from MainActivity.isLoading, points
     * pendingTitle and pendingMessage at currentPosition, and replaces the VideoView's completion
     * listener so playback steps through that same list. currentPosition must be a valid index in
     * the chosen list, or the get calls throw.
     */
    public void setupVideoPlayer() {
        videoSwitch = rootView.findViewById(R.id.switch_video);
        videoControlsLayout = rootView.findViewById(R.id.CLayout);
        videoControls = rootView.findViewById(R.id.linearlayout_V);
        LinearLayout linearLayout = rootView.findViewById(R.id.llo);
        nextVideoButton = rootView.findViewById(R.id.btn_next_video);
        lastVideoButton = rootView.findViewById(R.id.btn_last);
        videoPlayButton = rootView.findViewById(R.id.btn_start_video);
        backVideoButton = rootView.findViewById(R.id.back_videoplayer);
        TextView textView = rootView.findViewById(R.id.txt_total);
        videoTimeText = rootView.findViewById(R.id.txt_moving_time);
        videoTitleText = rootView.findViewById(R.id.txt_title_video);
        videoView = rootView.findViewById(R.id.videoView_videoPlayer);
        videoSeekBar = rootView.findViewById(R.id.seekBar_Video);
        moreLayout = rootView.findViewById(R.id.more_videoplayer);
        fullscreenButton = rootView.findViewById(R.id.screen_ori);


        // The ads strip is hidden while the player is open; backVideoButton shows it again.
        if (adsLayout.getVisibility() == View.VISIBLE) {
            adsLayout.setVisibility(View.GONE);
        }
        // Fresh database helpers replace the ones from onCreateView; every flag read below goes
        // through them.
        videoDatabase = new VideoDatabase(getContext());
        downloadDatabase = new DownloadDatabase(getContext());
        try {
            // The switch shows the play-forward flag: "0" is off, any other value on.
            if (videoDatabase.getPlayForwardFlags().get(0).equals("0")) {
                videoSwitch.setChecked(false);
            } else {
                videoSwitch.setChecked(true);
            }
        } catch (NullPointerException e) {

        }


        if (!videoView.isPlaying()) {
            MediaFragment.videoPlayButton.setImageResource(R.drawable.ic_baseline_play_arrow_24_white);
        } else {
            MediaFragment.videoPlayButton.setImageResource(R.drawable.ic_baseline_pause_24_white);
        }
        Intent intent = getActivity().getIntent();

        // paths and titles are reassigned to the lists the database returns: the video library
        // when isLoading is false, the downloads otherwise.
        if (!MainActivity.isLoading) {
            paths = videoDatabase.getVideoPaths();
            titles = videoDatabase.getVideoNames();
            MainActivity.pendingMessage = paths.get(MainActivity.currentPosition);
            MainActivity.pendingTitle = titles.get(MainActivity.currentPosition);
        } else {
            paths = downloadDatabase.getPaths();
            titles = downloadDatabase.getNames();
            MainActivity.pendingMessage = paths.get(MainActivity.currentPosition);
            MainActivity.pendingTitle = titles.get(MainActivity.currentPosition);
            intent.getBooleanExtra("isFromBrowser", false);
        }

        // The overlay is visible only long enough to set its title, then hidden at alpha 0, so the
        // first tap on the video fades it in from fully transparent.
        videoControls.setVisibility(View.VISIBLE);
        videoTitleText.setText(titles.get(MainActivity.currentPosition));
        videoControls.setVisibility(View.INVISIBLE);
        videoControls.animate().alpha(0f);

        // Replaces the onCreateView listener. Repeat "1" replays; play-forward "0" shows the play
        // icon; otherwise it moves to the next entry of paths or, at the end, resets the seek bar
        // and time to zero.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoDatabase.getRepeatFlags().get(0).equals("1")) {
                    videoView.start();
                } else if (videoDatabase.getPlayForwardFlags().get(0).equals("0")) {
                    videoPlayButton.setImageResource(R.drawable.ic_baseline_play_arrow_24_white);
                } else {
                    // With 3 items and currentPosition 2, 2 + 1 >= 3, so the player stays on the
                    // last item.
                    if (MainActivity.currentPosition + 1 >= paths.size()) {
                        videoPlayButton.setImageResource(R.drawable.ic_baseline_play_arrow_24_white);
                        videoSeekBar.setProgress(0);
                        videoTimeText.setText("0:00" + " / " + formatTime(String.valueOf(videoView.getDuration())));
                    } else {
                        videoView.setVisibility(View.GONE);

                        videoView.setVisibility(View.VISIBLE);
                        MainActivity.currentPosition++;
                        MainActivity.pendingTitle = titles.get(MainActivity.currentPosition);
                        MainActivity.pendingMessage = paths.get(MainActivity.currentPosition);
                        videoView.setVideoURI(Uri.parse(MainActivity.pendingMessage));
                        videoPlayButton.setImageResource(R.drawable.ic_baseline_pause_24_white);
                        videoSeekBar.setMax(videoView.getDuration());
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {

                                videoTitleText.setText(titles.get(MainActivity.currentPosition));
                                musicTitleText.setText(titles.get(MainActivity.currentPosition));

                                videoView.start();
                            }
                        });
                    }
                }
                // The highlight moves only when the tab now showing matches the list being played:
                // downloads when isLoading is set, the video library otherwise.
                if (MainActivity.isLoading) {
                    if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof DownloadFragment) {
                        DownloadFragment downloadFragment = (DownloadFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

                        downloadFragment.loader.adapter.selectCurrent();
                    }
                } else {
                    if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                        VideoListFragment videoListFragment = (VideoListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                        videoListFragment.videoLoader.videoAdapter.selectCurrent();
                    }
                }
            }

        });

        // Dragging previews the target time in videoTimeText without seeking; the VideoView seeks
        // once, when the finger lifts, to the last progress value kept in the listener's own
        // field.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                if (fromUser) {
                    isSeeking = true;
                    videoTimeText.setText(formatTime(String.valueOf(progress)) + "/" + formatTime(String.valueOf(videoView.getDuration())));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(progress);
                seekBar.setProgress(progress);
                isSeeking = false;
            }
        });

        // The overflow menu has one checkable repeat item. The menu is rebuilt on every click, so
        // its check mark is read from the stored flag each time it opens.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), view);

                popupMenu.getMenuInflater().inflate(R.menu.checkbox_menu, popupMenu.getMenu());
                if (videoDatabase.getRepeatFlags().get(0).equals("0")) {
                    popupMenu.getMenu().getItem(0).setChecked(false);
                } else {
                    popupMenu.getMenu().getItem(0).setChecked(true);
                }

                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        if (isFullscreen) {
                            enterFullscreen();
                        }
                    }
                });

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only checkbox_item is handled: it flips the stored repeat flag between
                        // "0" and "1" and sets the check mark to match. It returns true to consume
                        // the click; any other item returns false.
                        switch (item.getItemId()) {
                            case R.id.checkbox_item:
                                if (videoDatabase.getRepeatFlags().get(0).equals("0")) {
                                    videoDatabase.setRepeat("1");
                                    item.setChecked(true);
                                } else {
                                    videoDatabase.setRepeat("0");
                                    item.setChecked(false);
                                }


                                return true;
                            default:
                                return false;
                        }
                    }
                });

                popupMenu.show();
            }
        });

        videoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaFragment.togglePlayPause();
            }
        });

        // Steps back one item; at index 0 a snackbar says there is none and nothing else changes.
        lastVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.currentPosition - 1 < 0) {
                    Snackbar.make(videoView, "No Previous Video", Snackbar.LENGTH_SHORT).show();
                } else {
                    videoView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    MainActivity.currentPosition--;
                    MainActivity.pendingTitle = titles.get(MainActivity.currentPosition);
                    MainActivity.pendingMessage = paths.get(MainActivity.currentPosition);
                    // Current playback stops before the new path is set; the title, start and list
                    // highlight wait for onPrepared.
                    videoView.stopPlayback();
                    videoView.setVideoPath(MainActivity.pendingMessage);
                    videoSeekBar.setMax(videoView.getDuration());
                    videoPlayButton.setImageResource(R.drawable.ic_baseline_pause_24_white);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            videoTitleText.setText(titles.get(MainActivity.currentPosition));
                            musicTitleText.setText(titles.get(MainActivity.currentPosition));
                            videoView.start();

                            if (MainActivity.isLoading) {
                                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof DownloadFragment) {
                                    DownloadFragment downloadFragment = (DownloadFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

                                    downloadFragment.loader.adapter.selectCurrent();
                                }
                            } else {
                                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                                    VideoListFragment videoListFragment = (VideoListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                    videoListFragment.videoLoader.videoAdapter.selectCurrent();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Steps forward one item; with 4 items at index 3, 3 + 1 >= 4, so the snackbar is shown
        // instead.
        nextVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.currentPosition + 1 >= paths.size()) {
                    Snackbar.make(videoView, "No Next Video", Snackbar.LENGTH_SHORT).show();
                } else {
                    videoView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    MainActivity.currentPosition++;
                    MainActivity.pendingTitle = titles.get(MainActivity.currentPosition);
                    MainActivity.pendingMessage = paths.get(MainActivity.currentPosition);
                    videoView.setVideoURI(Uri.parse(MainActivity.pendingMessage));
                    videoPlayButton.setImageResource(R.drawable.ic_baseline_pause_24_white);
                    videoSeekBar.setMax(videoView.getDuration());
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            videoTitleText.setText(titles.get(MainActivity.currentPosition));
                            musicTitleText.setText(titles.get(MainActivity.currentPosition));

                            videoView.start();




                            if (MainActivity.isLoading) {
                                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof DownloadFragment) {
                                    DownloadFragment downloadFragment = (DownloadFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                    downloadFragment.loader.adapter.selectCurrent();
                                }
                            } else {
                                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof VideoListFragment) {
                                    VideoListFragment videoListFragment = (VideoListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                    videoListFragment.videoLoader.videoAdapter.selectCurrent();
                                }
                            }
                        }
                    });
                }
            }
        });
        // A tap toggles the overlay only when the video area is as tall as mainViewLayout, which
        // is true only while the player is expanded; on the mini bar this handler does nothing.
        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoLayout.getHeight() == mainViewLayout.getHeight()) {
                    if (videoControls.getVisibility() == View.INVISIBLE) {
                        videoControls.setVisibility(View.VISIBLE);
                        videoControls.animate().alpha(1f);
                    } else {
                        videoControls.animate().alpha(0f);
                        videoControls.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Same overlay toggle while expanded. When not expanded, a tap acts like tapping the mini
        // bar: music mode slides the panel up from below over 400 ms but leaves the navigation and
        // bar colours alone, and video mode expands into the video player but leaves
        // animationLayout as it is.
        videoControlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoLayout.getHeight() == mainViewLayout.getHeight()) {
                    if (videoControls.getVisibility() == View.INVISIBLE) {
                        videoControls.setVisibility(View.VISIBLE);
                        videoControls.animate().alpha(1f);
                    } else {
                        videoControls.animate().alpha(0f);
                        videoControls.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (MainActivity.searchText.equals("Music")) {
                        setupMusicPlayer();
                        musicPlayerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        musicPlayerLayout.setVisibility(View.VISIBLE);
                        musicPlayerLayout.setTranslationY(mainViewLayout.getHeight());
                        musicPlayerLayout.animate()
                                .translationY(0f)
                                .setDuration(400)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                    }
                                })
                                .start();
                    }
                    else if (MainActivity.searchText.equals("Video")) {
                        controlsButtonsLayout.setVisibility(View.GONE);
                        musicControlsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().getWindow().setStatusBarColor(Color.parseColor("#000000"));
                            getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                        }
                        MainActivity.navBarLayout.setVisibility(View.GONE);
                        setupVideoPlayer();
                    }
                }
            }
        });
        // Returns to the mini bar. The bar is set back to musicControlsHeight, and the navigation and ads
        // are shown again. The buttons slide in from the right over 400 ms, and fullscreen is
        // left.
        backVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setStatusBarColor(Color.parseColor("#696969"));
                    getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                }
                musicControlsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.musicControlsHeight));

                MainActivity.navBarLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.VISIBLE);
                // linearlayout_V is the same overlay that videoControls holds.
                rootView.findViewById(R.id.linearlayout_V).setVisibility(View.GONE);
                controlsButtonsLayout.setVisibility(View.VISIBLE);
                controlsButtonsLayout.setTranslationX(musicControlsLayout.getWidth());
                animationLayout.setVisibility(View.VISIBLE);
                controlsButtonsLayout.animate()
                        .translationX(0f)
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        })
                        .start();
                exitFullscreen();
            }
        });
        // The handler ignores isChecked: it flips the stored play-forward flag between "0" and "1"
        // and sets the switch to match the new stored value.
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (videoDatabase.getPlayForwardFlags().get(0).equals("0")) {
                    videoSwitch.setChecked(true);
                    videoDatabase.setPlayForward("1");
                } else {
                    videoSwitch.setChecked(false);
                    videoDatabase.setPlayForward("0");
                }
            }
        });
        // Chooses by isFullscreen; enterFullscreen and exitFullscreen each update that flag.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    enterFullscreen();
                    fullscreenButton.setImageResource(R.drawable.fullscreen_exit);
                } else {
                    exitFullscreen();
                    fullscreenButton.setImageResource(R.drawable.fullscreen);
                }
            }
        });
    }
    /**
     * Binds the full music player's views, sets the shuffle, repeat and play icons from stored
     * flags and the service player, fills the name, artist and covers from pendingTitle and
     * pendingMessage, and wires the controls. MusicService.mediaPlayer must be non-null, since
     * isPlaying is called here outside any try. Previous and next both load the chosen track into
     * the service player and refresh the same views in their prepared callback.
     */
    public void setupMusicPlayer() {
        musicDatabase = new AudioDatabase(getContext());

        playPauseButton = rootView.findViewById(R.id.btnstart);
        prevButton = rootView.findViewById(R.id.btn_prev);
        nextButton = rootView.findViewById(R.id.btn_next);
        repeatButton = rootView.findViewById(R.id.btn_repet);
        shuffleButton = rootView.findViewById(R.id.btn_shuf);
        songImage = rootView.findViewById(R.id.img_music_name_song);
        progressText = rootView.findViewById(R.id.txt_progress);
        totalTimeText = rootView.findViewById(R.id.txt_total);
        songNameText = rootView.findViewById(R.id.txt_name_musicplayer);
        artistText = rootView.findViewById(R.id.txt_artist_musicplayer);
        ConstraintLayout linearLayout = rootView.findViewById(R.id.cons_music);
        musicSeekBar = rootView.findViewById(R.id.progress_musicPlayer);


        if (adsLayout.getVisibility() == View.VISIBLE) {
            adsLayout.setVisibility(View.GONE);
        }
        // Shuffle is stored as "1" or "0", and "1" gets the highlighted background.
        if (musicDatabase.getRandoms().get(0).equals("1")) {
            shuffleButton.setBackground(getResources().getDrawable(R.drawable.black_and_white_background));
        } else {
            shuffleButton.setBackground(getResources().getDrawable(R.drawable.cirlce_btn));
        }
        // The repeat flag has three stored values: "reapetall", "repetone", and any other value,
        // which is shown as play forward.
        if (musicDatabase.getFlags().get(0).equals("reapetall")) {
            repeatButton.setImageResource(R.drawable.reapetall);
        } else if (musicDatabase.getFlags().get(0).equals("repetone")) {
            repeatButton.setImageResource(R.drawable.repetone);
        } else {
            repeatButton.setImageResource(R.drawable.inforward);
        }

        if (!MusicService.mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
        }

        // The album artist of pendingMessage fills the artist line. A missing tag, a null path or
        // a path the retriever rejects all give "Unknown Artist".
        try {
            metadataRetriever.setDataSource(MainActivity.pendingMessage);
            artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            if (artistName.isEmpty()) {
                artistName = "Unknown Artist";
            }
        } catch (NullPointerException e) {
            artistName = "Unknown Artist";
        } catch (IllegalArgumentException e) {
            artistName = "Unknown Artist";
        }
        songNameText.setText(MainActivity.pendingTitle);
        artistText.setText(artistName);

        // The full player's cover and the mini bar image are each loaded from the same path, one
        // loader call each.
        musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
        musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                String text;
                // Flips the stored shuffle flag, updates the background and shows a snackbar
                // naming the new state.
                if (musicDatabase.getRandoms().get(0).equals("0")) {
                    musicDatabase.setRandom("1");
                    shuffleButton.setBackground(getResources().getDrawable(R.drawable.black_and_white_background));
                    text = "Shuffle Mode on";
                } else {
                    musicDatabase.setRandom("0");
                    shuffleButton.setBackground(getResources().getDrawable(R.drawable.cirlce_btn));
                    text = "Shuffle Mode off";
                }
                Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
            }
        });

        // Tapping the cover collapses the full player: the panel slides down, the mini bar goes
        // back to MainActivity.musicControlsHeight, and the navigation and bar colours return.
        songImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMusicPlayer();

                musicControlsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.musicControlsHeight));

                animationLayout.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setStatusBarColor(Color.parseColor("#696969"));
                    getActivity().getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                }
                MainActivity.navBarLayout.setVisibility(View.VISIBLE);
            }
        });


        repeatButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                // Cycles reapetall, then repetone, then inforward, then back to reapetall; an
                // unknown stored value also moves on to reapetall.
                if (musicDatabase.getFlags().get(0).equals("reapetall")) {
                    Snackbar.make(view, "Reapet one", Snackbar.LENGTH_LONG).show();
                    repeatButton.setImageResource(R.drawable.repetone);
                    musicDatabase.setFlag("repetone");
                } else if (musicDatabase.getFlags().get(0).equals("repetone")) {
                    Snackbar.make(view, "Play in Forward", Snackbar.LENGTH_LONG).show();
                    repeatButton.setImageResource(R.drawable.inforward);
                    musicDatabase.setFlag("inforward");
                } else {
                    Snackbar.make(view, "Reapet All", Snackbar.LENGTH_LONG).show();
                    repeatButton.setImageResource(R.drawable.reapetall);
                    musicDatabase.setFlag("reapetall");
                }
            }
        });

        // In shuffle mode a uniformly random index is picked, which can be the current track
        // again, and nextInt needs at least one track in the library. Otherwise it steps back one
        // track.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (musicDatabase.getRandoms().get(0).equals("1")) {
                    MainActivity.currentPosition = new Random().nextInt(musicDatabase.getPaths().size());
                    MainActivity.pendingTitle = musicDatabase.getNames().get(MainActivity.currentPosition);
                    MainActivity.pendingMessage = musicDatabase.getPaths().get(MainActivity.currentPosition);
                    // The player is stopped and reset first, because setDataSource is allowed only
                    // on a reset player; prepare then blocks until the file is ready, and an
                    // IOException is only printed.
                    MusicService.mediaPlayer.stop();
                    MusicService.mediaPlayer.reset();
                    try {
                        MusicService.mediaPlayer.setDataSource(MainActivity.pendingMessage);
                        MusicService.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The prepared callback refreshes both titles, the list highlight when the
                    // music tab is showing, the artist, both covers and the pause icon, then
                    // starts playback and updates the notification.
                    MusicService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            songNameText.setText(MainActivity.pendingTitle);
                            musicTitleText.setText(MainActivity.pendingTitle);

                            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
                                MusicFragment musicFragment = (MusicFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                musicFragment.loader.adapter.syncPlayback();
                            }
                            try {
                                metadataRetriever.setDataSource(MainActivity.pendingMessage);
                                artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                                if (artistName.isEmpty()) {
                                    artistName = "Unknown Artist";
                                }
                            } catch (NullPointerException e) {
                                artistName = "Unknown Artist";
                            }
                            artistText.setText(artistName);

                            musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                            musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));

                            playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
                            mp.start();

                            MusicService.notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                        }
                    });
                } else {
                    if (MainActivity.currentPosition - 1 < 0) {
                        // At index 0 there is no earlier track, so the current one restarts from
                        // the beginning.
                        MusicService.mediaPlayer.seekTo(0);
                    } else {
                        MainActivity.currentPosition--;
                        MainActivity.pendingTitle = musicDatabase.getNames().get(MainActivity.currentPosition);
                        MainActivity.pendingMessage = musicDatabase.getPaths().get(MainActivity.currentPosition);
                        MusicService.mediaPlayer.stop();
                        MusicService.mediaPlayer.reset();
                        try {
                            MusicService.mediaPlayer.setDataSource(MainActivity.pendingMessage);
                            MusicService.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MusicService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                songNameText.setText(MainActivity.pendingTitle);
                                musicTitleText.setText(MainActivity.pendingTitle);
                                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
                                    MusicFragment musicFragment = (MusicFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                    musicFragment.loader.adapter.syncPlayback();
                                }
                                try {
                                    metadataRetriever.setDataSource(MainActivity.pendingMessage);
                                    artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                                    if (artistName.isEmpty()) {
                                        artistName = "Unknown Artist";
                                    }
                                } catch (NullPointerException e) {
                                    artistName = "Unknown Artist";
                                }
                                artistText.setText(artistName);

                                musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));

                                playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
                                mp.start();
                                MusicService.notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                            }
                        });
                    }
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaFragment.togglePlayPause();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next mirrors previous: shuffle picks a random index, otherwise it advances one
                // track.
                if (musicDatabase.getRandoms().get(0).equals("1")) {
                    MainActivity.currentPosition = new Random().nextInt(musicDatabase.getPaths().size());
                    MainActivity.pendingTitle = musicDatabase.getNames().get(MainActivity.currentPosition);
                    MainActivity.pendingMessage = musicDatabase.getPaths().get(MainActivity.currentPosition);
                    MusicService.mediaPlayer.stop();
                    MusicService.mediaPlayer.reset();
                    try {
                        MusicService.mediaPlayer.setDataSource(MainActivity.pendingMessage);
                        MusicService.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MusicService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            songNameText.setText(MainActivity.pendingTitle);

                            musicTitleText.setText(MainActivity.pendingTitle);
                            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
                                MusicFragment musicFragment = (MusicFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                musicFragment.loader.adapter.syncPlayback();
                            }
                            try {
                                metadataRetriever.setDataSource(MainActivity.pendingMessage);
                                artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                                if (artistName.isEmpty()) {
                                    artistName = "Unknown Artist";
                                }
                            } catch (NullPointerException e) {
                                artistName = "Unknown Artist";
                            }
                            artistText.setText(artistName);

                            musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                            musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));

                            playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
                            mp.start();
                            MusicService.notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                        }
                    });
                } else {
                    // The last index is size - 1: with 4 names at index 3, 3 + 1 > 3, so the click
                    // does nothing and the current track keeps playing.
                    if (MainActivity.currentPosition + 1 > musicDatabase.getNames().size() - 1) {
                    } else {
                        MainActivity.currentPosition++;
                        MainActivity.pendingTitle = musicDatabase.getNames().get(MainActivity.currentPosition);
                        MainActivity.pendingMessage = musicDatabase.getPaths().get(MainActivity.currentPosition);
                        MusicService.mediaPlayer.stop();
                        MusicService.mediaPlayer.reset();
                        try {
                            MusicService.mediaPlayer.setDataSource(MainActivity.pendingMessage);
                            MusicService.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MusicService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                songNameText.setText(MainActivity.pendingTitle);

                                musicTitleText.setText(MainActivity.pendingTitle);
                                if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MusicFragment) {
                                    MusicFragment musicFragment = (MusicFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                                    musicFragment.loader.adapter.syncPlayback();
                                }
                                try {
                                    metadataRetriever.setDataSource(MainActivity.pendingMessage);
                                    artistName = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                                    if (artistName.isEmpty()) {
                                        artistName = "Unknown Artist";
                                    }
                                } catch (NullPointerException e) {
                                    artistName = "Unknown Artist";
                                }
                                artistText.setText(artistName);

                                musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));

                                playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
                                mp.start();
                                MusicService.notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                            }
                        });
                    }
                }
            }
        });
        // As with the video seek bar, dragging only previews the time in progressText; the service
        // player seeks once, on release, to the last stored progress.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                if (fromUser) {
                    isSeeking = true;
                    progressText.setText(formatTime(String.valueOf(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MusicService.mediaPlayer.seekTo(progress);
                isSeeking = false;
            }
        });
    }
    /**
     * Makes the panel visible, shifts it down by the full height of mainViewLayout so it starts
     * below the screen area, then slides it back to its resting place over 400 ms.
     */
    public void showMusicPlayer() {
        musicPlayerLayout.setVisibility(View.VISIBLE);
        musicPlayerLayout.setTranslationY(mainViewLayout.getHeight());
        musicPlayerLayout.animate()
                .translationY(0f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .start();
    }
    /**
     * First nulls progressText, musicSeekBar and totalTimeText, which setupMusicPlayer binds again
     * the next time the panel opens. It then slides the panel down by the height of mainViewLayout
     * over 400 ms and sets it GONE only when the animation ends, so the panel stays in view while
     * it slides.
     */
    public void hideMusicPlayer() {
        progressText = null;
        musicSeekBar = null;
        totalTimeText = null;
        musicPlayerLayout.animate()
                .translationY(mainViewLayout.getHeight())
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        musicPlayerLayout.setVisibility(View.GONE);
                    }
                })
                .start();
    }


}
