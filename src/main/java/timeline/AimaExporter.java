/*
 * The constructor registers the exporter with the host and installs a render listener. startExport
 * resets the counters and starts the engine, the listener updates the frame count and last
 * timestamp on the engine's thread, and getProgress reads them from another, hence the volatile
 * fields.
 */
package timeline;

import hl.productor.aveditor.TimelineExporter;
import hl.productor.aveditor.TimelineRender;
import hl.productor.aveditor.TimelineRenderParameter;
import render.FxRenderer;

/**
 * Exports the host's timeline: the engine renders every frame through FxRenderer on its own
 * thread and writes the file; progress is the muxed time against the timeline's duration.
 */
public class AimaExporter extends TimelineExporter {
	private final TimelineHost host;
	private FxRenderer renderer;
	private volatile boolean finished = false;
	private volatile int frameCount = 0;
	private volatile long lastPtsUs = -1;
	private int frameRate = 0;
	private String outputPath;

	public AimaExporter(TimelineHost host) {
		super(host.getTimeline());
		this.host = host;
		enableDispatch();
		host.attachRender(this);
		setRenderListener(new TimelineRender.RenderListener() {
			@Override
			public void onGlEnvChanged() {
				// The renderer is told its context was created anew, with no GL or config object.
				if (renderer != null) renderer.onContextCreated(null, null);
			}

			@Override
			public boolean render(TimelineRenderParameter rp) {
				frameCount++;
				lastPtsUs = rp.getCurrentPtsUs();
				// Without a renderer every frame reports false.
				return renderer != null && renderer.renderFrame(rp);
			}
		});
	}

	public void setRenderer(FxRenderer renderer) {
		this.renderer = renderer;
	}

	/** The listener hears the end after this exporter has marked itself finished. */
	public void setExportListener(final ExportListener listener) {
		setListener(new ExportListener() {
			@Override
			public void onExportEnd() {
				// Set before forwarding, so the listener already sees isFinished as true.
				finished = true;
				listener.onExportEnd();
			}

			@Override
			public void onExportError(String error) {
				listener.onExportError(error);
			}

			@Override
			public void onHwVideoEncodeError() {
				listener.onHwVideoEncodeError();
			}
		});
	}

	public void startExport(TimelineExportSettings settings) {
		finished = false;
		frameCount = 0;
		lastPtsUs = -1;
		frameRate = settings.framerate;
		outputPath = settings.path;
		start(settings);
	}

	public void stop() {
		abort();
	}

	/** True from the last frame's render on: the view then reports the final progress. */
	public boolean isFinished() {
		// Example at 30 fps: a frame lasts 33,333 µs, so on a 10 s timeline a last pts of
		// 9,966,667 µs reaches the end.
		return finished || lastPtsUs >= 0 && frameRate > 0
				&& lastPtsUs + 1_000_000L / frameRate >= host.getTimeline().getDurationUs();
	}

	public String getOutputPath() {
		return outputPath;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public float getDurationSeconds() {
		return host.getTimeline().getDurationUs() / 1e6f;
	}

	/** 0..100; 100 once every frame is rendered. */
	public int getProgress() {
		if (isFinished()) return 100;
		long duration = host.getTimeline().getDurationUs();
		if (duration <= 0) return 0;
		// Capped at 99 until finished: 5 s muxed out of 10 s gives 50.
		return (int) Math.min(99, Math.max(0, getMuxingPtsUs() * 100 / duration));
	}
}
