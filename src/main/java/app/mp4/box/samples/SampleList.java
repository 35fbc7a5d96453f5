package app.mp4.box.samples;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.samples.DefaultMp4SampleList;
import com.googlecode.mp4parser.authoring.samples.FragmentedMp4SampleList;

import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.fragment.MovieExtendsBox;

import java.util.AbstractList;
import java.util.List;

public class SampleList extends AbstractList<Sample> {

    public List<Sample> samples;

    /**
     * Provides a view of all samples of the given track, whether the track is fragmented or not.
     *
     * @param trackBox the track this list contains the samples from
     * @param fragments additional fragments; only allowed for fragmented tracks
     */
    public SampleList(TrackBox trackBox, IsoFile... fragments) {
        // Both sample views are built from the container two levels above the track box.
        Box parent = (Box) trackBox.getParent();
        Container topLevel = parent.getParent();
        // A track counts as fragmented when a MovieExtendsBox sits beside it in its parent.
        boolean fragmentedTrack = !trackBox.getParent().getBoxes(MovieExtendsBox.class).isEmpty();
        if (fragmentedTrack) {
            samples = new FragmentedMp4SampleList(
                    trackBox.getTrackHeaderBox().getTrackId(),
                    topLevel, fragments);
        } else {
            // Extra fragments for a non-fragmented track are rejected, not ignored.
            if (fragments.length > 0) {
                throw new RuntimeException("The TrackBox comes from a standard MP4 file. Only use the additionalFragments param if you are dealing with ( fragmented MP4 files AND additional fragments in standalone files )");
            }
            samples = new DefaultMp4SampleList(
                    trackBox.getTrackHeaderBox().getTrackId(),
                    topLevel);
        }
    }

    /**
     * get and size both delegate to the chosen view, so indexes follow its sample order.
     */
    @Override
    public Sample get(int index) {
        return samples.get(index);
    }

    @Override
    public int size() {
        return samples.size();
    }
}
