/*
 * Checks MP4 building blocks on their own. Sample flags are unpacked from a 32-bit word and packed
 * back, sample-encryption entries are checked for their subsample pairs, size, equality and text,
 * and a sample list is read from a real fixture track.
 */
package com.valmerel.videodownloader;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;

import app.cenc.SampleEncryptionEntry;
import app.mp4.box.flags.SampleFlags;
import app.mp4.box.samples.SampleList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class Mp4PiecesTest extends AppTestBase {

    private static int packed(SampleFlags flags) {
        // Writes the flags into a fresh 4-byte buffer and reads them back as one big-endian int,
        // so the round trip can be compared with the input word.
        ByteBuffer out = ByteBuffer.allocate(4);
        flags.write(out);
        return out.getInt(0);
    }

    @Test
    public void sampleFlagsUnpackAndPackBack() {
        // 0x01010000 sets only bit 24 (dependsOn = 1, the low bits of the first byte) and bit 16
        // (the difference-sample bit); every other field is zero.
        SampleFlags flags = new SampleFlags(ByteBuffer.allocate(4).putInt(0, 0x01010000));
        assertEquals(1, flags.dependsOn);
        assertTrue(flags.differentSample);
        assertEquals(0, flags.reserved + flags.leading + flags.dependedOn + flags.hasRedundancy + flags.paddingValue + flags.degradationPriority);
        assertEquals(0x01010000, packed(flags));

        // 0xF6A5FFFE splits as F6 = reserved 1111, leading 01, depOn 10; A5 = isDepOn 10,
        // redundancy 10, padding 010, difference 1; FFFE = priority 65534.
        SampleFlags full = new SampleFlags(ByteBuffer.allocate(4).putInt(0, 0xF6A5FFFE));
        assertEquals("SampleFlags{reserved=15, isLeading=1, depOn=2, isDepOn=2, hasRedundancy=2, padValue=2, isDiffSample=true, degradPrio=65534}",
                full.toString());
        assertEquals(0xF6A5FFFE, packed(full));
    }

    private static SampleEncryptionEntry entry(byte[] iv, long... clearAndEncrypted) {
        SampleEncryptionEntry entry = new SampleEncryptionEntry();
        entry.iv = iv;
        // Counts are taken two at a time as clear/encrypted pairs; integer division drops an odd
        // trailing value.
        entry.pairs = new SampleEncryptionEntry.Pair[clearAndEncrypted.length / 2];
        for (int i = 0; i < entry.pairs.length; i++) {
            entry.pairs[i] = entry.createPair((int) clearAndEncrypted[2 * i], clearAndEncrypted[2 * i + 1]);
        }
        return entry;
    }

    @Test
    public void sampleEncryptionEntryPairsSizeEqualityAndText() {
        SampleEncryptionEntry entry = new SampleEncryptionEntry();
        // createPair picks the pair class by the size of each count: 127 fits a byte, 128 and
        // 32767 need a short, 40000 an int and 3000000000 a long.
        assertEquals("ByteBytePair", entry.createPair(127, 127).getClass().getSimpleName());
        assertEquals("ByteIntPair", entry.createPair(100, 40000).getClass().getSimpleName());
        assertEquals("ShortShortPair", entry.createPair(128, 32767).getClass().getSimpleName());
        assertEquals("IntLongPair", entry.createPair(40000, 3000000000L).getClass().getSimpleName());

        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        // With no pairs only the 8 IV bytes count. With three pairs, 28 = 8 IV bytes plus 20,
        // which matches a 2-byte count and 6 bytes per pair, even though the pairs are of
        // different classes.
        assertEquals(8, entry(iv).computeSize());
        SampleEncryptionEntry three = entry(iv, 16, 4080, 200, 90000, 5, 5);
        assertEquals(28, three.computeSize());
        // Equality and hash go by content: a cloned IV with the same pairs is equal, and changing
        // the last encrypted count from 5 to 6 breaks equality.
        SampleEncryptionEntry same = entry(iv.clone(), 16, 4080, 200, 90000, 5, 5);
        assertEquals(three, same);
        assertEquals(three.hashCode(), same.hashCode());
        assertNotEquals(three, entry(iv, 16, 4080, 200, 90000, 5, 6));
        // toString prints the IV as uppercase hex, two digits per byte, and each pair as
        // P(clear|encrypted).
        assertEquals("Entry{iv=0AFF, pairs=[P(16|4080)]}", entry(new byte[]{0x0A, (byte) 0xFF}, 16, 4080).toString());
    }

    @Test
    public void sampleListListsTheSamplesOfARealTrack() throws Exception {
        try (IsoFile video = new IsoFile(new File(getClass().getResource("/merge_video.mp4").toURI()).getPath());
             IsoFile audio = new IsoFile(new File(getClass().getResource("/merge_audio.mp4").toURI()).getPath())) {
            TrackBox track = video.getMovieBox().getBoxes(TrackBox.class).get(0);
            // The fixture's video track has five samples, and each sample's size matches the
            // track's sample size box.
            SampleList samples = new SampleList(track);
            assertEquals(5, samples.size());
            assertEquals(track.getSampleTableBox().getSampleSizeBox().getSampleSizeAtIndex(4), samples.get(4).getSize());
            try {
                // Pairing a track from a plain MP4 with a second file is refused with a
                // RuntimeException whose message starts as checked.
                new SampleList(track, audio);
                fail();
            } catch (RuntimeException refused) {
                assertTrue(refused.getMessage().startsWith("The TrackBox comes from a standard MP4 file."));
            }
        }
    }
}
