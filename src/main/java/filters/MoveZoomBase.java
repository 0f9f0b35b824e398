/*
 * Base for effects that pan and zoom their input along a straight line in time. A motion is six
 * floats: startX, startY, startZoom and the per-second rates moveX, moveY and zoom. Subclasses
 * compute these in computeFrames and store them on FxNodes as strings. They come back through
 * setStringParam into the fields that render reads, and render then draws the input quad through a
 * translate-and-scale matrix for the current time.
 */
package filters;

import android.opengl.Matrix;

import render.Effect;
import render.FloatPair;
import render.MediaPool;
import render.FxNode;
import render.ShaderProgram;
import render.VideoTrack;

public abstract class MoveZoomBase extends Effect {
	FloatPair quad = new FloatPair(2, 2);
	/**
	 * Flattens z to a thousandth before the transform and scales texture coordinates by
	 * target_fix.
	 */
	String vertexShader =
            "uniform mat4 matrix;\n" +
            "void main(){\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "pos=matrix*pos;\n" +
                "float uvx=hlv_texcoord.x*target_fix.x;\n" +
                "float uvy=hlv_texcoord.y*target_fix.y;\n" +
                "gl_Position=pos;\n" +
                "hlf_texcoord=vec2(uvx,uvy);\n" +
            "}\n";
	ShaderProgram program = new ShaderProgram(vertexShader,"");
	
	float startX = 0;
	float startY = 0;
	float startZoom = 1;
	
	float moveX = 0.01f;
	float moveY = 0.01f;
	float zoom = -0.01f;
	
	boolean hasChanged = false;
	int counter = 0;
	/**
	 * Reused on each render; applyTransform resets it to identity first.
	 */
	float[] transform = new float[16];
	
	protected float spacing = 0.02f;

	/**
	 * Time and track index of one transition, so transitions can be sorted without moving them.
	 */
	class KeyPoint {
		public float time = 0;
		public int index = 0;
		KeyPoint(float time, int index){
			this.time = time;
			this.index = index;
		}
	}
	public MoveZoomBase() {
    }
	
	@Override
	protected void render(float time){
		// The transform is evaluated at startTime, which FxNode sets to the node-local time of
		// each frame before it applies the effect.
		applyTransform(startTime);
		
		program.activate();
		program.setFxFrame(0, this.slots[0]);
		program.setMat4("matrix", transform);
		quad.draw();
		program.deactivate();
	}

	@Override
	public void setFloatParam(String id, float value) {
    }
	
	@Override
	public void setStringParam(String id, String value) {
		// Ids match the keys that saveParams and restoreParams write. Unknown ids are ignored, and
		// a value Float.parseFloat can't read throws NumberFormatException.
		if ( "startX".equals(id) ) { startX = Float.parseFloat(value); return; };
		if ( "startY".equals(id) ) { startY = Float.parseFloat(value); return; };
		if ( "startZoom".equals(id) ) { startZoom = Float.parseFloat(value); return; };
		if ( "moveX".equals(id) ) { moveX = Float.parseFloat(value); return; };
		if ( "moveY".equals(id) ) { moveY = Float.parseFloat(value); return; };
		if ( "zoom".equals(id) ) { zoom = Float.parseFloat(value); return; };
    }
	
	public abstract boolean computeFrames(VideoTrack track, MediaPool output, int bpm);
	
	/**
	 * Moves the start values forward by seconds at the frame's own rates and keeps the rates.
	 * Example: advancing {0, 0, 1.1875, 0, 0, -0.0125} by 2 gives startZoom 1.1625.
	 */
	public float[] advance(float[] frame, float seconds){
		float startX = frame[0];
		float moveX = frame[3];
		float startY = frame[1];
		float moveY = frame[4];
		float startZoom = frame[2];
		float zoom = frame[5];
		return new float[] {
			startX + (moveX * seconds),
			startY + (moveY * seconds),
			startZoom + (zoom * seconds),
			
			moveX,
			moveY,
			zoom
		};
	}
	
	/**
	 * bpm 0 gives one still point and 3 gives one leftward move of 0.06 per second. Bpm 2 and any
	 * other value give four points that alternate zoom in and out by spacing.
	 */
	public float[][] getPoints(int bpm){
		switch(bpm){
		case 0:
			return new float[][]{
					new float[]{ 0, 0, 0 },
				};
		case 2:
			return new float[][]{
				new float[]{ 0, 0, spacing },
				new float[]{ 0, 0, -spacing },
				new float[]{ 0, 0, spacing },
				new float[]{ 0, 0, -spacing },
			};
		case 3:
			return new float[][]{
				new float[]{ -0.06f, 0, 0 },
			};
		default:
			return new float[][]{
					new float[]{ 0, 0, spacing },
					new float[]{ 0, 0, -spacing },
					new float[]{ 0, 0, spacing },
					new float[]{ 0, 0, -spacing },
				};
		}
	}
	
	/**
	 * Stores the frame under the same six keys as strings in frame order; restoreParams differs
	 * only in calling addPropertyIfEnabled.
	 */
	public void saveParams(Effect fx, float[] frame, FxNode node, int id){	
		node.addProperty(fx, id, "startX", String.valueOf(frame[0]));
		node.addProperty(fx, id, "startY", String.valueOf(frame[1]));
		node.addProperty(fx, id, "startZoom", String.valueOf(frame[2]));
		
		node.addProperty(fx, id, "moveX", String.valueOf(frame[3]));
		node.addProperty(fx, id, "moveY", String.valueOf(frame[4]));
		node.addProperty(fx, id, "zoom", String.valueOf(frame[5]));
	}
	
	public void restoreParams(Effect fx, float[] frame, FxNode node, int id){	
		node.addPropertyIfEnabled(fx, id, "startX", String.valueOf(frame[0]));
		node.addPropertyIfEnabled(fx, id, "startY", String.valueOf(frame[1]));
		node.addPropertyIfEnabled(fx, id, "startZoom", String.valueOf(frame[2]));
		
		node.addPropertyIfEnabled(fx, id, "moveX", String.valueOf(frame[3]));
		node.addPropertyIfEnabled(fx, id, "moveY", String.valueOf(frame[4]));
		node.addPropertyIfEnabled(fx, id, "zoom", String.valueOf(frame[5]));
	}
	
	/**
	 * translateM followed by scaleM yields T·S, so the quad is first scaled about the origin by
	 * startZoom + time·zoom and then moved.
	 */
	void applyTransform(float time){
		float x;
		float y;
		float scale;
		Matrix.setIdentityM(transform, 0);
		x = startX + (time * moveX);
		y = startY + (time * moveY);
		scale = startZoom + (time * zoom);
		Matrix.translateM(transform, 0, x, y, 0);
		Matrix.scaleM(transform, 0, scale, scale, 1);
	}
}
