package com.coremedia.iso.boxes.sampleentry;

import app.io.DataSource;
import app.mp4.IsoContainer;
import app.mp4.box.Box;
import app.mp4.box.ContainerBox;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

public interface SampleEntry extends Box, ContainerBox {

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

    @Override
    String getType();

    @Override
    void getBox(WritableByteChannel writableByteChannel) throws IOException;

    @Override
    ContainerBox getParent();

    @Override
    void setParent(ContainerBox parent);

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
    void parse(DataSource dataSource, ByteBuffer header, long contentSize, IsoContainer parent) throws IOException;

    @Override
    long getSize();

    @Override
    void writeContainer(WritableByteChannel writableByteChannel) throws IOException;
}
