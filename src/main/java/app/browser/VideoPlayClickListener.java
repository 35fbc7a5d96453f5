package app.browser;

import android.content.Intent;
import android.view.View;

import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.MusicBroadCast;
import com.valmerel.videodownloader.MusicService;
import com.valmerel.videodownloader.R;

/**
 * Plays the video row at its bind-time position in the shared video view, with the video list as
 * the playlist, and records the choice in MainActivity's static fields.
 */
public class VideoPlayClickListener implements View.OnClickListener{

    public final VideoListAdapter adapter;
    public final int position;

    public VideoPlayClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(final View v) {
        // false makes the player walk the video database instead of the download list.
        MainActivity.isLoading=false;
        MainActivity.searchText="Video";
        MainActivity.currentPosition=position;
        MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
        MediaFragment.musicControlsLayout.setVisibility(View.VISIBLE);
        MediaFragment.controlsImage.setVisibility(View.VISIBLE);
        MediaFragment.videoView.setVisibility(View.VISIBLE);
        adapter.container.setVisibility(View.VISIBLE);
        MediaFragment.musicThumb.setVisibility(View.GONE);
        MediaFragment.musicControlsImage.setVisibility(View.GONE);
        MediaFragment.musicPlayerLayout.setVisibility(View.GONE);
        try{
            // Music from the service is stopped before the video starts.
            if (MusicService.mediaPlayer.isPlaying())
            {
                MusicService.mediaPlayer.stop();
                Intent intent=new Intent(adapter.activity, MusicBroadCast.class).setAction("PrevButton");
                adapter.activity.sendBroadcast(intent);
            }
        }
        catch (Exception ignored){

        }

        MainActivity.pendingTitle =adapter.titles.get(MainActivity.currentPosition);

        MainActivity.pendingMessage =adapter.paths.get(MainActivity.currentPosition);

        MediaFragment.videoView.setVideoPath(MainActivity.pendingMessage);
        MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);

        MediaFragment.videoView.start();
        MediaFragment.videoToggleButton.setVisibility(View.VISIBLE);
        // This runs last, after currentPosition is set, so the highlight lands on this row.
        adapter.selectCurrent();
    }
}
