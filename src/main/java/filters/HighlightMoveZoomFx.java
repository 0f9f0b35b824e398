/*
 * Assigns a pan-and-zoom motion to each transition of a video track and stores it as string
 * properties on the FxNodes. computeFrames visits the transitions in start-time order. It keeps
 * the last written frame in start and the previous node's length in duration. A node with tracks
 * gets a continued frame under id 1 and a fresh one under id 11. A node without tracks either
 * starts a fresh frame or continues the motion before it. Fresh frames come from buildFrame, which
 * picks an entry from getPoints using a running counter.
 */
package filters;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;
import render.MediaPool;
import render.FxNode;
import render.VideoTrack;

public class HighlightMoveZoomFx extends MoveZoomBase{
	/**
	 * Orders KeyPoints by ascending time. Equal times compare as 0, and Collections.sort is
	 * stable, so those keep their index order.
	 */
	private class KeyPointComparator implements Comparator {  
		@Override
		public int compare(Object one, Object two) {  
			return compareKeys((KeyPoint)one, (KeyPoint)two);
		}
		public int compareKeys(KeyPoint keyOne, KeyPoint keyTwo) {  
			if(keyOne.time < keyTwo.time){
				return -1;
			}
			if(keyOne.time > keyTwo.time){
				return 1;
			}
			return 0;
		}  
	};
	
	@Override
	public boolean computeFrames(VideoTrack track, MediaPool output, int bpm) {
		// Pairs each transition's start time with its track index, so nodes can be visited in time
		// order without reordering the track.
		Vector<KeyPoint> keys = new Vector<KeyPoint>();
		int transCount = track.getTransitionCount();
		boolean risingAction = true;
		int counter = 0;

		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-A");
		for(int i = 0; i < transCount; i++){
			FxNode fxNode = track.getTransitionAt(i);
			keys.add(new KeyPoint(fxNode.getStartTime(), i));
		}

		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-B");
		Collections.sort(keys, new KeyPointComparator());
		
		// Frame layout used throughout: startX, startY, startZoom, moveX, moveY, zoom. With all
		// zeros and duration 0, the first advance call returns all zeros.
		float[] start = new float[] {0, 0, 0,   0, 0, 0};
		float duration = 0.0f;
		
		
		for(int i = 0; i < transCount; i++){
			FxNode fxNode = track.getTransitionAt((keys.get(i).index));
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-D");
			// Both slots get this effect. Id 1 receives the previous motion advanced by the
			// previous node's length, so it carries on without a jump. Id 11 receives the next
			// pattern step.
			if(fxNode.hasTracks()){
				fxNode.setSpecialEffect(0, this);
				fxNode.setSpecialEffect(1, this);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-E");
				float[] extended = advance(start, duration);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-F");
				this.restoreParams(this, extended, fxNode, 1);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-G");
				float[] next = this.buildFrame(15.0f,counter++, bpm);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-H");
				this.restoreParams(this, next, fxNode, 11);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-I");
				start[0] = next[0];
				start[1] = next[1];
				start[2] = next[2];
				
				start[3] = next[3];
				start[4] = next[4];
				start[5] = next[5];

				duration = fxNode.getOffset() - fxNode.getStartTime();
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-J");
				// Clearing risingAction makes the next track-less node continue this node's id 11
				// motion instead of taking a new pattern step.
				risingAction = false;
				continue;
			}
			fxNode.setSpecialEffect(0, this);
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-K");
			// risingAction is true at the start and after every track-less node, so only a node
			// that directly follows a node with tracks takes the else branch.
			if(risingAction){
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-L");
				float[] next = this.buildFrame(15.0f,counter++, bpm);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-M");
				this.restoreParams(this, next, fxNode, 1);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-N");
				start[0] = next[0];
				start[1] = next[1];
				start[2] = next[2];
				
				start[3] = next[3];
				start[4] = next[4];
				start[5] = next[5];
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-O");
			} else {
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-P");
				float[] extended = this.advance(start, duration);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-Q");
				restoreParams(this, extended, fxNode, 1);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-R");
				start[0] = extended[0];
				start[1] = extended[1];
				start[2] = extended[2];
				
				start[3] = extended[3];
				start[4] = extended[4];
				start[5] = extended[5];
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-S");
			}
			
			// Node length in seconds, which advance uses on the next node to find where this
			// motion ends.
			duration = fxNode.getOffset() - fxNode.getStartTime();
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-T");
			risingAction = true;
		}
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "BPM bt_bpm_highlight timeTest-Z");
		return true;
	}
	
	/**
	 * Only the sign of the chosen point's zoom survives: it becomes ±0.0125, and zero counts as
	 * negative. Example with BPM 15, bpm 2, counter 1: the point {0, 0, -spacing} gives zoom
	 * -0.0125, so startZoom = 0.0125 × 15 + 1 = 1.1875 and the frame is {0, 0, 1.1875, 0, 0,
	 * -0.0125}, which shrinks back to 1 after 15 seconds.
	 */
	public float[] buildFrame(float BPM, int counter, int bpm) {
		spacing = 0.16f/BPM;
		float[][] points = this.getPoints(bpm);
		// getPoints builds new arrays on each call, so overwriting point[2] below changes no
		// shared table.
		float[] point = points[(counter % points.length)];
		
		if(point[2] > 0){
			point[2] = 0.0125f;
		} else {
			point[2] = -0.0125f;
		}
		
		float[] frame = new float[6];
		frame[0] = 0;
		frame[1] = 0;
		frame[2] = 1;
		if(point[2] < 0){
			frame[2] = (-point[2] * BPM) + 1;
		}
		frame[3] = point[0];
		frame[4] = point[1];
		frame[5] = point[2];
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "MoveZoomFx p[0]:" + point[0] + " p[1]:" + point[1] + " p[2]:" + point[2]);
		return frame;
	}
}
