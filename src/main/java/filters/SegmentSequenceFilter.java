/*
 * Attaches this filter as a special effect to image tracks across a track's transitions. It also
 * stores, per transition, parameter sets for a sequence of movement steps. computeFrames sorts the
 * transitions by start time and walks them in that order. For each one it saves parameters under
 * index 1 and, when the transition has tracks, also under index 11. getSegmentLength sums
 * transition spans forward from a position, and computeStep turns that length and a running step
 * counter into a target taken cyclically from getPoints(mode).
 */
package filters;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import render.FxNode;
import render.MediaType;
import render.MediaPin;
import render.MediaPool;
import render.TextureRenderer;
import render.VideoTrack;

public class SegmentSequenceFilter extends MoveZoomBase {

    /**
     * Orders KeyPoints by ascending time. Collections.sort is stable, so transitions with equal
     * start times keep their original index order.
     */
    private class ValueComparator implements Comparator {
        public int compareByValue(KeyPoint a, KeyPoint b) { return Float.valueOf(a.time).compareTo(b.time); }
        @Override
        public int compare(Object a,Object b) { return compareByValue((KeyPoint)a,(KeyPoint)b); }
    }
    /**
     * Returns the span (offset minus start time) of the transition at position in sorted order,
     * plus following spans. The next span is added if the current transition has tracks or the
     * next one does. The span after that is added only when both the current one and that one have
     * tracks. For spans 2, 1, 3: tracks T, F, T give 6; F, F, T give 2; F, T, T give 3.
     */
    private float getSegmentLength(Vector keys, VideoTrack transitions, int position) {
        float targetLength = 0.0f;
        int len = keys.size();
        int p1 = position + 1;
        int p2 = position + 2;
        boolean hasLeft, hasRight;
        FxNode curTrans, nextTrans, nextNextTrans;
        // Positions past the end become -1 so the checks below can stop early.
        if ( p1 >= len ) p1 = -1;
        if ( p2 >= len ) p2 = -1;
        curTrans = transitions.getTransitionAt(((KeyPoint)keys.get(position)).index);
        hasLeft = curTrans.hasTracks();
        targetLength = curTrans.getOffset() - curTrans.getStartTime();
        if ( p1 < 0 )
            return targetLength;
        nextTrans = transitions.getTransitionAt(((KeyPoint)keys.get(p1)).index);
        if ( !hasLeft && !nextTrans.hasTracks() )
            return targetLength;
        targetLength += nextTrans.getOffset() - nextTrans.getStartTime();
        if ( !hasLeft && nextTrans.hasTracks() )
            return targetLength;
        if ( p2 < 0 )
            return targetLength;
        nextNextTrans = transitions.getTransitionAt(((KeyPoint)keys.get(p2)).index);
        if ( !nextNextTrans.hasTracks() )
           return targetLength;
        targetLength += nextNextTrans.getOffset() - nextNextTrans.getStartTime();
        return targetLength;
    }

    @Override
    public boolean computeFrames(VideoTrack transitions, MediaPool mediaResolver, int mode) {
        int len = transitions.getTransitionCount();
        // Each key pairs a start time with the transition's original index, so after sorting,
        // getTransitionAt(key.index) still reaches the right transition.
        Vector keys = new Vector();
        int counter = 0;
        int i;
        float[] startValues = new float[6], endValues;
        float targetLength = 0.0f;
        // Starting true makes a first transition without tracks compute a fresh step instead of
        // advancing from the all-zero start values.
        boolean lastFrame = true;
        startValues[0] = startValues[1] = startValues[2] = 0.0f;
        startValues[3] = startValues[4] = startValues[5] = 0.0f;
        for ( i = 0; i < len; i++ ) {
            FxNode trans = transitions.getTransitionAt(i);
            keys.add(new KeyPoint(trans.getStartTime(), i));
        }
        Collections.sort(keys, new ValueComparator());
        for ( i = 0; i < len; i++ ) {
            FxNode trans = transitions.getTransitionAt(((KeyPoint)keys.get(i)).index);
            TextureRenderer rend1 = trans.getTrack(0);
            TextureRenderer rend2 = trans.getTrack(1);
            MediaPin pin1 = mediaResolver.findPinByBackground(rend1);
            MediaPin pin2 = mediaResolver.findPinByBackground(rend2);
            // For a transition with tracks, index 1 gets the previous state advanced over the
            // previous span. Index 11 gets a new step target over the span from getSegmentLength,
            // and that target becomes the start for the next transition.
            if ( trans.hasTracks() ) {
                if ( pin1 != null && pin1.getMediaType() == MediaType.Image )
                    trans.setSpecialEffect(0, this); // Set this filter to be a special effect on this frame
                if ( pin2 != null && pin2.getMediaType() == MediaType.Image )
                    trans.setSpecialEffect(1, this); // Set this filter to be a special effect on this frame
                endValues = advance(startValues, targetLength);
                saveParams(this, endValues, trans, 1);
                targetLength = getSegmentLength(keys, transitions, i);
                endValues = computeStep(targetLength, counter, mode);
                saveParams(this, endValues, trans, 11);
                startValues = endValues.clone();
                // targetLength now holds this transition's own span, which the next advance call
                // consumes.
                targetLength = trans.getOffset() - trans.getStartTime();
                lastFrame = false;
                counter++;
            }
            else {
                if ( pin1 != null && pin1.getMediaType() == MediaType.Image )
                    trans.setSpecialEffect(0, this); // Set this filter to be a special effect on this frame
                // A track-less transition that follows another track-less one (or comes first)
                // starts a new step. One right after a tracked transition only advances the
                // running values.
                if ( lastFrame ) {
                    targetLength = getSegmentLength(keys, transitions, i);
                    endValues = computeStep(targetLength, counter, mode);
                    saveParams(this, endValues, trans, 1);
                    startValues = endValues.clone();
                    targetLength = trans.getOffset() - trans.getStartTime();
                    counter++;
                    lastFrame = true;
                }
                else {
                    endValues = advance(startValues, targetLength);
                    saveParams(this, endValues, trans, 1);
                    startValues = endValues.clone();
                    targetLength = trans.getOffset() - trans.getStartTime();
                    lastFrame = true;
                }
            }
        }
        return true;
    }

    public float[] computeStep(float targetLength, int step, int mode) {
        float[] values = new float[6];
        float ftmp;
        // spacing is inversely proportional to the length: a length of 2 gives 0.08, and a length
        // of 0 gives infinity because float division does not throw.
        spacing = 0.16f / targetLength;
        float[][] pointSets = getPoints(mode);
        // modulo selects the point to target
        float[] point = pointSets[step % pointSets.length];
        values[0] = values[1] = 0.0f;
        // values[2] = 1 + L*(|p0| + |p1| + |p2|). For point (0.1, -0.2, 0.05) and L = 2 this gives
        // 1 + 2*0.35 = 1.7. values[0] and values[1] stay zero, and values[3] to values[5] copy the
        // point.
        ftmp = 1.0f + Math.abs(point[0]) * targetLength + Math.abs(point[1]) * targetLength + targetLength * Math.abs(point[2]);
        values[2] = ftmp;
        values[3] = point[0];
        values[4] = point[1];
        values[5] = point[2];
        return values;
    }
}
