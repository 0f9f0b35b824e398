/*
 * Parsed frame control chunk holding a frame's size, offsets, delay fraction, and dispose and
 * blend ops. FrameRenderer uses these values to place and composite frames, and ApngDecoder passes
 * the width and height to prepareFrame.
 */
package apng;

/**
 * Frame control chunk, may exists before IDAT chunk or fdAT chunk.
 */
public abstract class FrameControl extends Chunk {
    private int sequenceNumber;
    private int width;
    private int height;
    private int xOffset;
    private int yOffset;
    private int delayNum;
    private int delayDen;
    private byte disposeOp;
    private byte blendOp;

    @Override
    protected void readChunkBody(DataReader dataInput) {
        // The body is five 4-byte ints, two 2-byte shorts and two single bytes, 26 bytes in all;
        // readChunk reads the CRC right after them.
        sequenceNumber = dataInput.readInt();
        width = dataInput.readInt();
        height = dataInput.readInt();
        xOffset = dataInput.readInt();
        yOffset = dataInput.readInt();
        delayNum = dataInput.readShort();
        delayDen = dataInput.readShort();
        disposeOp = dataInput.readByte();
        blendOp = dataInput.readByte();
    }

    public byte getBlendOp() {
        return blendOp;
    }

    public int getDelayDen() {
        return delayDen;
    }

    public int getDelayNum() {
        return delayNum;
    }

    public byte getDisposeOp() {
        return disposeOp;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }
}
