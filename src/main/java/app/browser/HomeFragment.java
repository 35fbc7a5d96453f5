package app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmerel.videodownloader.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts the BrowserFragment. When shown again, it loads a URL that SettingsFragment.openUrl left
 * in preferences.
 */
public class HomeFragment extends Fragment {

    // Variables
    public View rootView;
    /**
     * Static index into the browser host's fragment list. Every lookup below uses browserTabIndex,
     * so it must stay inside that list, and the entry there must be a BrowserFragment.
     */
    public static int homeTabIndex = 0, browserTabIndex = 0;
    public Fragment firstFragment;
    public BrowserFragment browserFragment;

    // The browser tabs are the fragments of the child fragment manager
    public FragmentManager getPagerAdapter() {
        return getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_, container, false);

        // Initilize browser frgment
        browserFragment = new BrowserFragment();

        // Load browser frgment
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.framlayout_home, browserFragment);
        fragmentTransaction.replace(R.id.framlayout_home, browserFragment, null);
        fragmentTransaction.commit();


        // Set soft input mode of the activity
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!isHidden()) {

            // Initilize the first fragment in the tabs
            try {
                // With an empty list, firstFragment keeps its previous value, which is null on the
                // first call.
                firstFragment = getParentFragmentManager().getFragments().get(0);
            } catch (IndexOutOfBoundsException ignored) {

            }

            // Initilize shared preferences to read back
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("URLDATA", Context.MODE_PRIVATE);

            // Acts only after openUrl has set "History" to true, so ordinary tab switches leave
            // the page alone.
            if (sharedPreferences.getBoolean("History", false)) {
                // The lookup goes through the first fragment, not this one. If that fragment is
                // not a HomeFragment, the URL stays pending and "History" stays true.
                if (firstFragment instanceof HomeFragment) {

                    // Show the webview
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).webView.setVisibility(View.VISIBLE);

                    // Hide the placeholder bo
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).placeholderBox.setVisibility(View.GONE);
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).noInternetLayout.setVisibility(View.GONE);

                    // Set the directed url
                    String url = sharedPreferences.getString("URL", "");
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).urlInput.setText(url);
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).pageProgressBar.setVisibility(View.VISIBLE);
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).webView.loadUrl(url);

                    // Set the history false
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Reset right after loading, so the same URL is not loaded again on the next
                    // show.
                    editor.putBoolean("History", false);
                    editor.commit();

                    // Hide browser menu
                    ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).hideMoreMenu(((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).moreMenuLayout, ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).navLayout, ((BrowserFragment) ((HomeFragment)firstFragment).getChildFragmentManager().getFragments().get(browserTabIndex)).moreAnimationLayout);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
