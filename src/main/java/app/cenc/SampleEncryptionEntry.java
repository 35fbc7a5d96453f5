/*
 * Holds one initialization vector and an array of clear/encrypted size pairs, with value-based
 * equality, hashing and a byte count. createPair picks one of twelve inner pair classes from the
 * size of each value, so each pair keeps its two counts in byte, short, int or long fields chosen
 * by fixed thresholds. All pair classes share AbstractPair's equals, hashCode and toString. The
 * pair classes are inner, not static, so they are made through an entry instance, as createPair
 * does.
 */
package app.cenc;

import com.coremedia.iso.Hex;

import java.util.Arrays;

/**
 * An initialization vector together with its clear/encrypted size pairs.
 */
public class SampleEncryptionEntry {
    
    /**
     * Starts empty rather than null, so computeSize and toString work before an iv is assigned;
     * equals compares its contents, not its identity.
     */
    public byte[] iv = new byte[0];
    /**
     * Null means no pairs: computeSize then counts only the iv, and equals treats null as
     * different from an empty array.
     */
    public Pair[] pairs = null;

    /**
     * Each pair gives a count of clear bytes and a count of encrypted bytes, read only through
     * these two methods.
     */
    public interface Pair {
        
        long getEncryptedSize();

        int clear();
    }

    public class ByteBytePair extends AbstractPair {
        public byte clearSize;
        public byte encryptedSize;

        /**
         * createPair builds this only when both values are at most 127, so any value from 0 to 127
         * fits the signed byte unchanged.
         */
        public ByteBytePair(int clearBytes, long enc) {
            clearSize = (byte) clearBytes;
            encryptedSize = (byte) enc;
        }

        public long getEncryptedSize() {
            // The signed byte widens to long, so a value stored within range comes back unchanged.
            return encryptedSize;
        }

        public int clear() {
            return (int) clearSize;
        }
    }

    public class ByteShortPair extends AbstractPair {
        public byte clearSize;
        public short encryptedSize;

        /**
         * Chosen by createPair when clear is at most 127 and encrypted is from 128 to 32767.
         */
        public ByteShortPair(int clearBytes, long enc) {
            clearSize = (byte) clearBytes;
            encryptedSize = (short) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return (int) clearSize;
        }
    }
    

    public class ByteIntPair extends AbstractPair {
        public byte clearSize;
        public int encryptedSize;

        public ByteIntPair(int clearBytes, long enc) {
            clearSize = (byte) clearBytes;
            encryptedSize = (int) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return clearSize;
        }
    }
    

    public class ByteLongPair extends AbstractPair {
        public byte clearSize;
        public long encryptedSize;

        public ByteLongPair(int clearBytes, long enc) {
            clearSize = (byte) clearBytes;
            encryptedSize = enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return (int) clearSize;
        }
    }
    

    /**
     * Chosen when both values lie from 128 to 32767.
     */
    public class ShortShortPair extends AbstractPair {
        public short clearSize;
        public short encryptedSize;

        public ShortShortPair(int clearBytes, long enc) {
            clearSize = (short) clearBytes;
            encryptedSize = (short) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return (int) clearSize;
        }
    }
    

    public class ShortBytePair extends AbstractPair {
        public short clearSize;
        public byte encryptedSize;

        public ShortBytePair(int clearBytes, long enc) {
            clearSize = (short) clearBytes;
            encryptedSize = (byte) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return (int) clearSize;
        }
    }
    

    public class ShortIntPair extends AbstractPair {
        public short clearSize;
        public int encryptedSize;

        public ShortIntPair(int clearBytes, long enc) {
            clearSize = (short) clearBytes;
            encryptedSize = (int) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return clearSize;
        }
    }
    

    public class ShortLongPair extends AbstractPair {
        public short clearSize;
        public long encryptedSize;

        public ShortLongPair(int clearBytes, long enc) {
            clearSize = (short) clearBytes;
            encryptedSize = enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return (int) clearSize;
        }
    }
    

    /**
     * Chosen when clear is above 32767 and encrypted is from 32768 to 2147483647.
     */
    public class IntIntPair extends AbstractPair {
        public int clearSize;
        public int encryptedSize;

        public IntIntPair(int clearBytes, long enc) {
            clearSize = clearBytes;
            encryptedSize = (int) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return clearSize;
        }
    }
    

    public class IntBytePair extends AbstractPair {
        public int clearSize;
        public byte encryptedSize;

        public IntBytePair(int clearBytes, long enc) {
            clearSize = clearBytes;
            encryptedSize = (byte) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return clearSize;
        }
    }
    

    public class IntShortPair extends AbstractPair {
        public int clearSize;
        public short encryptedSize;

        public IntShortPair(int clearBytes, long enc) {
            clearSize = clearBytes;
            encryptedSize = (short) enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return clearSize;
        }
    }
    

    /**
     * The widest combination: clear above 32767 and encrypted above 2147483647.
     */
    public class IntLongPair extends AbstractPair {
        public int clearSize;
        public long encryptedSize;

        public IntLongPair(int clearBytes, long enc) {
            clearSize = clearBytes;
            encryptedSize = enc;
        }

        public long getEncryptedSize() {
            return encryptedSize;
        }

        public int clear() {
            return clearSize;
        }
    }

    
    /**
     * equals requires the same concrete class, so a ByteShortPair and a ShortShortPair with equal
     * counts are unequal; createPair picks the class from the values, so equal values passed to it
     * give the same class.
     */
    public abstract class AbstractPair implements Pair {
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Pair pair1 = (Pair) o;

            if (clear() != pair1.clear()) {
                return false;
            }
            if (getEncryptedSize() != pair1.getEncryptedSize()) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // For clear 10 and encrypted 5000 this gives 31 * 10 + 5000 = 5310; the cast keeps
            // only the low 32 bits of a long encrypted size.
            return 31 * clear() + (int) getEncryptedSize();
        }

        @Override
        public String toString() {
            // Prints clear 10 and encrypted 5000 as P(10|5000).
            return "P(" + clear() + "|" + getEncryptedSize() + ")";
        }
    }

    /**
     * Adds 6 bytes per pair whatever its class, plus 2 bytes once, and only when at least one pair
     * exists; an 8-byte iv with 3 pairs gives 8 + 2 + 18 = 28.
     */
    public int computeSize() {
        int size = iv.length;
        if (pairs != null && pairs.length > 0) {
            size += 2 + pairs.length * 6;
        }
        return size;
    }

    /**
     * The clear value picks the first field width (127, 32767, else int) and the encrypted value
     * the second (127, 32767, 2147483647, else long); clear 10 with encrypted 5000 passes the
     * first clear test and the second encrypted test, giving a ByteShortPair.
     */
    public SampleEncryptionEntry.Pair createPair(int clear, long encrypted) {
        if (clear <= 127) {
            if (encrypted <= 127) {
                return new ByteBytePair(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new ByteShortPair(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                return new ByteIntPair(clear, encrypted);
            } else {
                return new ByteLongPair(clear, encrypted);
            }
        } else if (clear <= 32767) {
            if (encrypted <= 127) {
                return new ShortBytePair(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new ShortShortPair(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                return new ShortIntPair(clear, encrypted);
            } else {
                return new ShortLongPair(clear, encrypted);
            }
        } else {
            if (encrypted <= 127) {
                return new IntBytePair(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new IntShortPair(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                return new IntIntPair(clear, encrypted);
            } else {
                return new IntLongPair(clear, encrypted);
            }
        }
    }

    /**
     * The exact class check means a subclass instance is never equal to a plain entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SampleEncryptionEntry.class != o.getClass()) {
            return false;
        }

        SampleEncryptionEntry entry = (SampleEncryptionEntry) o;

        if (!Arrays.equals(iv, entry.iv)) {
            return false;
        }
        // Compares pairs element by element through AbstractPair.equals; both null counts as
        // equal.
        if (pairs != null ? !Arrays.equals(pairs, entry.pairs) : entry.pairs != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null iv and null pairs each add 0, so hashing works even if a caller has set a field to
        // null.
        int result = iv != null ? Arrays.hashCode(iv) : 0;
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Pairs print in their P(clear|encrypted) form, or as null when no array is set.
        return "Entry{" +
            "iv=" + Hex.encodeHex(iv) +
            ", pairs=" + Arrays.toString(pairs) +
            '}';
    }
}
