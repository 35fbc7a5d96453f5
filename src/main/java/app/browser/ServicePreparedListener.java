package app.browser;

import com.valmerel.videodownloader.MusicService;

/**
 * Starts the next track of the service's plain "NextButton" branch once it is prepared; that is the
 * same work as the shuffle branch's listener.
 */
public class ServicePreparedListener extends MusicPreparedListener {

    public ServicePreparedListener(MusicService service) {
        super(service);
    }
}
