/*
 * A view implements these for the renderer: BeginRender and EndRender bracket each frame, and the
 * others report a new GL context or canvas size.
 */
package render;

/**
 * What FxRenderer asks of the view around each frame.
 */
public interface RenderListener {
	void BeginRender(RenderParams rp);

	void EndRender(RenderParams rp);

	RenderParams getRenderGlobalParameters();

	void ContextCreated();

	void CanvasSizeChanged(int width, int height);

	/** Told the path of a captured frame, or null when it could not be saved. */
	interface DrawCallback {
		void onBack(String path);
	}
}
