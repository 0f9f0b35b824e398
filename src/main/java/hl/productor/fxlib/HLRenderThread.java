/*
 * Runs a render loop on its own thread. run() creates a native graphics device in the pixel format
 * from GraphicsConfig, then asks the view's Renderer to draw each pass. A pass draws either to the
 * on-screen surface, followed by a frame-rate sleep, or, while the renderer reports Output state,
 * into the view's buffer between beginOutput() and endOutput() with no sleep. Other threads steer
 * the loop through shared fields: setSurface() swaps the target, quit() ends the loop and
 * stopOffline() parks it idle, both spinning until run() clears stopping.
 */
package hl.productor.fxlib;

import android.opengl.GLES30;
import android.util.Log;
import android.view.Surface;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libgeneral.log.Logger;

import java.nio.ByteBuffer;

import v4.RenderView;

public class HLRenderThread implements Runnable{
	String TAG="HLRenderThread";
	RenderView view=null;
	Surface surface=null;
	int surfaceWidth=1;
	int surfaceHeight=1;
	/**
	 * Static, so the changed flag and the last bound surface are shared by every instance of this
	 * class.
	 */
	static boolean surfaceChanged;
	static Surface lastSurface;
	boolean running=true;
	static int frameDelay=20;
	boolean stopping=false;
	/**
	 * Volatile because quit() and stopOffline() poll it from another thread to stop waiting once
	 * run() has returned.
	 */
	volatile boolean exited=false;
	public HLRenderThread(RenderView view){
		this.view=view;
		this.surface=null;
	}
	public void quit() {
		stopping=true;
		running=false;
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "Beging quit.");
		// stopping is cleared only by run(), either on its idle path or after freeGraphics(), so
		// this blocks until the loop thread reaches one of them or run() has already exited.
		while(stopping && !exited){
			setMode(999);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "End quit.");
	}
	boolean frameRendered = false;
	/**
	 * Waits until the current pass has drawn a frame, or the view is null or paused. It then
	 * clears the surface so run() falls into its idle branch, which clears stopping and ends the
	 * wait.
	 */
	public void stopOffline(){
		while (!frameRendered && view != null && !(view.isPaused())){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		surface=null;
		stopping=true;
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "Beging offline.");
		while(stopping && !exited){
			setMode(999);
			// Cleared again on every pass so the loop keeps landing in the idle branch until
			// stopping drops.
			surface=null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Zero sizes never match a real output size, so the next drawn pass calls
		// onSurfaceChanged.
		resetSize();
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "offline quit.");
	}
	private void resetSize(){
		surfaceWidth=0;
		surfaceHeight=0;
	}
	public void setSurface(Surface surface) {
		this.surface = surface;
		surfaceChanged = true;
	}
	public void setView(RenderView view) {
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "setView = " + view);
		this.view = view;
	}

	@Override
	public void run() {
		int backgroundLoadedCount = 0;
		boolean resized = false;
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG,"start render---------------------------------------");
		if(this.view==null){
			Log.e(TAG, "view is null!!!");
			exited=true;
			return;
		}
		if(this.surface==null){
			Log.e(TAG, "surface is null!!!");
			exited=true;
			return;
		}
		Renderer rd=(Renderer) this.view.getRenderer();
		if(rd==null){
			Log.e(TAG, "renderer of view is null!!!");
			exited=true;
			return;
		}
		int format=GraphicsConfig.pixelFormat;
		// 1 selects RGB565 and 2 selects RGBA8888; any other value leaves g at 0 and creates no
		// device. A nonzero result means creation failed.
		int g=format==1?createGraphicsRGB565():(format==2?createGraphicsRGBA8888():0);
		if(g!=0){
			Log.e(TAG, "to create graphics device is failed!");
			exited=true;
			return;
		}
		long time;
		long last_time;
		// Starting from null makes the first surface count as new, provided setSurface() raised
		// surfaceChanged.
		lastSurface=null;
		rd.onSurfaceCreated(null, null);
		surfaceWidth=0;
		surfaceHeight=0;
		while(running){
			frameRendered = false;
			// Idle until a surface is set and the view is not paused
			if(this.surface==null||(this.view!=null&&this.view.isPaused())){
		    	try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	// Clearing stopping here releases a waiting stopOffline() or quit(). Zeroing the
		    	// sizes forces onSurfaceChanged when drawing resumes.
		    	stopping=false;
				resetSize();
		    	continue;
			}else{
				if(surfaceChanged && (this.surface!=null)&&(this.surface!=lastSurface))
				{
					Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG,"change surface begin");
					changeSurface(this.surface);
					lastSurface = this.surface;
					rd=(Renderer) this.view.getRenderer();
					rd.onSurfaceCreated(null, null);
					surfaceChanged = false;
					Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG,"create new surface!");
				}
			}
			RenderState c_state = rd.getRenderState();
			boolean needClearBackground= RenderState.Output == c_state;
			boolean needResetSize=needClearBackground;
			// Clear the first few frames when output starts
			if(needClearBackground && backgroundLoadedCount <= 3) {
				GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
				swapBuffers();
				backgroundLoadedCount++;
			}else if(!needClearBackground) {
				backgroundLoadedCount = 0;
			}
			if(needResetSize)
			{
				setOutputBuffer(this.view.getBuffer());
				setMode(1);
				int width = rd.getOutputWidth();
				int height = rd.getOutputHeight();
				Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "resize:"+width+"x"+height);
				// resize() runs once per stretch of Output passes, and only after the renderer
				// reports nonzero dimensions. A non-Output pass re-arms it.
				if(!resized && width !=0 && height != 0){
					resize(width, height);
					resized = true;
				}
			}else{
				if(this.view.isOutputMode())
				{
					setMode(1);
				}else{
					setMode(0);
				}
				resized = false;
			}
			// Float division keeps the frame budget close: 30 fps gives 1000/30.0 = 33.3,
			// truncated to 33 ms.
			time = (long)(1000 / (float)this.view.getFPS());
			last_time = System.currentTimeMillis();
			makeCurrent();
			if (needResetSize) {
				beginOutput();
			}
			if(needResetSize)
			{
				int width = rd.getOutputWidth();
				int height = rd.getOutputHeight();
				// onSurfaceChanged fires only when the size differs from the last one passed on.
				if(width!=surfaceWidth || height != surfaceHeight){
					surfaceWidth=width;
					surfaceHeight=height;
					rd.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
				}
			}else{
				int width = this.view.getWidth();
				int height = this.view.getHeight();
				if(width!=surfaceWidth || height != surfaceHeight){
					surfaceWidth=width;
					surfaceHeight=height;
					rd.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
				}
			}
			rd.onDrawFrame(null);
			if (needResetSize) {
				Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, ".");
				endOutput();
			}
			if(!needClearBackground) {
				swapBuffers();
				// The sleep is the frame budget minus the time spent drawing, clamped to 1..500
				// ms. With a 40 ms budget, a 15 ms frame sleeps 25 ms; a 50 ms frame gives -10,
				// raised to 1.
				long v = time - (System.currentTimeMillis() - last_time);
				Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "delta is caculated to be "+v);
				time = java.lang.Math.min(java.lang.Math.max(v, 1), 500);
			}
			frameRendered = true;
			// Output passes neither swap nor sleep, so offline output runs as fast as the renderer
			// allows.
			if(!needClearBackground){
				try {
					Thread.sleep(time);
					Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "delta:" + time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG, "run");
		}
		// The device is freed before exited and stopping change, so quit() returns only after the
		// device is freed.
		freeGraphics();
		exited=true;
		stopping=false;
	}
	public native void beginOutput(); 
	public native void endOutput(); 
	public native void changeSurface(Surface s);
	public native int createGraphicsRGBA8888();
	public native int createGraphicsRGB565();
	public native void setOutputBuffer(ByteBuffer b);
	public native void resize(int w, int h);
	public native void makeCurrent();
	public native void swapBuffers();
	public native void freeGraphics();
	public native void setMode(int mode);
	public native static int queryValue(int valueID);
	static{
		Logger.instance.log(EnVideoEditor.INSTANCE.getLogCategory(),"HLRenderThread","Load OpenGLES2 lib");
		System.loadLibrary("MobileFXV2");

	}
}
