/*
 * Holds the eight fields of an ISO base media sample-flags word and converts between them and its
 * packed 32-bit form. The ByteBuffer constructor reads an unsigned 32-bit value and masks and
 * shifts each field out; write packs them back into the same positions and puts one int. equals
 * and hashCode cover all eight fields alike, so two flags with the same bits compare equal.
 */
package app.mp4.box.flags;

import com.coremedia.iso.IsoTypeReader;

import java.nio.ByteBuffer;

/**
 * Represents the flags describing a sample, packed into 32 bits.
 *
 * <pre>
 * bit(4) reserved;
 * int(2) is_leading;
 * int(2) sample_depends_on;
 * int(2) sample_is_depended_on;
 * int(2) sample_has_redundancy;
 * bit(3) sample_padding_value;
 * bit(1) sample_is_difference_sample;
 * unsigned int(16) sample_degradation_priority;
 * </pre>
 */
public class SampleFlags {

    public byte leading;
    public byte dependsOn;
    public byte dependedOn;
    public byte hasRedundancy;
    public byte paddingValue;
    public boolean differentSample;
    public int degradationPriority;
    public byte reserved;

    public SampleFlags() {
    }

    public SampleFlags(ByteBuffer bb) {
        // Example: 0x02410005 gives dependsOn 2, dependedOn 1, differentSample true and
        // degradationPriority 5, with zero for the rest.
        long i = IsoTypeReader.readUInt32(bb);
        reserved = (byte) ((i & 0xf0000000) >> 28);
        leading = (byte) ((i & 0x0C000000) >> 26);
        dependsOn = (byte) ((i & 0x03000000) >> 24);
        dependedOn = (byte) ((i & 0x00C00000) >> 22);
        hasRedundancy = (byte) ((i & 0x00300000) >> 20);
        paddingValue = (byte) ((i & 0x000E0000) >> 17);
        differentSample = ((i & 0x00010000) >> 16) > 0;
        degradationPriority = (int) (i & 0x0000FFFF);
    }

    /**
     * Values are not masked, so each field must fit its width: reserved 0-15, the two-bit fields
     * 0-3, paddingValue 0-7 and degradationPriority 0-65535; a larger value spills into the next
     * field's bits. A reserved value of 8 or more makes reserved << 28 negative and sign-extends
     * into the long, but the final int cast keeps only the low 32 bits.
     */
    public void write(ByteBuffer bb) {
        long sampleFlags = 0;
        sampleFlags |= reserved << 28;
        sampleFlags |= leading << 26;
        sampleFlags |= dependsOn << 24;
        sampleFlags |= dependedOn << 22;
        sampleFlags |= hasRedundancy << 20;
        sampleFlags |= paddingValue << 17;
        sampleFlags |= (differentSample ? 1 : 0) << 16;
        sampleFlags |= degradationPriority;
        bb.putInt((int) sampleFlags);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SampleFlags.class != o.getClass()) return false;

        SampleFlags that = (SampleFlags) o;

        return leading == that.leading &&
                reserved == that.reserved &&
                degradationPriority == that.degradationPriority &&
                dependsOn == that.dependsOn &&
                hasRedundancy == that.hasRedundancy &&
                dependedOn == that.dependedOn &&
                differentSample == that.differentSample &&
                paddingValue == that.paddingValue;
    }

    public int hashCode() {
        int result = (int) reserved;
        result = 31 * result + (int) leading;
        result = 31 * result + (int) dependsOn;
        result = 31 * result + (int) dependedOn;
        result = 31 * result + (int) hasRedundancy;
        result = 31 * result + (int) paddingValue;
        result = 31 * result + (differentSample ? 1 : 0);
        result = 31 * result + degradationPriority;
        return result;
    }

    public String toString() {
        return "SampleFlags{" +
                "reserved=" + reserved +
                ", isLeading=" + leading +
                ", depOn=" + dependsOn +
                ", isDepOn=" + dependedOn +
                ", hasRedundancy=" + hasRedundancy +
                ", padValue=" + paddingValue +
                ", isDiffSample=" + differentSample +
                ", degradPrio=" + degradationPriority +
                '}';
    }
}
