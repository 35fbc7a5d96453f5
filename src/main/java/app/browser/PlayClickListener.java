/*
 * Click handler for a downloads row that plays the file in the media page's video view. It records
 * the row in MainActivity's static state, switches MediaFragment's static views to video mode,
 * stops any music playing in MusicService and notifies MusicBroadCast, then starts the video and
 * highlights the row through the adapter.
 */
package app.browser;

import android.content.Intent;
import android.view.View;

import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.MusicBroadCast;
import com.valmerel.videodownloader.MusicService;
import com.valmerel.videodownloader.R;

public class PlayClickListener implements View.OnClickListener{

    public final DownloadListAdapter adapter;
    public final int position;

    public PlayClickListener(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(final View v) {
        MainActivity.isLoading=true;
        MainActivity.searchText="Video";
        // Title and path below are read through currentPosition, and selectCurrent reads it too,
        // so it has to be set first.
        MainActivity.currentPosition=position;
        MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
        MediaFragment.musicControlsLayout.setVisibility(View.VISIBLE);
        MediaFragment.controlsImage.setVisibility(View.VISIBLE);
        MediaFragment.videoView.setVisibility(View.VISIBLE);
        adapter.container.setVisibility(View.VISIBLE);
        MediaFragment.musicThumb.setVisibility(View.GONE);
        MediaFragment.musicControlsImage.setVisibility(View.GONE);
        MediaFragment.musicPlayerLayout.setVisibility(View.GONE);
        // Any exception from the music player, for example when it is null, is ignored, and the
        // video still starts.
        try{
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


        // Audio titles (.mp3, .m4a or .ogg anywhere in the name, any case) send the video view
        // through GONE and back to VISIBLE, so it ends visible either way.
        if (MainActivity.pendingTitle.toLowerCase().contains(".mp3")||MainActivity.pendingTitle.toLowerCase().contains(".m4a")||MainActivity.pendingTitle.toLowerCase().contains(".ogg")){

            MediaFragment.videoView.setVisibility(View.GONE);
            MediaFragment.videoView.setVisibility(View.VISIBLE);

        }

        MediaFragment.videoView.setVideoPath(MainActivity.pendingMessage);
        MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);

        MediaFragment.videoView.start();
        MediaFragment.videoToggleButton.setVisibility(View.VISIBLE);
        adapter.selectCurrent();



    }
}
