package app.mp4.box;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * A box of an ISO base media file. It knows its type, its size and its parent container,
 * can be parsed from a data source and written to a channel.
 */
public interface Box {

    /**
     * Gets the parent container of this <code>Box</code>.
     *
     * @return the parent of this <code>Box</code>
     */
    Container getParent();

    /**
     * Sets a new parent container for this <code>Box</code>.
     *
     * @param newParent the new parent
     */
    void setParent(Container newParent);

    /**
     * Gets the size of this <code>Box</code> in bytes.
     *
     * @return the size of <code>Box</code> measured in bytes
     */
    long getSize();

    /**
     * Gets the type identifier of this box.
     *
     * @return this boxes identifier.
     */
    String getType();

    /**
     * Parses the content of this box from the given data source.
     *
     * @param dataSource     the source to read the box content from
     * @param header         the box header
     * @param contentSize    the size of the content without the header in bytes
     * @param boxParser      the container used while parsing
     * @throws IOException if reading from dataSource throws an exception.
     */
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException;

    /**
     * Writes this box to the given <code>WritableByteChannel</code>.
     *
     * @param writableByteChannel the box gets written to this channel.
     * @throws IOException if writing to the writableByteChannel throws any exception
     */
    void getBox(WritableByteChannel writableByteChannel) throws IOException;

}
