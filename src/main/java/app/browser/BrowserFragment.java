package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerel.videodownloader.Bookmarks;
import com.valmerel.videodownloader.DownloadService;
import com.valmerel.videodownloader.DownloadService_DoubleFiles;
import com.valmerel.videodownloader.History;
import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BrowserFragment extends Fragment {
    public static View fullscreenView;
    public String audioFilePath;
    public String audioUrl;
    public StringBuilder instagramIdBuilder;
    public WebView webView;
    public EditText urlInput;
    public ImageView internetIcon;
    public TextView internetStatusText;
    public LinearLayout placeholderBox;
    public LinearLayout noInternetLayout;
    public LinearLayout reloadButton;
    public LinearLayout nextButton;
    public LinearLayout previousButton;
    public LinearLayout newTabButton;
    public LinearLayout closeAllButton;
    public LinearLayout closeTabButton;
    public LinearLayout bookmarkButton;
    public FloatingActionButton downloadFab;
    public LinearLayout tabsButton;
    public LinearLayout searchButton;
    public LinearLayout moreMenuLayout;
    public LinearLayout moreAnimationLayout;
    public ImageView menuToggleIcon;
    public ImageView downloadThumbnail;
    public FrameLayout videoContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ProgressBar pageProgressBar;
    public LinearLayout navLayout;
    public TextView retryText;
    public String savedUrl;

    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateTimeFormat;
    public HistoryDatabase historyDatabase;
    public FavoriteDatabase favoriteDatabase;
    public boolean isWifi;
    public boolean isMobileData;
    public ImageView facebookButton;
    public ImageView vimeoButton;
    public ImageView amazonButton;
    public ImageView instagramButton;
    public ImageView twitterButton;
    public ImageView imdbButton;
    public ImageView dailymotionButton;
    public ImageView metacafeButton;
    public TextView tabCount;
    public View rootView;
    public LinearLayout downloadPanel;
    public String fileName;
    public ImageView bookmarkIcon;
    public Animation shakeAnimation;
    public SwipeRefreshLayout swipeRefresh;
    public String videoUrl;
    public String thumbnailUrl;
    public LinearLayout loadingPanel;
    public LinearLayout audioSelectLayout;
    public LinearLayout shareButton;
    public LinearLayout layout144;
    public LinearLayout layout240;
    public LinearLayout layout360;
    public LinearLayout layout480;
    public LinearLayout layout720;
    public LinearLayout layout1080;
    public LinearLayout defaultSourceLayout;
    public Button differentSourceButton;
    public Button button144p;
    public Button button240p;
    public Button button360p;
    public Button button480p;
    public Button button720p;
    public Button button1080p;
    public Button buttonAudio;
    public TextView size144Text;
    public TextView size240Text;
    public TextView size360Text;
    public TextView size480Text;
    public TextView size720Text;
    public TextView size1080Text;
    public TextView audioSizeText;
    public TextView differentSourceText;
    public String facebookVideoId;
    public boolean hasVideoSource;
    public String quality;
    public String url144p;
    public String url240p;
    public String url360p;
    public String url480p;
    public String url720p;
    public String url1080p;
    public View selectedQualityView;
    public String downloadFolderPath;
    public String videoFilePath;
    public String mp4FilePath;
    public boolean hasSharedUrl;
    public boolean hasCheckedSavedUrl;
    public LinearLayout bookmarksButton;
    public LinearLayout historyButton;
    public ImageView clearUrlButton;
    public String filePath;
    public InterstitialAd interstitialAd;

    public BrowserFragment() {
        timeFormat = new SimpleDateFormat("HH:mm MMMM, dd");
        dateTimeFormat = new SimpleDateFormat("HH:mm:ss MMMM, dd");
        fileName = null;
        audioUrl = "";
        hasVideoSource = false;
        hasSharedUrl = false;
        isWifi = false;
        isMobileData = false;
        hasCheckedSavedUrl = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HomeFragment.browserTabIndex = getParentFragmentManager().getFragments().size() - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.clearCache(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateConnectionStatus();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_browser, viewGroup, false);
        new VideoDatabase(getContext());
        new AudioDatabase(getContext());
        new DownloadDatabase(getContext());
        historyDatabase = new HistoryDatabase(getContext());
        favoriteDatabase = new FavoriteDatabase(getContext());
        webView = (WebView) rootView.findViewById(R.id.webview);
        urlInput = (EditText) rootView.findViewById(R.id.txt_home);
        facebookButton = (ImageView) rootView.findViewById(R.id.btn_face_button);
        vimeoButton = (ImageView) rootView.findViewById(R.id.btn_google);
        amazonButton = (ImageView) rootView.findViewById(R.id.btn_play);
        instagramButton = (ImageView) rootView.findViewById(R.id.btn_insta);
        twitterButton = (ImageView) rootView.findViewById(R.id.btn_twitter);
        imdbButton = (ImageView) rootView.findViewById(R.id.btn_youtube);
        dailymotionButton = (ImageView) rootView.findViewById(R.id.btn_map);
        metacafeButton = (ImageView) rootView.findViewById(R.id.btn_metacafe);
        downloadFab = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton);
        pageProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        placeholderBox = (LinearLayout) rootView.findViewById(R.id.lin_box);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        internetIcon = (ImageView) rootView.findViewById(R.id.img_internet);
        internetStatusText = (TextView) rootView.findViewById(R.id.txt_internet);
        retryText = (TextView) rootView.findViewById(R.id.txt_retry);
        menuToggleIcon = (ImageView) rootView.findViewById(R.id.swipe_icon2);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swp_web);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.red));
        bookmarkIcon = (ImageView) rootView.findViewById(R.id.bookmarksite);
        bookmarkIcon.setTag(R.drawable.bookmark_this);
        reloadButton = (LinearLayout) rootView.findViewById(R.id.lin_relode);
        tabCount = (TextView) rootView.findViewById(R.id.txt_tab);
        moreAnimationLayout = (LinearLayout) rootView.findViewById(R.id.lin_more_animation);
        tabsButton = (LinearLayout) rootView.findViewById(R.id.lin_tabs);
        searchButton = (LinearLayout) rootView.findViewById(R.id.lin_search);
        moreMenuLayout = (LinearLayout) rootView.findViewById(R.id.lin_more);
        bookmarkButton = (LinearLayout) rootView.findViewById(R.id.lin_bookmark);
        nextButton = (LinearLayout) rootView.findViewById(R.id.lin_next);
        previousButton = (LinearLayout) rootView.findViewById(R.id.lin_previes);
        newTabButton = (LinearLayout) rootView.findViewById(R.id.lin_newTab);
        closeTabButton = (LinearLayout) rootView.findViewById(R.id.lin_closetab);
        closeAllButton = (LinearLayout) rootView.findViewById(R.id.lin_closeAll);
        bookmarksButton = (LinearLayout) rootView.findViewById(R.id.lin_bookmarks);
        historyButton = (LinearLayout) rootView.findViewById(R.id.lin_history);
        clearUrlButton = (ImageView) rootView.findViewById(R.id.btm_search_H);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.frm_video);
        downloadPanel = (LinearLayout) rootView.findViewById(R.id.lin_download_view);
        navLayout = (LinearLayout) getActivity().findViewById(R.id.lin_nav);
        downloadThumbnail = (ImageView) rootView.findViewById(R.id.img_download_view);
        loadingPanel = (LinearLayout) rootView.findViewById(R.id.lin_loadingData);
        audioSelectLayout = (LinearLayout) rootView.findViewById(R.id.lin_audio_select);
        shareButton = (LinearLayout) rootView.findViewById(R.id.share_link);

        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    layout144 = (LinearLayout) rootView.findViewById(R.id.lin144);
                    layout240 = (LinearLayout) rootView.findViewById(R.id.lin240);
                    layout360 = (LinearLayout) rootView.findViewById(R.id.lin360);
                    layout480 = (LinearLayout) rootView.findViewById(R.id.lin480);
                    layout720 = (LinearLayout) rootView.findViewById(R.id.lin720);
                    layout1080 = (LinearLayout) rootView.findViewById(R.id.lin1080);
                    LinearLayout audioLayout = (LinearLayout) rootView.findViewById(R.id.linAudio);
                    defaultSourceLayout = (LinearLayout) rootView.findViewById(R.id.lin_def_src);
                    size144Text = (TextView) rootView.findViewById(R.id.txt_144);
                    size240Text = (TextView) rootView.findViewById(R.id.txt_240);
                    size360Text = (TextView) rootView.findViewById(R.id.txt_360);
                    size480Text = (TextView) rootView.findViewById(R.id.txt_480);
                    size720Text = (TextView) rootView.findViewById(R.id.txt_720);
                    size1080Text = (TextView) rootView.findViewById(R.id.txt_1080);
                    audioSizeText = (TextView) rootView.findViewById(R.id.txt_audio);
                    differentSourceText = (TextView) rootView.findViewById(R.id.txt_dif_src);
                    differentSourceButton = (Button) rootView.findViewById(R.id.btn_dif_src);
                    button144p = (Button) rootView.findViewById(R.id.btn_144p);
                    button240p = (Button) rootView.findViewById(R.id.btn_240);
                    button360p = (Button) rootView.findViewById(R.id.btn_360);
                    button480p = (Button) rootView.findViewById(R.id.btn_480);
                    button720p = (Button) rootView.findViewById(R.id.btn_720);
                    button1080p = (Button) rootView.findViewById(R.id.btn_1080);
                    buttonAudio = (Button) rootView.findViewById(R.id.btn_audio);
                }
            }, (long) 0);
        } catch (Exception e) {
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.addJavascriptInterface(this, "FBDownloader");
        webView.clearCache(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        updateConnectionStatus();
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (!("android.intent.action.SEND".equals(action) && type != null)) {
            if (!hasCheckedSavedUrl) {
                hasCheckedSavedUrl = true;
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("URLData", Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean("isthereurl", false)) {
                    this.savedUrl = sharedPreferences.getString("url", "");
                    try {
                        if (this.savedUrl.equals("")) {
                            webView.setVisibility(View.GONE);
                            pageProgressBar.setVisibility(View.GONE);
                            placeholderBox.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else if (URLUtil.isValidUrl(this.savedUrl)) {
                            webView.loadUrl(this.savedUrl);
                            urlInput.setText(this.savedUrl.toLowerCase());
                            pageProgressBar.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.VISIBLE);
                            placeholderBox.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("isthereurl", true);
                            editor.putString("url", "");
                            editor.commit();
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("https://www.google.com/search?q=");
                            sb.append(this.savedUrl.toLowerCase());
                            sb.append("&oq=");
                            sb.append(this.savedUrl.toLowerCase());
                            sb.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                            webView.loadUrl(sb.toString());
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("https://www.google.com/search?q=");
                            sb2.append(this.savedUrl.toLowerCase());
                            sb2.append("&oq=");
                            sb2.append(this.savedUrl.toLowerCase());
                            sb2.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                            urlInput.setText(sb2.toString());
                            pageProgressBar.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.VISIBLE);
                            placeholderBox.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                            SharedPreferences.Editor editor2 = sharedPreferences.edit();
                            editor2.putBoolean("isthereurl", true);
                            editor2.putString("url", "");
                            editor2.commit();
                        }
                    } catch (NullPointerException e2) {
                        pageProgressBar.setVisibility(View.GONE);
                        placeholderBox.setVisibility(View.VISIBLE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                        SharedPreferences.Editor editor3 = sharedPreferences.edit();
                        editor3.putBoolean("isthereurl", true);
                        editor3.putString("url", "");
                        editor3.commit();
                    }
                }
            }
        } else if ("text/plain".equals(type)) {
            SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("URLData", Context.MODE_PRIVATE);
            String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
            if (stringExtra != null && URLUtil.isNetworkUrl(stringExtra)) {
                webView.loadUrl(stringExtra);
                urlInput.setText(stringExtra);
                pageProgressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                placeholderBox.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.GONE);
                navLayout.setVisibility(View.GONE);
                getActivity().getIntent().setData(null);
                hasSharedUrl = true;
                SharedPreferences.Editor editor4 = sharedPreferences2.edit();
                editor4.putBoolean("isthereurl", true);
                editor4.putString("url", "");
                editor4.commit();
            }
        }


        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (webView.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener());
        retryText.setOnClickListener(new RetryClickListener());
        facebookButton.setOnClickListener(new FacebookClickListener());
        dailymotionButton.setOnClickListener(new DailymotionClickListener());
        metacafeButton.setOnClickListener(new MetacafeClickListener());
        vimeoButton.setOnClickListener(new VimeoClickListener());
        amazonButton.setOnClickListener(new AmazonClickListener());
        instagramButton.setOnClickListener(new InstagramClickListener());
        twitterButton.setOnClickListener(new TwitterClickListener());
        imdbButton.setOnClickListener(new ImdbClickListener());
        clearUrlButton.setOnClickListener(new ClearUrlClickListener());
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (urlInput.getText().toString().isEmpty()) {
                        urlInput.setText("");
                    } else {
                        if (!URLUtil.isValidUrl(urlInput.getText().toString())) {
                            if (urlInput.getText().toString().length() < 5) {
                                pageProgressBar.setVisibility(View.VISIBLE);
                                WebView webView2 = webView;
                                StringBuilder sb = new StringBuilder();
                                sb.append("https://www.google.com/search?q=");
                                sb.append(urlInput.getText().toString());
                                sb.append("&oq=");
                                sb.append(urlInput.getText().toString());
                                sb.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                                webView2.loadUrl(sb.toString());
                                EditText editText = urlInput;
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("https://www.google.com/search?q=");
                                sb2.append(urlInput.getText().toString().toLowerCase());
                                sb2.append("&oq=");
                                sb2.append(urlInput.getText().toString().toLowerCase());
                                sb2.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                                editText.setText(sb2.toString());
                            } else if (urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 2) == '.' || urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 3) == '.' || urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 4) == '.' || urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 5) == '.') {
                                pageProgressBar.setVisibility(View.VISIBLE);
                                if (urlInput.getText().toString().contains("http://") || urlInput.getText().toString().contains("https://")) {
                                    webView.loadUrl(urlInput.getText().toString().toLowerCase());
                                    urlInput.setText(urlInput.getText().toString().toLowerCase());
                                } else {
                                    WebView webView3 = webView;
                                    StringBuilder sb3 = new StringBuilder();
                                    sb3.append("https://");
                                    sb3.append(urlInput.getText().toString().toLowerCase());
                                    webView3.loadUrl(sb3.toString());
                                    EditText editText2 = urlInput;
                                    StringBuilder sb4 = new StringBuilder();
                                    sb4.append("https://");
                                    sb4.append(urlInput.getText().toString().toLowerCase());
                                    editText2.setText(sb4.toString());
                                }
                            } else {
                                pageProgressBar.setVisibility(View.VISIBLE);
                                WebView webView4 = webView;
                                StringBuilder sb5 = new StringBuilder();
                                sb5.append("https://www.google.com/search?q=");
                                sb5.append(urlInput.getText().toString());
                                sb5.append("&oq=");
                                sb5.append(urlInput.getText().toString());
                                sb5.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                                webView4.loadUrl(sb5.toString());
                                EditText editText3 = urlInput;
                                StringBuilder sb6 = new StringBuilder();
                                sb6.append("https://www.google.com/search?q=");
                                sb6.append(urlInput.getText().toString().toLowerCase());
                                sb6.append("&oq=");
                                sb6.append(urlInput.getText().toString().toLowerCase());
                                sb6.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                                editText3.setText(sb6.toString());
                            }
                        } else {
                            pageProgressBar.setVisibility(View.VISIBLE);
                            webView.loadUrl(urlInput.getText().toString().toLowerCase());
                            urlInput.setText(urlInput.getText().toString().toLowerCase());
                        }
                        webView.setVisibility(View.VISIBLE);
                        placeholderBox.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.GONE);
                    }
                    BrowserFragment browserFragment = BrowserFragment.this;
                    hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (urlInput.getText().toString().isEmpty()) {
                    urlInput.setText("");
                } else {
                    if (!URLUtil.isValidUrl(urlInput.getText().toString())) {
                        if (urlInput.getText().toString().length() < 5) {
                            pageProgressBar.setVisibility(View.VISIBLE);
                            WebView webView2 = webView;
                            StringBuilder sb = new StringBuilder();
                            sb.append("https://www.google.com/search?q=");
                            sb.append(urlInput.getText().toString());
                            sb.append("&oq=");
                            sb.append(urlInput.getText().toString());
                            sb.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                            webView2.loadUrl(sb.toString());
                            EditText editText = urlInput;
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("https://www.google.com/search?q=");
                            sb2.append(urlInput.getText().toString().toLowerCase());
                            sb2.append("&oq=");
                            sb2.append(urlInput.getText().toString().toLowerCase());
                            sb2.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                            editText.setText(sb2.toString());
                        } else if (urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 2) == '.' || urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 3) == '.' || urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 4) == '.' || urlInput.getText().toString().charAt(urlInput.getText().toString().length() - 5) == '.') {
                            pageProgressBar.setVisibility(View.VISIBLE);
                            if (urlInput.getText().toString().contains("http://") || urlInput.getText().toString().contains("https://")) {
                                webView.loadUrl(urlInput.getText().toString().toLowerCase());
                                urlInput.setText(urlInput.getText().toString().toLowerCase());
                            } else {
                                WebView webView3 = webView;
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("https://");
                                sb3.append(urlInput.getText().toString().toLowerCase());
                                webView3.loadUrl(sb3.toString());
                                EditText editText2 = urlInput;
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append("https://");
                                sb4.append(urlInput.getText().toString().toLowerCase());
                                editText2.setText(sb4.toString());
                            }
                        } else {
                            pageProgressBar.setVisibility(View.VISIBLE);
                            WebView webView4 = webView;
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append("https://www.google.com/search?q=");
                            sb5.append(urlInput.getText().toString());
                            sb5.append("&oq=");
                            sb5.append(urlInput.getText().toString());
                            sb5.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                            webView4.loadUrl(sb5.toString());
                            EditText editText3 = urlInput;
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append("https://www.google.com/search?q=");
                            sb6.append(urlInput.getText().toString().toLowerCase());
                            sb6.append("&oq=");
                            sb6.append(urlInput.getText().toString().toLowerCase());
                            sb6.append("&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8");
                            editText3.setText(sb6.toString());
                        }
                    } else {
                        pageProgressBar.setVisibility(View.VISIBLE);
                        webView.loadUrl(urlInput.getText().toString().toLowerCase());
                        urlInput.setText(urlInput.getText().toString().toLowerCase());
                    }
                    webView.setVisibility(View.VISIBLE);
                    placeholderBox.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                BrowserFragment browserFragment = BrowserFragment.this;
                hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!urlInput.getText().toString().equals("")) {
                    webView.reload();
                    pageProgressBar.setVisibility(View.VISIBLE);
                    BrowserFragment browserFragment = BrowserFragment.this;
                    hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                if (urlInput.getText().toString().equals("")) {
                    Snackbar.make(view, "Cannot share empty url.", Snackbar.LENGTH_LONG).show();
                    return;
                }
                String shareText = urlInput.getText().toString();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
        tabsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                String[] titles = new String[getParentFragmentManager().getFragments().size()];
                try {
                    for (int i2 = 0; i2 < getParentFragmentManager().getFragments().size(); i2++) {
                        if (getParentFragmentManager().getFragments().get(i2) instanceof BrowserFragment) {
                            if (((BrowserFragment) getParentFragmentManager().getFragments().get(i2)).webView.getTitle() == null || ((BrowserFragment) getParentFragmentManager().getFragments().get(i2)).webView.getTitle().equals("")) {
                                titles[i2] = "Home Page";
                            } else {
                                titles[i2] = ((BrowserFragment) getParentFragmentManager().getFragments().get(i2)).webView.getTitle();
                            }
                        }
                    }

                    builder.setTitle("Tabs");

                    int checkedIndex = HomeFragment.browserTabIndex;

                    DialogInterface.OnClickListener checkedItemClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            HomeFragment.homeTabIndex = HomeFragment.browserTabIndex;
                            HomeFragment.browserTabIndex = which;
                            Fragment fragment = BrowserFragment.this;
                            int previousIndex = HomeFragment.homeTabIndex;
                            int currentIndex = HomeFragment.browserTabIndex;
                            if (fragment.getParentFragmentManager().getFragments().get(previousIndex) != null && fragment.getParentFragmentManager().getFragments().get(currentIndex) != null) {
                                FragmentManager fragmentManager = fragment.getParentFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.hide(fragment.getParentFragmentManager().getFragments().get(previousIndex));
                                fragmentTransaction.commit();
                                FragmentManager fragmentManager2 = fragment.getParentFragmentManager();
                                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                                fragmentTransaction2.show(fragment.getParentFragmentManager().getFragments().get(currentIndex));
                                fragmentTransaction2.commit();
                            }
                            BrowserFragment browserFragment = BrowserFragment.this;
                            hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
                        }
                    };

                    builder.setSingleChoiceItems(titles, checkedIndex, checkedItemClickListener);
                } catch (NullPointerException e) {
                }

                DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.setPositiveButton("Ok", dismissListener);
                builder.create().show();
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bookmarkIcon.getTag().equals(R.drawable.bookmarked)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.deletebookmark);
                    builder.setMessage("Are You Sure you want to delete this Site from Bookmarks?");

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            favoriteDatabase.deleteByUrl(webView.getUrl());
                            bookmarkIcon.setImageResource(R.drawable.bookmark_this);
                            bookmarkIcon.setTag(R.drawable.bookmark_this);
                        }
                    };

                    builder.setPositiveButton("Delete", onClickListener);

                    DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    };

                    builder.setNegativeButton("Cancel", onClickListener2);

                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        public void onShow(DialogInterface dialogInterface) {
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cardview_dark_background));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.cardview_dark_background));
                        }
                    });


                    dialog.show();
                } else if (urlInput.getText().toString().isEmpty() || webView.getTitle() == null || webView.getTitle().isEmpty()) {
                    Snackbar.make(getView(), "Failed to add bookmark", Snackbar.LENGTH_SHORT).show();
                } else if (webView.getTitle().equals("Webpage not available")) {
                    Snackbar.make(getView(), "Failed to add bookmark", Snackbar.LENGTH_SHORT).show();
                } else {
                    String url = webView.getUrl();
                    String title = webView.getTitle();
                    String dateAsString = String.valueOf(timeFormat.format(Calendar.getInstance().getTime()));

                    SQLiteDatabase writableDatabase = favoriteDatabase.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("url", url);
                    contentValues.put("title", title);
                    contentValues.put("date", dateAsString);
                    writableDatabase.insert("favorite", null, contentValues);

                    Snackbar.make(getView(), "Bookmark added", Snackbar.LENGTH_SHORT).show();
                    bookmarkIcon.setImageResource(R.drawable.bookmarked);
                    bookmarkIcon.setTag(R.drawable.bookmarked);
                }
            }
        });

        newTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HomeFragment.homeTabIndex = HomeFragment.browserTabIndex;
                HomeFragment.browserTabIndex++;
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.framlayout_home, new BrowserFragment());
                try {
                    fragmentTransaction.hide(getParentFragmentManager().getFragments().get(HomeFragment.homeTabIndex));
                } catch (IndexOutOfBoundsException e) {
                }
                fragmentTransaction.commit();
                BrowserFragment browserFragment = BrowserFragment.this;
                hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
            }
        });
        closeTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (getParentFragmentManager().getFragments().size() <= 1) {
                    HomeFragment.browserTabIndex = 0;
                    for (int i = 0; i < getParentFragmentManager().getFragments().size(); i++) {
                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(getParentFragmentManager().getFragments().get(i));
                        fragmentTransaction.commit();
                    }
                    FragmentManager fragmentManager2 = getParentFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                    fragmentTransaction2.add(R.id.framlayout_home, new BrowserFragment());
                    fragmentTransaction2.commit();
                } else {
                    if (HomeFragment.browserTabIndex == 0) {
                        FragmentManager fragmentManager3 = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
                        fragmentTransaction3.remove(getParentFragmentManager().getFragments().get(0));
                        fragmentTransaction3.commit();
                        FragmentManager fragmentManager4 = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                        fragmentTransaction4.show(getParentFragmentManager().getFragments().get(HomeFragment.browserTabIndex + 1));
                        fragmentTransaction4.commit();
                    } else {
                        FragmentManager fragmentManager5 = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction5 = fragmentManager5.beginTransaction();
                        fragmentTransaction5.remove(getParentFragmentManager().getFragments().get(HomeFragment.browserTabIndex));
                        fragmentTransaction5.commit();
                        FragmentManager fragmentManager6 = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction6 = fragmentManager6.beginTransaction();
                        fragmentTransaction6.show(getParentFragmentManager().getFragments().get(0));
                        fragmentTransaction6.commit();
                        HomeFragment.browserTabIndex = 0;
                    }
                    BrowserFragment browserFragment = BrowserFragment.this;
                    hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
                }
                if (MainActivity.mAdView.isDirty()) {
                    MainActivity.adsBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        closeAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HomeFragment.browserTabIndex = 0;
                for (int i = 0; i < getParentFragmentManager().getFragments().size(); i++) {
                    FragmentManager fragmentManager = getParentFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(getParentFragmentManager().getFragments().get(i));
                    fragmentTransaction.commit();
                }
                FragmentManager fragmentManager2 = getParentFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                fragmentTransaction2.add(R.id.framlayout_home, new BrowserFragment());
                fragmentTransaction2.commit();
                if (MainActivity.mAdView.isDirty()) {
                    MainActivity.adsBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), Bookmarks.class);
                startActivity(intent);
                BrowserFragment browserFragment = BrowserFragment.this;
                hideMoreMenu(browserFragment.navLayout, browserFragment.moreMenuLayout, browserFragment.moreAnimationLayout);
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), History.class);
                startActivity(intent);
                BrowserFragment browserFragment = BrowserFragment.this;
                hideMoreMenu(browserFragment.navLayout, browserFragment.moreMenuLayout, browserFragment.moreAnimationLayout);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WebBackForwardList list = webView.copyBackForwardList();
                if (webView.canGoForward()) {
                    String url = list.getItemAtIndex(list.getCurrentIndex() + 1).getUrl();
                    urlInput.setText(url);
                    webView.goForward();
                    return;
                }
                Snackbar.make(view, "No Next Sites", Snackbar.LENGTH_SHORT).show();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WebBackForwardList list = webView.copyBackForwardList();
                if (webView.canGoBack()) {
                    String url = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
                    urlInput.setText(url);
                    webView.goBack();
                    return;
                }
                Snackbar.make(view, "No Previes Sites", Snackbar.LENGTH_SHORT).show();
            }
        });
        menuToggleIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (moreMenuLayout.getVisibility() != View.GONE) {
                    BrowserFragment browserFragment = BrowserFragment.this;
                    hideMoreMenu(browserFragment.moreMenuLayout, browserFragment.navLayout, browserFragment.moreAnimationLayout);
                    return;
                }
                BrowserFragment browserFragment2 = BrowserFragment.this;
                View moreAnimation = browserFragment2.moreAnimationLayout;
                View moreMenu = browserFragment2.moreMenuLayout;
                View navLayout = browserFragment2.navLayout;
                moreMenu.setBackgroundColor(android.R.color.transparent);
                browserFragment2.bookmarkIcon.setImageResource(R.drawable.bookmark_this);
                browserFragment2.bookmarkIcon.setTag(R.drawable.bookmark_this);
                for (int i = 0; i < browserFragment2.favoriteDatabase.getFavoriteUrls().size(); i++) {
                    try {
                        if (browserFragment2.webView.getUrl().equals(browserFragment2.favoriteDatabase.getFavoriteUrls().get(i))) {
                            browserFragment2.bookmarkIcon.setImageResource(R.drawable.bookmarked);
                            browserFragment2.bookmarkIcon.setTag(R.drawable.bookmarked);
                            break;
                        }
                    } catch (NullPointerException e) {
                    }
                }
                browserFragment2.tabCount.setText(String.valueOf(browserFragment2.getParentFragmentManager().getFragments().size()));
                browserFragment2.menuToggleIcon.animate().rotation(180.0f).start();
                browserFragment2.moreMenuLayout.setOnClickListener(new HideMoreMenuClickListener(browserFragment2));
                if (MainActivity.adsBarLayout.getVisibility() == View.VISIBLE) {
                    MainActivity.adsBarLayout.setVisibility(View.GONE);
                }
                navLayout.setVisibility(View.VISIBLE);
                navLayout.setTranslationY((float) moreAnimation.getHeight());
                navLayout.animate().translationY(0.0f).setDuration((long) 300).setListener(new AnimationEndListener(browserFragment2));
                browserFragment2.downloadFab.setVisibility(View.INVISIBLE);
                moreMenu.setBackgroundColor(Color.parseColor("#B3000000"));
                moreMenu.setVisibility(View.VISIBLE);
                moreMenu.setTranslationY((float) moreAnimation.getHeight());
                moreMenu.animate().translationY(0.0f).setDuration((long) 300).setListener(new AnimationEndListener(browserFragment2));
            }
        });
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        downloadPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hidePanel(downloadPanel);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pageProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    pageProgressBar.setVisibility(View.GONE);
                }
            }

            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                fullscreenView = view;
                videoContainer.addView(view);
                customViewCallback = callback;
                moreAnimationLayout.setVisibility(View.GONE);
                getActivity().findViewById(R.id.img_ads).setVisibility(View.GONE);
                getActivity().findViewById(R.id.adView_mainAct).setVisibility(View.GONE);
                getActivity().findViewById(R.id.swipe_icon2).setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(5894);
                }
            }

            public void onHideCustomView() {
                super.onHideCustomView();
                videoContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                moreAnimationLayout.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.img_ads).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.adView_mainAct).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.swipe_icon2).setVisibility(View.VISIBLE);
                if (urlInput.getText().toString().contains("https://www.facebook") || urlInput.getText().toString().contains("https://m.facebook") || urlInput.getText().toString().contains("https://www.instagram") || urlInput.getText().toString().contains("https://m.instagram")) {
                    downloadFab.setVisibility(View.VISIBLE);
                } else {
                    downloadFab.setVisibility(View.INVISIBLE);
                }
                videoContainer.removeView(fullscreenView);
                customViewCallback.onCustomViewHidden();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(4368);
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title.equals("Webpage not available")) {
                    if (isNetworkConnected()) {
                        internetStatusText.setText("No Internet Access");
                        retryText.setText("Retry");
                    } else {
                        internetStatusText.setText("No Internet Access");
                        retryText.setText("Connect Now");
                    }
                    internetIcon.setImageResource(R.drawable.ic_no_internet);
                    retryText.setTextColor(getResources().getColor(R.color.red));
                    webView.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    placeholderBox.setVisibility(View.GONE);
                    SQLiteDatabase sQLiteDatabase = historyDatabase.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("url", webView.getUrl());
                    contentValues.put("title", title);
                    contentValues.put("date", String.valueOf(dateTimeFormat.format(Calendar.getInstance().getTime())));
                    sQLiteDatabase.insert("history", null, contentValues);
                    retryText.setTextColor(getResources().getColor(R.color.green));
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                public void onScrollChange(View webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    hasVideoSource = false;
                    downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray3)));
                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (isReload) {
                    if (isNetworkConnected()) {
                        updateConnectionStatus();
                        webView.clearView();
                        webView.setVisibility(View.VISIBLE);
                        placeholderBox.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.GONE);
                    } else {
                        updateConnectionStatus();
                        webView.setVisibility(View.GONE);
                        placeholderBox.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }
                urlInput.setText(url);
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (!url.startsWith("intent")) {
                    webView.loadUrl(url);
                }
                return true;
            }

            @SuppressLint("RestrictedApi")
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                pageProgressBar.setVisibility(View.VISIBLE);
                if (!urlInput.getText().toString().contains("https://www.facebook") && !urlInput.getText().toString().contains("https://m.facebook") && !urlInput.getText().toString().contains("https://www.instagram") && !urlInput.getText().toString().contains("https://m.instagram")) {
                    downloadFab.setVisibility(View.INVISIBLE);
                } else {
                    downloadFab.setVisibility(View.VISIBLE);
                }
                swipeRefresh.setRefreshing(true);
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                swipeRefresh.setRefreshing(false);
                if (placeholderBox.getVisibility() == View.GONE && noInternetLayout.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    placeholderBox.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                }
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (!urlInput.getText().toString().contains("https://www.facebook") && !urlInput.getText().toString().contains("https://m.facebook")) {
                    String instagramScript = "javascript:(function GetInstagramVideo(){var videos = document.getElementsByTagName('video');var images = document.getElementsByTagName('img');FBDownloader.getPathInstagram(videos[0].currentSrc,videos[0].currentSrc,images[0].src);})()";
                    String onloadScript = "javascript:( window.onload = GetInstagramVideo;)()";
                    if (urlInput.getText().toString().contains("https://www.instagram.com/stories") || urlInput.getText().toString().contains("https://m.instagram.com/stories") || urlInput.getText().toString().contains("https://www.instagram.com/tv") || urlInput.getText().toString().contains("https://m.instagram.com/tv")) {
                        webView.loadUrl(instagramScript);
                        webView.loadUrl(onloadScript);
                    } else if (!urlInput.getText().toString().contains("https://www.instagram.com/") && !urlInput.getText().toString().contains("https://m.instagram.com/")) {
                        return;
                    } else {
                        if (hasSharedUrl) {
                            webView.loadUrl("javascript:(function GetInstagramVideo() {var videos = document.getElementsByTagName('video');var images = document.getElementsByClassName('tWeCl');FBDownloader.getPathInstagram(videos[0].currentSrc,videos[0].currentSrc,images[0].poster);})()");
                        } else {
                            webView.loadUrl("javascript:(function GetInstagramVideo() {var videos = document.getElementsByTagName('video');var images = document.getElementsByClassName('tWeCl');for(var i = 0 ; i < videos.length ; i++){if(videos[i].paused){}else{FBDownloader.getPathInstagram(videos[i].currentSrc,videos[i].currentSrc,images[i].poster);}}})()");
                        }
                        webView.loadUrl(onloadScript);
                        if (hasSharedUrl) {
                            checkStoragePermission();
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        webView.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i = 0 ; i < el.length ; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){var jsonData = JSON.parse(el[i].dataset.store);var button = document.createElement(\"button\" + jsonData['videoID']);var videos = document.getElementsByTagName(\"button\" + jsonData['videoID']);if(videos.length < 1){button.innerHTML = \"Download\";button.style.backgroundColor = '#B02833';button.style.color = 'white';var xml = jsonData['dashManifest'];var lasturl144p,lasturl240p,lasturl360p,lasturl480p,lasturl720p,lasturl1080p,lasturlaudio;if(xml.includes(\"144p\")){var url144 = xml.substring(xml.indexOf('144p') + 15,xml.indexOf('144p') + 500);var url144p = url144.substring(0,url144.indexOf('/BaseURL') - 1);lasturl144p = url144p.replace(/&amp;/g,'&');}else{lasturl144p = \"\"}if(xml.includes(\"240p\")){var url240 = xml.substring(xml.indexOf('240p') + 15,xml.indexOf('240p') + 500);var url240p = url240.substring(0,url240.indexOf('/BaseURL') - 1);lasturl240p = url240p.replace(/&amp;/g,'&');}else{lasturl240p = \"\"}if(xml.includes(\"360p\")){var url360 = xml.substring(xml.indexOf('360p') + 15,xml.indexOf('360p') + 500);var url360p = url360.substring(0,url360.indexOf('/BaseURL') - 1);lasturl360p = url360p.replace(/&amp;/g,'&');}else{lasturl360p = \"\"}if(xml.includes(\"480p\")){var url480 = xml.substring(xml.indexOf('480p') + 15,xml.indexOf('480p') + 500);var url480p = url480.substring(0,url480.indexOf('/BaseURL') - 1);lasturl480p = url480p.replace(/&amp;/g,'&');}else{lasturl480p = \"\"}if(xml.includes(\"720p\")){var url720 = xml.substring(xml.indexOf('720p') + 15,xml.indexOf('720p') + 500);var url720p = url720.substring(0,url720.indexOf('/BaseURL') - 1);lasturl720p = url720p.replace(/&amp;/g,'&');}else{lasturl720p = \"\"}if(xml.includes(\"1080p\")){var url1080 = xml.substring(xml.indexOf('1080p') + 16,xml.indexOf('1080p') + 500);var url1080p = url1080.substring(0,url1080.indexOf('/BaseURL') - 1);lasturl1080p = url1080p.replace(/&amp;/g,'&');}else{lasturl1080p = \"\"}if(xml.includes(\"audio_channel_configuration:2011\")){var urlaudio = xml.substring(xml.indexOf('audio_channel_configuration:2011') + 54,xml.indexOf('audio_channel_configuration:2011') + 550);var urlaudiop;if(urlaudio.includes(\"/BaseURL\")){urlaudiop = urlaudio.substring(0,urlaudio.indexOf('/BaseURL') - 1);}else{urlaudio = xml.substring(xml.indexOf('audio_channel_configuration:2011') + 54,xml.indexOf('audio_channel_configuration:2011') + 600);urlaudiop = urlaudio;}lasturlaudio = urlaudiop.replace(/&amp;/g,'&');}else{lasturlaudio = \"\"}var txt = el[i].innerHTML.substring(el[i].innerHTML.indexOf('background:'), el[i].innerHTML.indexOf('no-repeat'));var txt2 = txt.split(\" \").join(\"\");button.setAttribute('onclick','FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\",\"'+lasturl144p+'\",\"'+lasturl240p+'\",\"'+lasturl360p+'\",\"'+lasturl480p+'\",\"'+lasturl720p+'\",\"'+lasturl1080p+'\",\"'+lasturlaudio+'\",\"'+txt2+'\");');el[i].setAttribute('onclick','FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\",\"'+lasturl144p+'\",\"'+lasturl240p+'\",\"'+lasturl360p+'\",\"'+lasturl480p+'\",\"'+lasturl720p+'\",\"'+lasturl1080p+'\",\"'+lasturlaudio+'\",\"'+txt2+'\");');el[i].before(button);}}}})()");
                    } else {
                        webView.loadUrl("javascript:(function prepareVideo(){var el = document.querySelectorAll('div[data-sigil]');for(var i = 0 ; i < el.length ; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){var jsonData = JSON.parse(el[i].dataset.store);var txt = el[i].innerHTML.substring(el[i].innerHTML.indexOf('background:'), el[i].innerHTML.indexOf('no-repeat'));var txt2 = txt.split(\" \").join(\"\");el[i].setAttribute('onclick','FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"'+txt2+'\");');}}})()");
                    }
                    webView.loadUrl("javascript:( window.onload = prepareVideo;)()");
                }
            }
        });

        downloadFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkStoragePermission();
            }
        });
        return rootView;
    }

    public void checkStoragePermission() {
        downloadThumbnail.setImageResource(R.drawable.black_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET", "android.permission.MANAGE_EXTERNAL_STORAGE"};
                ActivityCompat.requestPermissions(getActivity(), permissions, 1);
                return;
            } else if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Permission required");
                builder.setMessage("You have to Allow permission of Manage all files on a storage device would you like to allow it now?");

                ManageStorageClickListener manageStorageClickListener = new ManageStorageClickListener(this);
                builder.setPositiveButton("Ok", manageStorageClickListener);

                DismissClickListener dismissClickListener = new DismissClickListener(this);
                builder.setNegativeButton("Later", dismissClickListener);
                builder.create().show();
                return;
            }
        } else if (ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            String[] permissions2 = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET"};
            ActivityCompat.requestPermissions(getActivity(), permissions2, 1);
            return;
        }
        showDownloadPanel();
    }

    public void updateConnectionStatus() {
        NetworkInfo activeNetwork = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            internetIcon.setImageResource(R.drawable.ic_wifi);
            internetStatusText.setText("Internet Access");
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            isMobileData = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isWifi) {
                retryText.setText("Connected To WI-FI Network");
                retryText.setTextColor(getResources().getColor(R.color.green));
            } else if (!isMobileData) {
            } else {
                retryText.setText("Connected To Mobile Data");
                retryText.setTextColor(getResources().getColor(R.color.green));
            }
        } else if (!urlInput.getText().toString().isEmpty()) {
            internetIcon.setImageResource(R.drawable.ic_no_internet);
            internetStatusText.setText("No Internet Access");
            retryText.setText("Retry");
            retryText.setTextColor(getResources().getColor(R.color.red));
        } else {
            internetIcon.setImageResource(R.drawable.ic_no_internet);
            internetStatusText.setText("No Internet Access");
            retryText.setText("Connect Now");
            retryText.setTextColor(getResources().getColor(R.color.red));
        }
    }

    public void showDownloadPanel() {
        File file;
        if (hasVideoSource) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            } else {
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/");
            }
            if (!file.exists()) {
                file.mkdir();
            }
            showPanel(loadingPanel);
            Button downloadButton;
            if (urlInput.getText().toString().contains("https://www.instagram") || urlInput.getText().toString().contains("https://m.instagram")) {
                final EditText nameInput3 = (EditText) rootView.findViewById(R.id.txt_download);
                downloadButton = (Button) rootView.findViewById(R.id.btn_download);
                Button cancelButton3 = (Button) rootView.findViewById(R.id.btn_cancel);
                LinearLayout linearLayout3 = (LinearLayout) rootView.findViewById(R.id.lin_btn_download);
                LinearLayout instaLayout = (LinearLayout) rootView.findViewById(R.id.lin_instagram_size);
                TextView textView3 = (TextView) rootView.findViewById(R.id.txt_instagramsize);
                LinearLayout linearLayout4 = (LinearLayout) rootView.findViewById(R.id.lin_download_cancel);
                ImageView imageView4 = (ImageView) rootView.findViewById(R.id.btn_rename);
                linearLayout3.setVisibility(View.GONE);
                linearLayout4.setVisibility(View.VISIBLE);
                instaLayout.setVisibility(View.VISIBLE);
                nameInput3.setText(fileName);
                if (videoUrl.equals("") || videoUrl.equals("undefined")) {
                    instaLayout.setVisibility(View.GONE);
                } else {
                    instaLayout.setVisibility(View.VISIBLE);
                    showFileSize(textView3, videoUrl, "");
                }
                ImageView imageView5 = imageView4;
                imageView5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameInput3, InputMethodManager.SHOW_FORCED);
                    }
                });
                cancelButton3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        hidePanel(downloadPanel);
                    }
                });
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (nameInput3.getText().toString().isEmpty()) {
                            Snackbar.make(getView(), "No Name found", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(getView(), "Downloading Started", Snackbar.LENGTH_SHORT).show();
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                            } else {
                                downloadFolderPath = Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/";
                            }
                            File file = new File(downloadFolderPath);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            StringBuilder sb = new StringBuilder();
                            sb.append(downloadFolderPath);
                            sb.append("/");
                            sb.append(nameInput3.getText().toString());
                            sb.append(".mp4");
                            mp4FilePath = sb.toString();
                            getActivity().startService(new Intent(getActivity(), DownloadService.class).putExtra("filepath_Download", mp4FilePath).putExtra("filename_Download", nameInput3.getText().toString() + ".mp4").putExtra("mBaseFolderPath", downloadFolderPath).putExtra("urlFile", videoUrl).putExtra("img_url", thumbnailUrl).putExtra("id", String.valueOf(instagramIdBuilder).matches("\\d+") ? Integer.parseInt(String.valueOf(instagramIdBuilder)) : String.valueOf(instagramIdBuilder).hashCode()));
                            downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray3)));
                        }
                        hidePanel(downloadPanel);
                    }
                });
            } else {
                final EditText nameInput2 = (EditText) rootView.findViewById(R.id.txt_download);
                downloadButton = (Button) rootView.findViewById(R.id.btn_download);
                Button cancelButton2 = (Button) rootView.findViewById(R.id.btn_cancel);
                LinearLayout downloadButtonLayout2 = (LinearLayout) rootView.findViewById(R.id.lin_btn_download);
                LinearLayout audioLayout = (LinearLayout) rootView.findViewById(R.id.linAudio);
                LinearLayout downloadCancelLayout2 = (LinearLayout) rootView.findViewById(R.id.lin_download_cancel);
                LinearLayout instagramSizeLayout = (LinearLayout) rootView.findViewById(R.id.lin_instagram_size);
                ImageView renameIcon = (ImageView) rootView.findViewById(R.id.btn_rename);
                downloadButtonLayout2.setVisibility(View.VISIBLE);
                downloadCancelLayout2.setVisibility(View.VISIBLE);
                instagramSizeLayout.setVisibility(View.GONE);
                nameInput2.setFocusableInTouchMode(true);
                nameInput2.requestFocus();
                nameInput2.setText(fileName);
                if (videoUrl.equals("") || videoUrl.equals("undefined")) {
                    defaultSourceLayout.setVisibility(View.GONE);
                } else {
                    defaultSourceLayout.setVisibility(View.VISIBLE);
                    showFileSize(differentSourceText, videoUrl, "");
                }
                if (url144p.equals("") || url144p.equals("undefined")) {
                    layout144.setVisibility(View.GONE);
                } else {
                    layout144.setVisibility(View.VISIBLE);
                    showFileSize(size144Text, url144p, audioUrl);
                }
                if (url240p.equals("") || url240p.equals("undefined")) {
                    layout240.setVisibility(View.GONE);
                } else {
                    layout240.setVisibility(View.VISIBLE);
                    showFileSize(size240Text, url240p, audioUrl);
                }
                if (url360p.equals("") || url360p.equals("undefined")) {
                    layout360.setVisibility(View.GONE);
                } else {
                    layout360.setVisibility(View.VISIBLE);
                    showFileSize(size360Text, url360p, audioUrl);
                }
                if (url480p.equals("") || url480p.equals("undefined")) {
                    layout480.setVisibility(View.GONE);
                } else {
                    layout480.setVisibility(View.VISIBLE);
                    showFileSize(size480Text, url480p, audioUrl);
                }
                if (url720p.equals("") || url720p.equals("undefined")) {
                    layout720.setVisibility(View.GONE);
                } else {
                    layout720.setVisibility(View.VISIBLE);
                    showFileSize(size720Text, url720p, audioUrl);
                }
                if (url1080p.equals("") || url1080p.equals("undefined")) {
                    layout1080.setVisibility(View.GONE);
                } else {
                    layout1080.setVisibility(View.VISIBLE);
                    showFileSize(size1080Text, url1080p, audioUrl);
                }
                if (audioUrl.equals("") || audioUrl.equals("undefined")) {
                    audioLayout.setVisibility(View.GONE);
                } else {
                    audioLayout.setVisibility(View.VISIBLE);
                    showFileSize(audioSizeText, audioUrl, "");
                }
                renameIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameInput2, InputMethodManager.SHOW_FORCED);
                    }
                });
                differentSourceText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_DEFAULT)";
                        selectQuality(defaultSourceLayout, layout144, layout240, layout360, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                differentSourceButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_DEFAULT)";
                        selectQuality(defaultSourceLayout, layout144, layout240, layout360, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                size144Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_144p)";
                        selectQuality(layout144, defaultSourceLayout, layout240, layout360, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                button144p.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_144p)";
                        selectQuality(layout144, defaultSourceLayout, layout240, layout360, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                button240p.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_240p)";
                        selectQuality(layout240, defaultSourceLayout, layout144, layout360, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                size240Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_240p)";
                        selectQuality(layout240, defaultSourceLayout, layout144, layout360, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                button360p.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_360p)";
                        selectQuality(layout360, defaultSourceLayout, layout144, layout240, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                size360Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_360p)";
                        selectQuality(layout360, defaultSourceLayout, layout144, layout240, layout480, layout720, layout1080, audioSelectLayout);
                    }
                });
                button480p.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_480p)";
                        selectQuality(layout480, defaultSourceLayout, layout144, layout240, layout360, layout720, layout1080, audioSelectLayout);
                    }
                });
                size480Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(SD_480p)";
                        selectQuality(layout480, defaultSourceLayout, layout144, layout240, layout360, layout720, layout1080, audioSelectLayout);
                    }
                });
                button720p.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(HD_720p)";
                        selectQuality(layout720, defaultSourceLayout, layout144, layout240, layout360, layout480, layout1080, audioSelectLayout);
                    }
                });
                size720Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(HD_720p)";
                        selectQuality(layout720, defaultSourceLayout, layout144, layout240, layout360, layout480, layout1080, audioSelectLayout);
                    }
                });
                button1080p.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(HD_1080p)";
                        selectQuality(layout1080, defaultSourceLayout, layout144, layout240, layout360, layout480, layout720, audioSelectLayout);
                    }
                });
                size1080Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        quality = "(HD_1080p)";
                        selectQuality(layout1080, defaultSourceLayout, layout144, layout240, layout360, layout480, layout720, audioSelectLayout);
                    }
                });
                buttonAudio.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        selectQuality(audioSelectLayout, defaultSourceLayout, layout144, layout240, layout360, layout480, layout720, layout1080);
                    }
                });
                audioSizeText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        selectQuality(audioSelectLayout, defaultSourceLayout, layout144, layout240, layout360, layout480, layout720, layout1080);
                    }
                });
                cancelButton2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        hidePanel(downloadPanel);
                    }
                });
                View.OnClickListener facebookDownloadClickListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        if (defaultSourceLayout.equals(selectedQualityView)) {
                            String n = nameInput2.getText().toString();
                            String videoCopy = videoUrl;
                            startFacebookDownload(n, videoCopy, Integer.parseInt(facebookVideoId.substring(0, 5) + "20"));
                        } else if (layout144.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String downloadUrl = url144p;
                            startMergedDownload(name, downloadUrl, Integer.parseInt(facebookVideoId.substring(0, 5) + "1"));
                        } else if (layout240.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String downloadUrl = url240p;
                            startMergedDownload(name, downloadUrl, Integer.parseInt(facebookVideoId.substring(0, 5) + "2"));
                        } else if (layout360.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String downloadUrl = url360p;
                            startMergedDownload(name, downloadUrl, Integer.parseInt(facebookVideoId.substring(0, 5) + "3"));
                        } else if (layout480.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String downloadUrl = url480p;
                            startMergedDownload(name, downloadUrl, Integer.parseInt(facebookVideoId.substring(0, 5) + "4"));
                        } else if (layout720.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String url720pPath = url720p;
                            startMergedDownload(name, url720pPath, Integer.parseInt(facebookVideoId.substring(0, 5) + "7"));
                        } else if (layout1080.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String downloadUrl = url1080p;
                            startMergedDownload(name, downloadUrl, Integer.parseInt(facebookVideoId.substring(0, 5) + "10"));
                        } else if (audioSelectLayout.equals(selectedQualityView)) {
                            String name = nameInput2.getText().toString();
                            String audioDownloadUrl = audioUrl;
                            String id = facebookVideoId.substring(0, 5) + "0";
                            startAudioDownload(name, audioDownloadUrl, Integer.parseInt(id));
                        } else {
                            Snackbar.make(getView(), "Choose the required quality...", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        hidePanel(downloadPanel);
                    }
                };
                downloadButton.setOnClickListener(facebookDownloadClickListener);
            }


            RequestBuilder<Bitmap> thumbnailRequest = Glide.with(getContext()).asBitmap();
            thumbnailRequest.load(thumbnailUrl);
            thumbnailRequest.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap obj, Transition<? super Bitmap> resource) {
                    downloadThumbnail.setImageBitmap((Bitmap) obj);
                    hidePanel(loadingPanel);
                    showPanel(downloadPanel);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    downloadThumbnail.setImageResource(R.drawable.black_view);
                    hidePanel(loadingPanel);
                    showPanel(downloadPanel);
                }
            });
        } else if (!hasSharedUrl) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle("No Video Sources found");
            dialogBuilder.setMessage("Start playing video for download Instagram videos or Click on Download button up of facebook video for download facebook videos.");

            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };

            dialogBuilder.setPositiveButton("Ok", okClickListener);
            dialogBuilder.create().show();
        }
    }

    public void selectQuality(View selectedView, View view2, View view3, View view4, View view5, View view6, View view7, View view8) {
        selectedView.setBackground(getResources().getDrawable(R.drawable.border_red));
        view2.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        view3.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        view4.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        view5.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        view6.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        view7.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        view8.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        selectedQualityView = selectedView;
    }

    public void startMergedDownload(String fileName, String downloadUrl, int id) {
        if (fileName.isEmpty()) {
            Snackbar.make(getView(), "No Name found", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } else {
            downloadFolderPath = Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/";
        }
        File file = new File(downloadFolderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("file://");
        sb.append(downloadFolderPath);
        sb.append("/");
        sb.append(fileName);
        videoFilePath = sb.toString() + quality + ".mp4.vd";
        StringBuilder sb2 = new StringBuilder();
        sb2.append("file://");
        sb2.append(downloadFolderPath);
        sb2.append("/");
        sb2.append(fileName);
        audioFilePath = sb2.toString() + quality + ".mp3.vd";
        StringBuilder sb3 = new StringBuilder();
        sb3.append(downloadFolderPath);
        sb3.append("/");
        sb3.append(fileName);
        String audioInputPath = sb3.toString() + quality + ".mp3.vd";
        StringBuilder sb4 = new StringBuilder();
        sb4.append(downloadFolderPath);
        String videoInputPath = sb4.toString() + "/" + fileName + quality + ".mp4.vd";
        StringBuilder sb5 = new StringBuilder();
        sb5.append(downloadFolderPath);
        String videoOutputPath = sb5.toString() + "/" + fileName + quality + "_1.mp4";
        if (!fileName.isEmpty()) {
            if (!new File(downloadFolderPath).exists()) {
                new File(downloadFolderPath).mkdir();
            }
            Intent intent = new Intent(getActivity(), DownloadService_DoubleFiles.class);
            intent.putExtra("filepath_Download", filePath).putExtra("filename_Download", fileName).putExtra("mBaseFolderPath", downloadFolderPath).putExtra("urlFile", downloadUrl).putExtra("img_url", thumbnailUrl).putExtra("id", id).putExtra("fileinputaudio", audioInputPath).putExtra("fileinputvideo", videoInputPath).putExtra("fileoutputvideo", videoOutputPath).putExtra("urlVideoFile", downloadUrl).putExtra("urlAudioFile", audioUrl).putExtra("AudioPath", audioFilePath).putExtra("VideoPath", videoFilePath).putExtra("Quality", quality).putExtra("isFacebookVideo", false).putExtra("isHiddenMP3", true);
            getActivity().startService(intent);
        }
        Snackbar.make(getView(), "Downloading Started", Snackbar.LENGTH_SHORT).show();
        downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray3)));
    }

    public void startAudioDownload(String name, String downloadUrl, int id) {
        if (name.isEmpty()) {
            Snackbar.make(getView(), "No Name found", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } else {
            downloadFolderPath = Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/";
        }
        File file2 = new File(downloadFolderPath);
        if (!file2.exists()) {
            file2.mkdir();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(downloadFolderPath);
        sb.append("/");
        sb.append(name);
        sb.append("(MP3).mp3");
        filePath = sb.toString();
        getActivity().startService(new Intent(getActivity(), DownloadService.class).putExtra("filepath_Download", filePath).putExtra("filename_Download", name + "(MP3).mp3").putExtra("mBaseFolderPath", downloadFolderPath).putExtra("urlFile", downloadUrl).putExtra("img_url", thumbnailUrl).putExtra("id", id));
        Snackbar.make(getView(), "Downloading Started", Snackbar.LENGTH_SHORT).show();
        downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray3)));
    }

    public void startFacebookDownload(String name, String downloadUrl, int id) {
        if (name.isEmpty()) {
            Snackbar.make(getView(), "No Name found", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            downloadFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } else {
            downloadFolderPath = Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/";
        }
        File file = new File(downloadFolderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(downloadFolderPath);
        sb.append("/");
        sb.append(name);
        sb.append(quality);
        sb.append(".mp4");
        filePath = sb.toString();
        getActivity().startService(new Intent(getActivity(), DownloadService.class).putExtra("filepath_Download", filePath).putExtra("filename_Download", name + quality + ".mp4").putExtra("mBaseFolderPath", downloadFolderPath).putExtra("urlFile", downloadUrl).putExtra("img_url", thumbnailUrl).putExtra("id", id));
        Snackbar.make(getView(), "Downloading Started", Snackbar.LENGTH_SHORT).show();
        downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray3)));
    }

    @SuppressLint("ResourceAsColor")
    public void hideMoreMenu(final View view, final View view2, View view3) {
        menuToggleIcon.animate().rotation(0.0f).start();
        moreMenuLayout.setBackgroundColor(Color.parseColor("#B3000000"));
        moreMenuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        if (MainActivity.mAdView.isDirty()) {
            MainActivity.adsBarLayout.setVisibility(View.VISIBLE);
        }
        view.animate().translationY((float) view3.getHeight()).setDuration((long) 300).setListener(new AnimatorListenerAdapter() {
            @SuppressLint("ResourceAsColor")
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(View.GONE);
                moreMenuLayout.setBackgroundColor(android.R.color.transparent);
            }
        });
        view2.animate().translationY((float) view3.getHeight()).setDuration((long) 300).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view2.setVisibility(View.GONE);
                if (urlInput.getText().toString().contains("https://www.facebook") || urlInput.getText().toString().contains("https://m.facebook") || urlInput.getText().toString().contains("https://www.instagram") || urlInput.getText().toString().contains("https://m.instagram")) {
                    downloadFab.setVisibility(View.VISIBLE);
                } else {
                    downloadFab.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void showPanel(final View view) {
        if (view == downloadPanel && MainActivity.adsBarLayout.getVisibility() == View.VISIBLE) {
            MainActivity.adsBarLayout.setVisibility(View.GONE);
        }
        webView.pauseTimers();
        hasSharedUrl = false;
        try {
            selectedQualityView.setBackground(getResources().getDrawable(R.drawable.corner_btn));
        } catch (Exception e) {
        }
        selectedQualityView = null;

        view.setVisibility(View.VISIBLE);
        view.setTranslationY(moreAnimationLayout.getHeight());
        view.animate().translationY(0.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @SuppressLint({"ResourceAsColor"})
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                downloadFab.setVisibility(View.GONE);
                menuToggleIcon.setVisibility(View.GONE);
                view.setBackgroundColor(Color.parseColor("#B3000000"));

                // Load an interstitial ad when the download panel opens
                if (view == downloadPanel) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    AdRequest adRequest = builder.build();
                    InterstitialAd.load(BrowserFragment.this.getContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadError) {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd loadedAd) {
                            interstitialAd = loadedAd;
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    public void hidePanel(final View view) {
        if (view == downloadPanel) {
            webView.resumeTimers();
            if (MainActivity.mAdView.isDirty()) {
                MainActivity.adsBarLayout.setVisibility(View.VISIBLE);
            }
        }
        view.setBackgroundColor(android.R.color.transparent);
        view.animate().translationY((float) view.getHeight()).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
                menuToggleIcon.setVisibility(View.VISIBLE);

                if (urlInput.getText().toString().contains("https://www.facebook") || urlInput.getText().toString().contains("https://m.facebook") || urlInput.getText().toString().contains("https://www.instagram") || urlInput.getText().toString().contains("https://m.instagram")) {
                    downloadFab.setVisibility(View.VISIBLE);
                } else {
                    downloadFab.setVisibility(View.INVISIBLE);
                }

                // Show the interstitial ad if one was loaded
                if (interstitialAd != null && view == downloadPanel) {
                    interstitialAd.show(getActivity());
                }
                view.setBackgroundColor(android.R.color.transparent);
            }
        });
    }

    public boolean isNetworkConnected() {
        NetworkInfo activeNetwork = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void showFileSize(final TextView textView, final String url, final String url2) {
        textView.setText("...");
        new Thread(new Runnable() {
            public void run() {
                float contentLength = 0f;
                try {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.connect();
                        contentLength = ((float) connection.getContentLength()) / 1000000.0f;
                        connection.disconnect();
                        if (!url2.equals("")) {
                            HttpURLConnection connection2 = (HttpURLConnection) new URL(url2).openConnection();
                            connection2.connect();
                            contentLength += ((float) connection2.getContentLength()) / 1000000.0f;
                            connection2.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        final String sizeText = new DecimalFormat("####.#").format((double) contentLength) + "MB";
                        // Views may only be touched on the UI thread
                        textView.post(new Runnable() {
                            public void run() {
                                textView.setText(sizeText);
                            }
                        });
                    } catch (Exception e2) {
                    }
                } catch (Throwable th) {
                    throw th;
                }
            }
        }).start();
    }

    /** The WebView calls its bridge on a thread of its own: the call is handed on to the UI thread. */
    private boolean onBridgeThread(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        webView.post(call);
        return true;
    }

    /** Only the pages that this app's scripts run on may hand videos to the bridge. */
    private boolean isScriptedPage() {
        Uri page = Uri.parse(String.valueOf(webView.getUrl()));
        return "https".equals(page.getScheme()) && String.valueOf(page.getHost()).matches("(www|m)\\.(facebook|instagram)\\.com");
    }

    @JavascriptInterface
    public void getPathInstagram(final String url, final String src, final String imageUrl) {
        if (onBridgeThread(new Runnable() {
            public void run() {
                getPathInstagram(url, src, imageUrl);
            }
        }) || !isScriptedPage()) {
            return;
        }
        instagramIdBuilder = new StringBuilder();
        for (int i = src.indexOf("_") + 1; i < src.indexOf("_") + 10; i++) {
            instagramIdBuilder.append(src.charAt(i));
        }
        videoUrl = url;
        thumbnailUrl = imageUrl;
        StringBuilder sb = new StringBuilder();
        sb.append("Instagram_");
        sb.append(instagramIdBuilder);
        fileName = sb.toString();
        hasVideoSource = true;
        downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vib);
        downloadFab.startAnimation(shakeAnimation);
    }

    @JavascriptInterface
    public void processVideo(final String url, final String facebookVideoId, final String url144p, final String url240p, final String url360p, final String url480p, final String url720p, final String url1080p, final String audioUrl, final String thumbPath) {
        if (onBridgeThread(new Runnable() {
            public void run() {
                processVideo(url, facebookVideoId, url144p, url240p, url360p, url480p, url720p, url1080p, audioUrl, thumbPath);
            }
        }) || !isScriptedPage()) {
            return;
        }
        this.url144p = url144p;
        this.url240p = url240p;
        this.url360p = url360p;
        this.url480p = url480p;
        this.url720p = url720p;
        this.url1080p = url1080p;
        this.audioUrl = audioUrl;
        StringBuilder sb = new StringBuilder();
        sb.append("Facebook");
        sb.append(facebookVideoId);
        fileName = sb.toString();
        videoUrl = url;
        this.facebookVideoId = facebookVideoId;
        quality = "240p";
        hasVideoSource = true;
        if (urlInput.getText().toString().contains("stories")) {
            thumbnailUrl = thumbPath;
        } else {
            String IMG_URL = thumbPath.replace("\u0003a", ":");
            String IMG_URL2 = IMG_URL.replace("\u0016", "&");
            String IMG_URL3 = IMG_URL2.replace("\u0003d", "=");
            thumbnailUrl = IMG_URL3.substring(IMG_URL3.indexOf("https"), IMG_URL3.indexOf("')"));
        }
        downloadFab.setVisibility(View.VISIBLE);
        downloadFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vib);
        downloadFab.startAnimation(shakeAnimation);
    }

    public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        SwipeRefreshListener() {
        }

        public void onRefresh() {
            if (!BrowserFragment.this.urlInput.getText().toString().equals("") && !BrowserFragment.this.urlInput.getText().toString().isEmpty()) {
                BrowserFragment.this.webView.loadUrl(BrowserFragment.this.urlInput.getText().toString());
            } else {
                BrowserFragment.this.swipeRefresh.setRefreshing(false);
            }
        }
    }

    public class RetryClickListener implements View.OnClickListener {
        RetryClickListener() {
        }

        public void onClick(View view) {
            if (BrowserFragment.this.isNetworkConnected()) {
                if (!BrowserFragment.this.urlInput.getText().toString().equals("") && !BrowserFragment.this.urlInput.getText().toString().isEmpty()) {
                    BrowserFragment.this.webView.loadUrl(BrowserFragment.this.urlInput.getText().toString());
                }
            } else {
                BrowserFragment.this.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
            }
        }
    }

    public class FacebookClickListener implements View.OnClickListener {
        FacebookClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://www.facebook.com");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://www.facebook.com");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class InstagramClickListener implements View.OnClickListener {
        InstagramClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://m.instagram.com");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://m.instagram.com");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class TwitterClickListener implements View.OnClickListener {
        TwitterClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://m.twitter.com");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://m.twitter.com");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class DailymotionClickListener implements View.OnClickListener {
        DailymotionClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://www.dailymotion.com");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://www.dailymotion.com");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class MetacafeClickListener implements View.OnClickListener {
        MetacafeClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://www.metacafe.com/");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://www.metacafe.com/");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class VimeoClickListener implements View.OnClickListener {
        VimeoClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://www.vimeo.com/watch");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://www.vimeo.com/watch");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class ImdbClickListener implements View.OnClickListener {
        ImdbClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://m.imdb.com/");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://m.imdb.com/");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class AmazonClickListener implements View.OnClickListener {
        AmazonClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.webView.loadUrl("https://www.amazon.com");
            BrowserFragment.this.webView.setVisibility(View.VISIBLE);
            BrowserFragment.this.placeholderBox.setVisibility(View.GONE);
            BrowserFragment.this.urlInput.setText("https://www.amazon.com");
            BrowserFragment.this.noInternetLayout.setVisibility(View.GONE);
            BrowserFragment.this.pageProgressBar.setVisibility(View.VISIBLE);
            BrowserFragment.this.navLayout.setVisibility(View.GONE);
        }
    }

    public class ClearUrlClickListener implements View.OnClickListener {
        ClearUrlClickListener() {
        }

        public void onClick(View view) {
            BrowserFragment.this.urlInput.setText("");
            BrowserFragment.this.urlInput.requestFocus();
            ((InputMethodManager) BrowserFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(BrowserFragment.this.urlInput, InputMethodManager.SHOW_FORCED);
        }
    }

}
