/*
 * Builds a new mp4 with mp4parser from the video tracks of one file and the sound tracks of
 * another. Both inputs are parsed first, the chosen tracks are added to an empty Movie, the
 * builder lays out the container, and the container is written to outputPath.
 */
package app.browser;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Joins the video track of one mp4 file and the audio track of another into a single mp4 file.
 */
public class MediaMerger {
    public String audioPath;
    public String videoPath;
    public String outputPath;
    public Context context;

    public MediaMerger(String audioPath, String videoPath, String outputPath, Context context) {
        this.audioPath = audioPath;
        this.videoPath = videoPath;
        this.outputPath = outputPath;
        this.context = context;
    }

    /**
     * Writes the merged file to outputPath. Any failure to read or write throws.
     */
    public boolean merge() throws IOException {
        Movie videoMovie = MovieCreator.build(videoPath);
        Movie audioMovie = MovieCreator.build(audioPath);
        Movie movie = new Movie();
        for (Track track : videoMovie.getTracks()) {
            // The handler type names the track kind: vide is video and soun is sound. A source
            // file with no track of that kind adds nothing to the output.
            if (track.getHandler().equals("vide")) {
                // The source's edit list is cleared so the built file carries none of the original
                // timing edits.
                track.getEdits().clear();
                movie.addTrack(track);
            }
        }
        for (Track track : audioMovie.getTracks()) {
            if (track.getHandler().equals("soun")) {
                track.getEdits().clear();
                movie.addTrack(track);
            }
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream outputStream = new FileOutputStream(outputPath);
        container.writeContainer(outputStream.getChannel());
        outputStream.close();
        // Tracks are closed only after writing, because writing the container reads their samples
        // from the source files.
        for (Track track : videoMovie.getTracks()) {
            track.close();
        }
        for (Track track : audioMovie.getTracks()) {
            track.close();
        }
        return true;
    }
}
