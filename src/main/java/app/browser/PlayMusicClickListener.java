/*
 * Starts MusicService and records the tapped row in the static MainActivity.currentPosition. It
 * then shows the video toggle and hides the ad container. currentPosition must be set before
 * syncPlayback, which reads it to move the highlight.
 */
package app.browser;

import android.content.Intent;
import android.view.View;

import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.MusicService;

public class PlayMusicClickListener implements View.OnClickListener {

    public final MusicAdapter owner;
    public final int position;

    public PlayMusicClickListener(MusicAdapter owner, int position) {
        this.owner = owner;
        this.position = position;

    }

    @Override
    public void onClick(View view) {
        owner.activity.startService(new Intent(owner.activity, MusicService.class));
        MainActivity.currentPosition = position;
        MediaFragment.videoToggleButton.setVisibility(View.VISIBLE);
        owner.adContainer.setVisibility(View.GONE);
        owner.syncPlayback();


    }
}
