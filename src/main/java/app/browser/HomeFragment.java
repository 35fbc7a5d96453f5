package app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmerel.videodownloader.R;

import b.m.b.a_2;
import b.m.b.c0;
import b.m.b.m;

/**
 * Hosts the BrowserFragment. When shown again, it loads a URL that SettingsFragment.openUrl left
 * in preferences.
 */
public class HomeFragment extends m {

    // Variables
    public View rootView;
    /**
     * Static index into the browser host's fragment list. Every lookup below uses browserTabIndex,
     * so it must stay inside that list, and the entry there must be a BrowserFragment.
     */
    public static int homeTabIndex = 0, browserTabIndex = 0;
    public m firstFragment;
    public BrowserFragment browserFragment;

    @Override
    public View P(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_, container, false);

        // Initilize browser frgment
        browserFragment = new BrowserFragment();

        // Load browser frgment
        c0 fragmentManager = j();
        a_2 fragmentTransaction = new a_2(fragmentManager);
        fragmentTransaction.b(R.id.framlayout_home, browserFragment);
        fragmentTransaction.e(R.id.framlayout_home, browserFragment, null, 2);
        fragmentTransaction.d();


        // Set soft input mode of the activity
        g().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return rootView;
    }

    @Override
    public void Q() {
        O = true;
    }

    @Override
    public void U(boolean hidden) {
        if (!K) {

            // Initilize the first fragment in the tabs
            try {
                // With an empty list, firstFragment keeps its previous value, which is null on the
                // first call.
                firstFragment = (m) D.L().get(0);
            } catch (IndexOutOfBoundsException ignored) {

            }

            // Initilize shared preferences to read back
            SharedPreferences sharedPreferences = g().getSharedPreferences("URLDATA", Context.MODE_PRIVATE);

            // Acts only after openUrl has set "History" to true, so ordinary tab switches leave
            // the page alone.
            if (sharedPreferences.getBoolean("History", false)) {
                // The lookup goes through the first fragment, not this one. If that fragment is
                // not a HomeFragment, the URL stays pending and "History" stays true.
                if (firstFragment instanceof HomeFragment) {

                    // Show the webview
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).webView.setVisibility(View.VISIBLE);

                    // Hide the placeholder bo
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).placeholderBox.setVisibility(View.GONE);
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).noInternetLayout.setVisibility(View.GONE);

                    // Set the directed url
                    String url = sharedPreferences.getString("URL", "");
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).urlInput.setText(url);
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).pageProgressBar.setVisibility(View.VISIBLE);
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).webView.loadUrl(url);

                    // Set the history false
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Reset right after loading, so the same URL is not loaded again on the next
                    // show.
                    editor.putBoolean("History", false);
                    editor.commit();

                    // Hide browser menu
                    ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).hideMoreMenu(((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).moreMenuLayout, ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).navLayout, ((BrowserFragment) ((HomeFragment)firstFragment).j().L().get(browserTabIndex)).moreAnimationLayout);
                }
            }
        }
    }

    @Override
    public void c0() {
        O = true;

    }
}
