/*
 * Turns the sizes computed by TextureRender into the per-axis factors a textured quad needs.
 * updateLayout first lets the base class store the new geometry. Only when that geometry changed
 * and all sizes are positive does acquire derive scale, inverseScale and uvScale, each normalised
 * by the shorter content side or the shorter view side.
 */
package app.render;

import util.DebugLog;

public class FitLayout extends TextureRender {
    private void acquire() {
        // Dividing by the shorter side makes that side 1, so content of 1920x1080 gives scale 1.78
        // by 1.
        float minContent = Math.min(this.contentWidth, this.contentHeight);
        this.scale[0] = this.contentWidth / minContent;
        this.scale[1] = this.contentHeight / minContent;
        float minView = Math.min((float) this.state.viewWidth, (float) this.state.viewHeight);
        float vWf = ((float) this.state.viewWidth) / minView;
        float vHf = ((float) this.state.viewHeight) / minView;
        float cWf = this.fitWidth / minContent;
        float cHf = this.fitHeight / minContent;
        // fitScale is the largest uniform factor that keeps the fitted frame inside the view on
        // both axes. For a view of 1.78x1 and a frame of 1x1.78 it is min(1.78, 0.56) = 0.56.
        float fitScale = Math.min(vWf / cWf, vHf / cHf);
        this.inverseScale[0] = fitScale / vWf;
        this.inverseScale[1] = fitScale / vHf;
        float widthRatio = 1.0f;
        float scaledW = this.scaledWidth / minContent;
        float scaledH = this.scaledHeight / minContent;
        // A zero scaled size leaves the ratio at 1 instead of dividing by zero.
        if (scaledW > 0.0f) {
            widthRatio = vWf / scaledW;
        }
        float fillScale = Math.max(widthRatio, scaledH > 0.0f ? vHf / scaledH : 1.0f);
        this.uvScale[0] = fillScale / vWf;
        this.uvScale[1] = fillScale / vHf;
        // This stays true unless the rotation is a right angle and the two aspect ratios differ by
        // less than 0.03.
        this.adjusted = true;
        // Same aspect ratio at a right angle: plain fit, no adjustment needed
        if (DebugLog.isRightAngle(this.state.rotation) && Math.abs((vWf / vHf) - (cWf / cHf)) < 0.03d) {
            this.adjusted = false;
            this.inverseScale[0] = 1.0f / cWf;
            this.inverseScale[1] = 1.0f / cHf;
        }
    }

    public void updateLayout(int srcWidth, int srcHeight, int extraRotation, int userRotation, int viewWidth, int viewHeight) {
        if (super.update(srcWidth, srcHeight, extraRotation, userRotation, viewWidth, viewHeight) && getConfig()) {
            acquire();
        }
    }
}
