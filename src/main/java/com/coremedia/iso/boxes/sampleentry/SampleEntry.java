/*
 * Describes an MP4 sample entry as a box that is also a container of child boxes. It adds a read
 * and write pair for the data reference index, an offset getter and a setter for the child list.
 * The remaining members redeclare what Box and Container already require.
 */
package com.coremedia.iso.boxes.sampleentry;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

public interface SampleEntry extends Box, Container {

    /**
     * returns the data reference index.
     *
     * @return the data reference index
     */
    int getDataReferenceIndex();

    /**
     * sets the data reference index.
     *
     * @param dataReferenceIndex the data reference index
     */
    void setDataReferenceIndex(int dataReferenceIndex);

    /**
     * These overrides restate Box and Container methods, so one implementing class meets all three
     * types with a single set of methods.
     */
    @Override
    String getType();

    @Override
    void getBox(WritableByteChannel writableByteChannel) throws IOException;

    @Override
    Container getParent();

    @Override
    void setParent(Container parent);

    long getOffset();

    void setBoxes(List<Box> boxes);

    @Override
    List<Box> getBoxes();

    @Override
    <T extends Box> List<T> getBoxes(Class<T> clazz);

    @Override
    <T extends Box> List<T> getBoxes(Class<T> clazz, boolean recursive);

    @Override
    ByteBuffer getByteBuffer(long startPosition, long size) throws IOException;

    @Override
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException;

    @Override
    long getSize();

    @Override
    void writeContainer(WritableByteChannel writableByteChannel) throws IOException;
}
