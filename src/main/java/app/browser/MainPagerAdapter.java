package app.browser;

import android.content.Context;

import com.valmerel.videodownloader.MusicService;

import b.m.b.c0;
import b.m.b.h0;
import b.m.b.m;

/**
 * The three pages are built once in the constructor, so every request for a position returns the
 * same instance.
 */
public class MainPagerAdapter extends h0 {

    public MusicFragment firstPage;
    public VideoListFragment videoPage;
    public DownloadFragment thirdPage;

    public MainPagerAdapter(c0 fm, Context context) {
        super(fm);
        // The MusicService static fields are read at construction. Values assigned to them later
        // do not reach these pages.
        firstPage = new MusicFragment(MusicService.notificationManager, context, MusicService.notificationUpdater,
                MusicService.notificationManagerCompat, MusicService.notificationBuilder, MusicService.remoteViews);
        videoPage = new VideoListFragment(context, MusicService.notificationManager, MusicService.notificationManagerCompat, MusicService.notificationBuilder, MusicService.remoteViews, MusicService.notificationUpdater);
        thirdPage = new DownloadFragment(MusicService.notificationManager, context, MusicService.notificationUpdater,
                MusicService.notificationManagerCompat, MusicService.notificationBuilder, MusicService.remoteViews);
    }

    @Override
    public m d(int position) {
        switch (position) {
            case 0:
                return firstPage;
            case 1:
                return videoPage;
            case 2:
                return thirdPage;
            default:
                // Any position outside 0 to 2 returns null.
                return null;
        }
    }

}
