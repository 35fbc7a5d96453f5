/*
 * Hosts three bottom-navigation tabs as fragments tagged "0" (browser home), "1" (media player)
 * and "2" (settings). Each tab is added once and afterwards only shown or hidden, never replaced.
 * Startup seeds default database rows on first run, restores a saved position, sends a Volley
 * update check, asks for storage permissions, sizes the music controls from screen density and
 * loads a banner ad. Back presses are routed to whichever tab is visible, and a URL flagged in
 * shared preferences is loaded into the browser tab on resume.
 */
package com.valmerel.videodownloader;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.browser.AudioDatabase;
import app.browser.BrowserFragment;
import app.browser.DownloadDatabase;
import app.browser.HomeFragment;
import app.browser.MediaFragment;
import app.browser.NoOpCallback;
import app.browser.SettingsFragment;
import app.browser.UpdateCheckCallback;
import app.browser.VideoDatabase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

/**
 * Many fields are static, so they hold the views and state of the most recently created instance
 * and stay reachable after that instance is destroyed.
 */
public class MainActivity extends AppCompatActivity {
    // Height of the music controls bar, chosen from the screen density
    public static int musicControlsHeight;
    /**
     * Made visible once the banner ad loads, and again when back leaves the media player's
     * expanded player or portrait fullscreen video.
     */
    public static LinearLayout adsBarLayout;
    public static HomeFragment homeFragment;
    /**
     * Reassigned from the fragment manager by tag on each back press. The navigation listener
     * creates a new tab fragment only when the field does not already hold one of the right type.
     */
    public Fragment musicPlayerFragment, secFragment, currentFragment;
    /**
     * Requested once per onCreate with a GET; the response goes to UpdateCheckCallback.
     */
    public String versionUrl = "http://updates.example/getVersionBrowser.php";
    public RequestQueue requestQueue;
    /**
     * Read from the "position" preferences in onCreate and written back in onDestroy, so it
     * survives restarts of the activity.
     */
    public static int currentPosition ;
    public static BottomNavigationView navigation;
    public FrameLayout mainFrameLayout;
    public SettingsFragment settingsFragment;
    public MediaFragment mediaFragment;
    public static String oldPathTree, contentTree;
    public static String pathTree = "";
    public VideoDatabase videodb;
    public static boolean videoBoolean = false;
    public static LinearLayout navBarLayout;
    public static AdView mAdView;
    public static Activity activity;
    public static boolean isDeamon= false;
    /**
     * Tag of the tab currently shown: "0" browser, "1" media, "2" settings. It is passed to
     * showTab as the tab to hide, so it must be updated after every switch.
     */
    public String shownTabTag ="0";
    public static String searchText = "";
    public static boolean isLoading = false;
    public static String pendingTitle, pendingMessage;
    public static boolean pendingFlag = false;
    /**
     * Does not call super, so back never finishes the activity. There are three independent
     * blocks, one per tab tag, and each acts only when its tab is visible. A missing tab or an
     * unexpected fragment type throws inside its try and is swallowed, so that block does nothing.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        try{
            currentFragment = getSupportFragmentManager().findFragmentByTag("0");
            if (!currentFragment.isHidden()&& currentFragment instanceof HomeFragment ){
                // Checks the browser page at browserTabIndex in priority order: more menu,
                // download panel, loading panel, then web history. Each press closes only the
                // first one that is open.
                if (((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).moreMenuLayout.getVisibility() == View.VISIBLE){
                    ((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).hideMoreMenu(((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).moreMenuLayout ,((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).navLayout , ((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).moreAnimationLayout);
                }else if(((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).downloadPanel.getVisibility() == View.VISIBLE) {
                    ((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).hidePanel(((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).downloadPanel);
                }else if (((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).loadingPanel.getVisibility() == View.VISIBLE) {
                    ((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).hidePanel(((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).loadingPanel);
                }else {
                    // Back moves through the WebView's history only when no overlay is open; with
                    // no history left, it falls to the two-press exit.
                    if (((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).webView.canGoBack()){
                        ((BrowserFragment)((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).webView.goBack();
                    }else {
                        // Two-press exit: the first press arms the flag and shows the hint, and a
                        // second press within 2000 ms sends the task to the background without
                        // destroying it. Example: presses at 0 ms and 1500 ms exit, while presses
                        // at 0 ms and 2500 ms only re-arm, because the runnable posted at 0 ms has
                        // cleared the flag at 2000 ms.
                        if (exitArmed){
                            moveTaskToBack(true);
                        }

                        exitArmed = true;
                        Snackbar.make(mainFrameLayout,"Click Again to Exit",Snackbar.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitArmed = false;
                            }
                        }, 2000);

                    }
                }

            }
        }catch (Exception e){}
        try {

            musicPlayerFragment = getSupportFragmentManager().findFragmentByTag("1");
            // The media tab has three back states: the full music player is open, a video fills
            // the whole frame, or neither, which falls to the two-press exit.
            if (!musicPlayerFragment.isHidden()&& musicPlayerFragment instanceof MediaFragment ){
                if (MediaFragment.musicPlayerLayout.getVisibility() == View.VISIBLE){
                    adsBarLayout.setVisibility(View.VISIBLE);
                    navBarLayout.setVisibility(View.VISIBLE);
                    ((MediaFragment)musicPlayerFragment).animationLayout.setVisibility(View.VISIBLE);
                    ((MediaFragment)musicPlayerFragment).hideMusicPlayer();
                    // Restores the collapsed controls bar to the density-based height from
                    // onCreate; LayoutParams reads the value as pixels.
                    MediaFragment.musicControlsLayout.setLayoutParams( new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, musicControlsHeight));
                    // setStatusBarColor and setNavigationBarColor exist only from API 21, hence
                    // the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.parseColor("#696969"));
                        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                    }

                }else if (MediaFragment.videoLayout.getHeight() == mainFrameLayout.getHeight()){
                    // A video layout as tall as the main frame counts as fullscreen. In landscape
                    // the fragment's exitFullscreen does the exit and the ads bar is not touched.
                    // In both orientations the control buttons start shifted right by the controls
                    // bar width and slide back to 0 over 400 ms.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        navBarLayout.setVisibility(View.VISIBLE);
                        ((MediaFragment)musicPlayerFragment).exitFullscreen();
                        ((MediaFragment)musicPlayerFragment).animationLayout.setVisibility(View.VISIBLE);
                        MediaFragment.musicControlsLayout.setLayoutParams( new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, musicControlsHeight));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(Color.parseColor("#696969"));
                            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                        }
                        ((MediaFragment)musicPlayerFragment).controlsButtonsLayout.setVisibility(View.VISIBLE);
                        ((MediaFragment)musicPlayerFragment).rootView.findViewById(R.id.linearlayout_V).setVisibility(View.GONE);
                        ((MediaFragment)musicPlayerFragment).controlsButtonsLayout.setTranslationX(MediaFragment.musicControlsLayout.getWidth());
                        ((MediaFragment)musicPlayerFragment).controlsButtonsLayout.animate().translationX(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                            }
                        }).start();
                    } else{
                        // Portrait fullscreen: shows both bars again and restores the controls
                        // without calling exitFullscreen.
                        adsBarLayout.setVisibility(View.VISIBLE);
                        navBarLayout.setVisibility(View.VISIBLE);
                        MediaFragment.musicControlsLayout.setLayoutParams( new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, musicControlsHeight));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(Color.parseColor("#696969"));
                            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                        }

                        ((MediaFragment)musicPlayerFragment).animationLayout.setVisibility(View.VISIBLE);
                        ((MediaFragment)musicPlayerFragment).controlsButtonsLayout.setVisibility(View.VISIBLE);
                        ((MediaFragment)musicPlayerFragment).rootView.findViewById(R.id.linearlayout_V).setVisibility(View.GONE);
                        ((MediaFragment)musicPlayerFragment).controlsButtonsLayout.setTranslationX(MediaFragment.musicControlsLayout.getWidth());
                        ((MediaFragment)musicPlayerFragment).controlsButtonsLayout.animate().translationX(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        }).start();
                    }
                }else {
                    // Same two-press exit as the browser tab, sharing the one exitArmed flag.
                    if (exitArmed){
                        moveTaskToBack(true);
                    }

                    exitArmed = true;
                    Snackbar.make(mainFrameLayout,"Click Again to Exit",Snackbar.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitArmed = false;
                        }
                    }, 2000);
                }

            }
        }catch (Exception e){}
        try {
            secFragment = getSupportFragmentManager().findFragmentByTag("2");
            // The settings tab has no inner views to close, so back there goes straight to the
            // two-press exit. The instanceof test comes first, so a missing tab is skipped without
            // an exception.
            if (secFragment instanceof SettingsFragment && !secFragment.isHidden())

            {
                if (exitArmed) {
                    moveTaskToBack(true);
                }
                exitArmed = true;
                Snackbar.make(mainFrameLayout, "Click Again to Exit", Snackbar.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitArmed = false;
                    }
                }, 2000);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Set by a back press and cleared 2000 ms later by a posted runnable; shared by the exit paths
     * of all three tabs.
     */
    public boolean exitArmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after the layout is inflated, and the static view fields are
        // replaced on every creation.
        setContentView(R.layout.activity_main);
        mainFrameLayout = findViewById(R.id.framelayout);
        final TextView mTextMessage = findViewById(R.id.message);
         navigation = findViewById(R.id.nav_view);
        // Static, so it refers to the newest instance.
        activity = MainActivity.this;
        videodb = new VideoDatabase(getApplicationContext());
        AudioDatabase audiodb = new AudioDatabase(getApplicationContext());
        DownloadDatabase downloadDb = new DownloadDatabase(getApplicationContext());

        new Handler();
        mAdView = findViewById(R.id.adView_mainAct);
        adsBarLayout = findViewById(R.id.lin_ads);

        homeFragment = new HomeFragment();
        settingsFragment = new SettingsFragment();
        mediaFragment = new MediaFragment();
        navBarLayout = findViewById(R.id.lin_nav);
        // On the first run, reset the databases and write their default rows
        Boolean updateEnable = getSharedPreferences("perupdate", Context.MODE_PRIVATE).getBoolean("IncresingUpdate", true);
        // The flag defaults to true, so this block runs on the first launch and after app data is
        // cleared, then sets the flag false below.
        if (updateEnable == true) {
            // Deletes the database files by name, so the writable databases opened below are
            // created afresh.
            getApplicationContext().deleteDatabase("db Audio");
            getApplicationContext().deleteDatabase("db Video");
            getApplicationContext().deleteDatabase("db Favorite");
            SQLiteDatabase writableAudioDb = new AudioDatabase(getApplicationContext()).getWritableDatabase();

            // Inserts one row of defaults into db_AudioFlag; insert returns the new row id, or -1
            // on failure.
            ContentValues audioFlagValues = new ContentValues();

            audioFlagValues.put("flag", "repetone");
            audioFlagValues.put("random", "0");

            long audioFlagRowId = writableAudioDb.insert("db_AudioFlag", null, audioFlagValues);

            if (audioFlagRowId == -1) {

            } else {

            }

            // videodb has not opened a database yet, so getWritableDatabase creates the file that
            // was deleted above.
            SQLiteDatabase writableVideoDb = videodb.getWritableDatabase();

            ContentValues videoSwitchValues = new ContentValues();

            videoSwitchValues.put("isPlayForward", "1");
            videoSwitchValues.put("isReapet", "0");

            long videoSwitchRowId = writableVideoDb.insert("db_videoSwitch", null, videoSwitchValues);

            if (videoSwitchRowId == -1) {

            } else {

            }
            // Cleared only after both inserts, so a crash before this line repeats the reset on
            // the next launch.
            SharedPreferences.Editor editor = getSharedPreferences("perupdate", Context.MODE_PRIVATE).edit();
            editor.putBoolean("IncresingUpdate", false);
            editor.apply();

        }


        // Defaults to 0 when nothing was saved.
        currentPosition = getSharedPreferences("position", Context.MODE_PRIVATE).getInt("position", 0);

        // The previous tag "" matches no fragment, so nothing is hidden on first show. A recreated
        // activity gets its tabs back from the fragment manager, and the tab that was shown stays.
        if (savedInstanceState == null) {
            showTab(homeFragment, "0", "");
        }
        shownTabTag = "0";
        // If both of these tags are visible, the later one, "2", wins.
        for (String tag : new String[]{"1", "2"}) {
            if (getSupportFragmentManager().findFragmentByTag(tag) != null && !getSupportFragmentManager().findFragmentByTag(tag).isHidden()) {
                shownTabTag = tag;
            }
        }
        StringRequest request = null;
        // Volley StringRequest: a success goes to UpdateCheckCallback and an error to
        // NoOpCallback, and each is given this activity.
        request = new StringRequest(
                Request.Method.GET
                , versionUrl
                , new UpdateCheckCallback(this)
                , new NoOpCallback(this)
        );
        requestQueue =
                Volley.newRequestQueue(getApplicationContext());
        // Clears the queue's cache so the version check is not answered from a stored copy.
        requestQueue.getCache().clear();
        requestQueue.add(request);
        // Asks only when read access is missing; the answer arrives in onRequestPermissionsResult
        // with code 1.
        requestStoragePermissions();
        // Converts density to dpi and picks a pixel height per bucket. Example: density 2.0 gives
        // 320 dpi and 144 px, and 1.5 gives 240 dpi and 96 px. Density 3.0 gives 480 dpi, which
        // falls through to 192, as does a dpi of 0 or less.
        float densityPixel = this.getResources().getDisplayMetrics().density;
        int dpi = (int)(densityPixel * 160);
        if (dpi <=120 && dpi > 0){
            musicControlsHeight = 48;
        }else if (dpi <= 160 && dpi > 120){
            musicControlsHeight = 64;
        }else if (dpi <= 240 && dpi > 160){
            musicControlsHeight = 96;
        }else if (dpi <= 320 && dpi > 240){
            musicControlsHeight = 144;
        }else{
            musicControlsHeight= 192;
        }


        // The ads bar is not shown here; onAdLoaded shows it, so a failed load leaves it as the
        // layout set it.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adsBarLayout.setVisibility(View.VISIBLE);
            }
        });
        // Each case shows a tab and then records it in shownTabTag, which the next switch hides.
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {


                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int id = item.getItemId();

                        switch (id) {
                            case R.id.bottom_browser:
                                // shownTabTag holds the tag of the tab now shown, and it is passed as
                                // the tab to hide. Reselecting the current tab returns early
                                // inside showTab.
                                showTab(homeFragment, "0", shownTabTag);
                                shownTabTag = "0";

                                return true;
                            // No break: after saving "video" = "true" this falls into default and
                            // opens the media tab. Any unknown item id also lands in default.
                            case R.id.bottom_mediaplayer:
                                SharedPreferences sharedvideo = getSharedPreferences("video", MODE_PRIVATE);

                                SharedPreferences.Editor editor = sharedvideo.edit();
                                editor.putString("video", "true");
                                editor.commit();
                            default:
                                // If tag "1" already exists, for example after the activity is
                                // recreated, showTab shows the stored fragment and drops this
                                // instance.
                                musicPlayerFragment = musicPlayerFragment instanceof MediaFragment ? musicPlayerFragment : new MediaFragment();
                                showTab(musicPlayerFragment, "1", shownTabTag);
                                shownTabTag = "1";
                                return true;
                            case R.id.bottom_setting:

                                // Reuses the settings fragment from the last selection. A new one
                                // is made only when secFragment holds something else, such as the
                                // null that onBackPressed stores when tag "2" is missing.
                                secFragment = secFragment instanceof SettingsFragment ? secFragment : new SettingsFragment();
                                showTab(secFragment, "2", shownTabTag);
                                shownTabTag = "2";

                                return true;
                        }
                    }
                }
        );


    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Only request code 1 is handled. grantResult[0] refers to the first permission asked for,
        // WRITE_EXTERNAL_STORAGE, and the later results are not read.
        if (requestCode == 1) {
            // An interrupted request delivers no results
            if (grantResult.length == 0) {
                return;
            }
            if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mainFrameLayout, "Permissions Granted", Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                // The rationale check needs API 23. It returns true when the user denied before
                // without choosing not to be asked again, and then a dialog offers a retry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("Permission required");
                        builder.setMessage("Without permissions you can't Download Files or Use your Media Player, Are you sure you want to deny this permission?");
                        builder.setPositiveButton("I'M Sure", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        builder.setNegativeButton("RE-TRY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry calls the same request, which asks again only while read
                                // access is still missing.
                                requestStoragePermissions();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Snackbar.make(mainFrameLayout, "Permissions Not Granted", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

    // Shows the tab with the given tag (adding it the first time) and hides the previous one
    public void showTab(Fragment fragment, String tag, String tags) {
        // When the tab already exists, the fragment argument is ignored and the stored fragment is
        // shown.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {

            // Reference comparison. In this class both tags are always string literals, which Java
            // interns, so reselecting the shown tab returns here.
            if (tags == tag){
                return;
            }
            try {
                // Show and hide are separate commits; commit only schedules them, and they run in
                // order on the main thread.
                getSupportFragmentManager().beginTransaction().show(getSupportFragmentManager().findFragmentByTag(tag)).commit();

                getSupportFragmentManager().beginTransaction()
                        .hide(getSupportFragmentManager().findFragmentByTag(tags)).commit();
            } catch (NullPointerException e) {

            }
        } else {
            // First visit: the fragment is added into the frame under its tag, then the previous
            // tab is hidden. When the previous tag finds no fragment, as with "" on the first
            // call, hide throws and the catch skips it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.framelayout, fragment, tag).commit();
            try {
                getSupportFragmentManager().beginTransaction()
                        .hide(getSupportFragmentManager().findFragmentByTag(tags)).commit();
            } catch (NullPointerException e) {

            }
        }

    }
    // save the position
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in onCreate.
        requestQueue.stop();
        // commit writes synchronously, so the position is stored before this method returns.
        SharedPreferences.Editor editor = getSharedPreferences("position", Context.MODE_PRIVATE).edit();
        editor.putInt("position", currentPosition);
        editor.commit();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The browser page is reached through HomeFragment's pager adapter at browserTabIndex. Any
        // exception, such as the home tab not existing yet, is swallowed, and the History flag
        // then stays set for the next resume.
        try{
            currentFragment = getSupportFragmentManager().findFragmentByTag("0");

            SharedPreferences sharedPreferences = getSharedPreferences("URLDATA", Context.MODE_PRIVATE);
            // A true "History" flag in "URLDATA" marks a URL to load. The browser view is shown,
            // the placeholder and no-internet views are hidden, and the URL is put into the field
            // and loaded.
            if (sharedPreferences.getBoolean("History", false) == true && currentFragment instanceof HomeFragment) {
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).webView.setVisibility(View.VISIBLE);
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).placeholderBox.setVisibility(View.GONE);
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).noInternetLayout.setVisibility(View.GONE);
                // Defaults to an empty string when no URL was stored.
                String url = sharedPreferences.getString("URL", "");
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).urlInput.setText(url);
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).pageProgressBar.setVisibility(View.VISIBLE);
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).webView.loadUrl(url);
                // Cleared after loading so the same URL is not loaded again on the next resume.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("History", false);
                editor.commit();
                ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).hideMoreMenu(((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).moreMenuLayout, ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).navLayout, ((BrowserFragment) ((HomeFragment) currentFragment).getPagerAdapter().getFragments().get(HomeFragment.browserTabIndex)).moreAnimationLayout);
            }

        }catch (Exception e){
        }
    }
    /**
     * Checks only READ_EXTERNAL_STORAGE but asks for the whole set under request code 1. From API
     * 30 the set also includes MANAGE_EXTERNAL_STORAGE. INTERNET is granted at install and is
     * simply listed with them.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                                Manifest.permission.MANAGE_EXTERNAL_STORAGE }, 1);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 1);
            }
        }
    }

}
