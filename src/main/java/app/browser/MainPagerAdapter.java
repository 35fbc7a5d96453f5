package app.browser;

import android.content.Context;

import com.valmerel.videodownloader.MusicService;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three pages are built once in the constructor, so every request for a position returns the
 * same instance.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MusicFragment musicPage;
    public VideoListFragment videoPage;
    public DownloadFragment downloadPage;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The MusicService static fields are read at construction. Values assigned to them later
        // do not reach these pages.
        musicPage = new MusicFragment(MusicService.notificationManager, context, MusicService.notificationUpdater,
                MusicService.notificationManagerCompat, MusicService.notificationBuilder, MusicService.remoteViews);
        videoPage = new VideoListFragment(context, MusicService.notificationManager, MusicService.notificationManagerCompat, MusicService.notificationBuilder, MusicService.remoteViews, MusicService.notificationUpdater);
        downloadPage = new DownloadFragment(MusicService.notificationManager, context, MusicService.notificationUpdater,
                MusicService.notificationManagerCompat, MusicService.notificationBuilder, MusicService.remoteViews);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return musicPage;
            case 1:
                return videoPage;
            case 2:
                return downloadPage;
            default:
                // Any position outside 0 to 2 returns null.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

}
