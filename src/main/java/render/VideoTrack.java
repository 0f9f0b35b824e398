/*
 * Composites one track's frame per timestamp from lists of FxNode effects. The first active
 * transition renders the base image through a ring of three frame buffers and three aux buffers.
 * It may be followed by the track filter and, in global filter mode, the first active filter node.
 * The result is copied with the passthrough ShaderProgram into the next ring buffer, where active
 * overlays and canvas effects draw over it. An active type-9 canvas node instead gets an upscaled
 * canvasBuffer. currentFrame holds the target that ends the pass, and getOutputTexture exposes it.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import com.obsavel.libenjoyvideoeditor.tool.FilterMode;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import enjoy.log.Logger;

public class VideoTrack implements Task {
	public static String TAG = "VideoTrack";
	/**
	 * Overlay nodes; addOverlay sets each node's type to its slot index.
	 */
	Vector overlays = new Vector();
	Vector canvasFx = new Vector();
	Vector transitions = new Vector();
	
	private boolean globalFilter = false;
	Vector filters=new Vector();
	RenderTarget currentFrame = null;
	/**
	 * Ring of three targets: si indexes the buffer with the latest result, and each extra pass
	 * writes into (si + 1) % 3.
	 */
	RenderTarget[] frameBuffers = new RenderTarget[3];
	
	RenderTarget[] auxBuffers =new RenderTarget[3];
	RenderTarget canvasBuffer =new RenderTarget();
	RenderTarget tempBuffer=new RenderTarget();
	RenderTarget spareFrame=null;

	/**
	 * RenderTargets used only as slot markers: their orientation field is compared with
	 * addOverlay's index, and the list is kept sorted by it.
	 */
	Vector frameSlots = new Vector();
	TextureRenderer texture = new TextureRenderer();
	FloatPair filterScaler = new FloatPair(2.0f, 2.0f);

	int width = 0, height = 0;
	/**
	 * startTime starts high and endTime at zero, so the first added transition or canvas node sets
	 * both through min and max; clear() restores these values.
	 */
	float startTime = 10000.0f;
	float endTime = 0.0f;
	boolean started = false;

	ShaderProgram program = new ShaderProgram();
	FloatPair outScaler = new FloatPair(2.0f, 2.0f);

	/**
	 * Orders render targets by their orientation field, which is the same field containsFrame
	 * compares with overlay indices.
	 */
	static class TrackIndexComparator implements Comparator<RenderTarget> {
		public int compareFrameIndex(RenderTarget a, RenderTarget b) {
			Integer s1 = a.orientation;
			Integer s2 = b.orientation;
			return s1.compareTo(s2);
		}

		@Override
		public int compare(RenderTarget a, RenderTarget b) {
			return compareFrameIndex(a, b);
		}
	}

	Effect filter = null;
	boolean filterEnabled = false;
	float filterProportion = 1.0f;
	TrackIndexComparator indexComparator = new TrackIndexComparator();

	public VideoTrack() {
		frameBuffers[0] = new RenderTarget();
		frameBuffers[1] = new RenderTarget();
		frameBuffers[2] = new RenderTarget();
		auxBuffers[0] = new RenderTarget();
		auxBuffers[1] = new RenderTarget();
		auxBuffers[2] = new RenderTarget();
		// The filter mode is read once here, so a later mode change does not reach an existing
		// track.
		globalFilter = EnVideoEditor.INSTANCE.getFilterMode() == FilterMode.GLOBAL_MODE;
	}

	public void setEndTime(float endTime) {
		this.endTime = endTime;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public void setFilterProportion(float filterProportion) {
		this.filterProportion = filterProportion;
	}

	public void setFilter(Effect filter) {
		this.filter = filter;
	}

	/**
	 * Resizes all six ring and aux buffers. canvasBuffer is sized separately in render, from these
	 * width and height values.
	 */
	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
		// Renderers size their offscreen passes to the frame being composed.
		GlUtil.viewWidth = w;
		GlUtil.viewHeight = h;

		for (int i = 0; i < frameBuffers.length; i++) {
			frameBuffers[i].resizeAdaptive(w, h);
		}
		for (int i = 0; i < auxBuffers.length; i++) {
			auxBuffers[i].resizeAdaptive(w, h);
		}
	}

	/**
	 * Sorts canvas nodes by ascending type, so lower types render first; Collections.sort is
	 * stable, so equal types keep their insertion order.
	 */
	private Comparator fxOrderComparator = new Comparator() {
		public int compareFx(FxNode a, FxNode b) {
			Integer t1 = a.type;
			Integer t2 = b.type;
			return t1.compareTo(t2);
		}

		@Override
		public int compare(Object a, Object b) {
			return compareFx((FxNode) a, (FxNode) b);
		}
	};

	public void sortNodes() {
		try {
		if(canvasFx!=null&&canvasFx.size()>1)
		{
			Collections.sort(canvasFx, fxOrderComparator);
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		started = true;
	}

	@Override
	public boolean isDone() {
		return started;
	}

	/**
	 * The duplicate check applies only when the new node has type 8. It matches an existing node
	 * with equal start and end times and the same effect reference, and then returns the count
	 * without changing the time range. endTime grows from getOffset(), not from an end time.
	 */
	public int addCanvasFx(FxNode fxn) {
		try{
			for (int i = 0; i < canvasFx.size(); i++) {
				FxNode temp=(FxNode)canvasFx.get(i);

				if (fxn.type == 8
						&& temp.startTime==fxn.startTime
						&& temp.endTime==fxn.endTime
						&& temp.effect==fxn.effect
						)
				{
					Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,       "AddCanvas FxNodeBase has existed~" );
					return canvasFx.size();
				}
			}
			canvasFx.add(fxn);
			startTime = Math.min(fxn.getStartTime(), startTime);
			endTime = Math.max(fxn.getOffset(), endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canvasFx.size();
	}

	/**
	 * A slot marker is created once per index. The node's type is then overwritten with that
	 * index, which is what removeOverlayFxById later compares with getFxOrderFromId.
	 */
	public int addOverlay(FxNode fxn, int index) {
		try {
			if (!containsFrame(index)) {
				frameSlots.add(new RenderTarget(index));
				Collections.sort(frameSlots, indexComparator);
			}
			fxn.setType(index);
			overlays.add(fxn);
			return overlays.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int addTransition(FxNode fxn) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "liwen", "Add Trans");
		try {
			transitions.add(fxn);
			int mSize = transitions.size();
			startTime = Math.min(fxn.getStartTime(), startTime);
			endTime = Math.max(fxn.getOffset(), endTime);
			return mSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * index must lie in 0..size; any other value makes Vector.add throw, and that exception is not
	 * caught here.
	 */
	public int insertTransition(FxNode fxn, int index) {
		synchronized (this) {
			transitions.add(index, fxn);
			int mSize = transitions.size();
			startTime = Math.min(fxn.getStartTime(), startTime);
			endTime = Math.max(fxn.getOffset(), endTime);
			return mSize;
		}
		
	}
	
	/**
	 * frameSlots and fxType are left as they are, so overlay slot markers survive a clear.
	 */
	public void clear() {
		try {
			overlays.clear();
			transitions.clear();
			canvasFx.clear();
			filters.clear();
			filter = null;
			startTime = 10000.0f;
			endTime = 0.0f;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *根据类型移除canvasFx
	 * @param fxId
	 */
	public void removeCanvasFxById(int fxId) {
		removeCanvasFxByIdFrom(fxId,new Vector<FxNode>());
	}

	/**
	 * The list is walked backwards so removals do not shift entries still to be visited. Nodes
	 * found in intactNodeList (by equals) are kept, and each removed node is reset.
	 */
	public void removeCanvasFxByIdFrom(int fxId,Vector intactNodeList)
	{
		try {
			if (canvasFx != null) {
				int size = canvasFx.size();
				int type = EnFxManager.getFxOrderFromId(fxId);
				for (int i = size - 1; i >= 0; i--) {
					FxNode fxNode = (FxNode) canvasFx.get(i);
					//保留数据节点
					if (fxNode.getType() == type&&intactNodeList.indexOf(fxNode)==-1) {
						canvasFx.remove(i);
						fxNode.reset();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same backward removal as for canvas nodes, but every overlay whose type matches is removed
	 * and reset.
	 */
	public void removeOverlayFxById(int fxId) {
		try {
			if (overlays != null) {
				int size = overlays.size();
				int type = EnFxManager.getFxOrderFromId(fxId);
				for (int i = size - 1; i >= 0; i--) {
					FxNode fxNode = (FxNode) overlays.get(i);
					if (fxNode.type == type) {
						overlays.remove(i);
						fxNode.reset();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearTransitions() {
		try {
			if (transitions != null) {
				transitions.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getTransitionCount() {
		try {
			return transitions.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void render(float timestamp, RenderParams params) {
		try{
		FxNode canvasNode = null;
		// Each of the six targets is applied, cleared of color and depth, then restored, so no
		// pass sees the previous frame.
		frameBuffers[0].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		frameBuffers[0].resetViewport();

		frameBuffers[1].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		frameBuffers[1].resetViewport();

		frameBuffers[2].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		frameBuffers[2].resetViewport();

		auxBuffers[0].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		auxBuffers[0].resetViewport();

		auxBuffers[1].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		auxBuffers[1].resetViewport();

		auxBuffers[2].applyViewport(false);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		auxBuffers[2].resetViewport();

		// with no active transition the first frame buffer is used
		int si = 0;

		for (int i = 0; i < transitions.size(); i++) {
			FxNode fx = (FxNode) transitions.get(i);
			
			// Only the first active transition renders, because of the break below. renderChain
			// returns the index of the buffer holding its result, and a negative value aborts the
			// frame at the check after the loop.
			if (fx.isActiveAt(timestamp)) {
				if(i == 1)
				{
					Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),"","TRANSITION--IN VIDEOTRACK");
				}
				si = fx.renderChain(timestamp, frameBuffers[0], frameBuffers[1], frameBuffers[2], auxBuffers[0], auxBuffers[1],
						auxBuffers[2], params);

				// The filter reads the current buffer and writes the next one. For example, if
				// renderChain returned 2, it reads buffer 2 and writes buffer 0, and si becomes 0.
				if(filter!=null && filterEnabled) {
					currentFrame = frameBuffers[si];
					si = (si + 1) % 3;
					frameBuffers[si].applyViewport(false);
					filter.setFloatParam("filterProportion", filterProportion);
					filter.setSlot(0, currentFrame.getTextureHolder());
					filter.apply(timestamp, params);
					frameBuffers[si].resetViewport();
				}

				if(globalFilter) {
					// Only the first active filter node is considered; the loop stops there even
					// if that node has no effect.
					for (i = 0; i < filters.size(); i++) {
						FxNode filterFx = (FxNode) filters.get(i);
						if (filterFx.isActiveAt(timestamp)) {
							if (filterFx.effect != null) {
								currentFrame = frameBuffers[si];
								si = (si + 1) % 3;
								frameBuffers[si].applyViewport(false);
								filterFx.effect.setFloatParam("filterProportion", filterProportion);
								filterFx.effect.setSlot(0, currentFrame.getTextureHolder());
								filterFx.effect.apply(timestamp, params);
								frameBuffers[si].resetViewport();
							}
							break;
						}
					}
				}

				if(fx.hasTracks())
				{
					Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),"","Image--trans+++++++++++++++++++++++++++");
				}

				break;
			}
		}

		if (si < 0) {
			return;
		}
		
		// Copies the latest result into the next ring buffer with the passthrough program. The
		// overlays below draw into that same buffer and get the pre-copy buffer as track 0.
		currentFrame = frameBuffers[si];
		si = (si + 1) % 3;
		
		frameBuffers[si].applyViewport(false);
		
		program.activate();
		program.setFxFrame(0, currentFrame.getTextureHolder());
		outScaler.draw();
		program.deactivate();
		
		for (int i = 0; i < overlays.size(); i++) {
			FxNode fx = (FxNode) overlays.get(i);
			if (fx.isActiveAt(timestamp)) {
				fx.setTrack(0, currentFrame.getTextureHolder());
				fx.renderAt(timestamp, params);
			}
		}
		frameBuffers[si].resetViewport();
		// The target is bound again before the canvas effects draw into the same buffer.
		frameBuffers[si].applyViewport(false);
		for (int i = 0; i < canvasFx.size(); i++) {
			FxNode fx = (FxNode) canvasFx.get(i);
			if (fx.isActiveAt(timestamp)) {
				// Type-9 nodes are deferred rather than drawn; if several are active, the last one
				// in list order is used.
				if(fx.type!=9)
					fx.renderAt(timestamp, params);
				else if (fx.type==9)
					canvasNode=fx;
			}
		}
		frameBuffers[si].resetViewport();
		
		currentFrame = frameBuffers[si];
		// The canvas node draws into canvasBuffer rather than the ring: the frame is first scaled
		// into it through filterScaler, and canvasBuffer then becomes the output.
		if(canvasNode!=null)
		{
			int w=width;
			int h=height;
			// Scales the smaller side up to 512 and keeps the aspect ratio. For example, 1280x360
			// becomes 1820x512, because 1280/360 times 512 is about 1820.
			if(w>=h&&h<512) {
				w = (int) (((float) w / h) * 512);
				h = 512;
			}else if(w<h&&w<512)
			{
				h=(int)(((float)h/w)*512);
				w=512;
			}
			canvasBuffer.resizeAdaptive(w, h);
			canvasBuffer.applyViewport(false);
			program.activate();
			program.setFxFrame(0, currentFrame.getTextureHolder());
			filterScaler.draw();
			program.deactivate();
			
			canvasNode.renderAt(timestamp, params);
			canvasBuffer.resetViewport();
			currentFrame=canvasBuffer;
			
		
		}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int addFilter(FxNode fxn) {
		try {
			filters.add(fxn);
			return filters.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Splits canvas nodes by whether they are active at timestamp; both vectors are only appended
	 * to, never cleared.
	 */
	public void partitionCanvasFx(float timestamp, Vector inRange, Vector outRange) {
		try {
			for (int i = 0; i < canvasFx.size(); i++) {
				FxNode fx = (FxNode) canvasFx.get(i);
				if (fx.isActiveAt(timestamp)) {
					inRange.add(fx);
				} else {
					outRange.add(fx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zmk3",
					"java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}
	}

	public void partitionTransitions(float timestamp, Vector inRange, Vector outRange) {
		try {
			for (int i = 0; i < transitions.size(); i++) {
				FxNode fx = (FxNode) transitions.get(i);
				if (fx.isActiveAt(timestamp)) {
					inRange.add(fx);
				} else {
					outRange.add(fx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "zmk3",
					"java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}
	}

	public float getEndTime() {
		return endTime;
	}

	/**
	 * Before any render, this falls back to frame buffer 0.
	 */
	public TextureRenderer getOutputTexture() {
		if (currentFrame == null) {
			currentFrame = frameBuffers[0];
		}
		return currentFrame.getTextureHolder();
	}

	/**
	 * Returns null on an empty list and otherwise clamps index into 0..size-1, so -3 gives the
	 * first transition and 99 gives the last.
	 */
	public FxNode getTransitionAt(int index) {
		if (transitions.size() == 0) {
			return null;
		}
		if (index > transitions.size() - 1) {
			index = transitions.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		if (index >= transitions.size()) {
			return (FxNode) transitions.get(transitions.size() - 1);
		}
		return (FxNode) transitions.get(index);
	}

	public int getTransitionSize() {
		try {
			return transitions.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int removeOverlay(FxNode fxn) {
		try {
			overlays.remove(fxn);
			return overlays.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int removeCanvasNode(FxNode fxn) {
		try {
			canvasFx.remove(fxn);
		
			return overlays.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int removeFilter(FxNode fxn) {
		try {
			filters.remove(fxn);
			return filters.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Linear scan comparing type with each slot marker's orientation.
	 */
	public boolean containsFrame(int type) {
		if (frameSlots != null) {
			int size = frameSlots.size();
			for (int i = 0; i < size; i++) {
				if (type == ((RenderTarget) frameSlots.get(i)).orientation) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * -1 means transitions use their own effects; applyFxType stores any other value here.
	 */
	public int fxType = -1;

	/**
	 * Any value other than -1 switches every transition to the effect with id 0. -1 restores each
	 * node's getPrevEffect(). setOnlyShow receives fxType in both cases.
	 */
	public void applyFxType(Context mContext, int fxType) {
		try {
			int size = transitions.size();
			this.fxType = fxType;
			for (int i = 0; i < size; i++) {
				FxNode fxNode = (FxNode) transitions.get(i);
				if (fxType != -1) {
					//fxType不为-1时，转场设置为0号特效
					fxNode.setEffect(EnFxManager.getFxFromId(0));
				} else {
					//否则恢复为原先的转场
					fxNode.setEffect(fxNode.getPrevEffect());
				}
				fxNode.setOnlyShow(fxType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
