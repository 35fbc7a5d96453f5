/*
 * Click handler that asks the BrowserFragment it holds to hide its more-menu, passing that
 * fragment's own menu, navigation and animation layouts.
 */
package app.browser;

import android.view.View;

public class HideMoreMenuClickListener implements View.OnClickListener{
    public final BrowserFragment fragment;

    public HideMoreMenuClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hideMoreMenu(fragment.moreMenuLayout, fragment.navLayout, fragment.moreAnimationLayout);
    }
}
