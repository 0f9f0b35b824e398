/*
 * Holds the frame count and play count of an animation control chunk, read in that order as the
 * chunk body when Chunk.readChunk runs.
 */
package apng;

/**
 * Animation control chunk.
 */
public class ActlChunk extends Chunk {
    private int numFrames;
    private int numPlays;

    @Override
    protected void readChunkBody(DataReader dataInput) {
        numFrames = dataInput.readInt();
        numPlays = dataInput.readInt();
    }

    public int getNumFrames() {
        return numFrames;
    }
}
