/*
 * Adds a viewport rectangle to the texture mapping that TextureRender keeps. layout recomputes the
 * scale and offset values only when super.update reports a change or the rectangle differs from
 * the stored one. Even then it recomputes only when getConfig is true and the rectangle has
 * positive width and height.
 */
package app.render;

import android.graphics.Rect;

import util.DebugLog;

public class ViewportLayout extends TextureRender {

	static class ViewportRect {
		
		public Rect rect = new Rect();
		
		public boolean matches(int x, int y, int w, int h) {
			return (rect.left == x && rect.top == y && rect.width() == w && rect.height() == h);
		}

		public boolean isValid() {
			return rect.width() > 0 && rect.height() > 0;
		}

		public void set(int x, int y, int w, int h) {
			rect.left = x;
			rect.top = y;
			rect.right = x + w;
			rect.bottom = y + h;
		}
	}
	
	private ViewportRect viewport = new ViewportRect();
	
	public void layout(int contentWidth, int contentHeight, int targetWidth, int targetHeight,
			int textureWidth, int textureHeight,
			int x, int y, int width, int height) {
		// update is the left operand, so it runs on every layout and the superclass state
		// refreshes even when the viewport is unchanged.
		if( super.update(contentWidth, contentHeight, targetWidth, targetHeight, textureWidth, textureHeight) || !viewport.matches(x, y, width, height) ) {
			viewport.set(x, y, width, height);
            if( getConfig() && viewport.isValid() ) {
                acquire();
            }
        }
	}
	
	// Maps the viewport rectangle into normalized scale and offset values
	private void acquire() {
		scale[0] = 1f;
		scale[1] = 1f;
		// Example: a fit width of 1000 over a 500-wide viewport gives 2, and a viewport from 250
		// to 750, centered at 500, gives dx 0.
		inverseScale[0] = fitWidth / viewport.rect.width(); 
		inverseScale[1] = fitHeight / viewport.rect.height(); 
		float cx = (viewport.rect.left + viewport.rect.right) / 2.0f;
		float cy = (viewport.rect.top + viewport.rect.bottom) / 2.0f;
		float dx = (fitWidth / 2.0f - cx) * 2 / viewport.rect.width();
		float dy = (cy - fitHeight / 2.0f) * 2 / viewport.rect.height();
		uvOffset[0] = dx;
		uvOffset[1] = dy;
		boolean clipX = false;
		boolean clipY = false;
		// Taken when the mapped span covers both edges to within 0.03; with dx 0 and an inverse
		// scale of 2, both tests hold, max is -1 and the scale stays 2.
		if((dx - inverseScale[0] < -1.0 + 0.03f) && (dx + inverseScale[0] > 1.0 - 0.03f)) {
			if( DebugLog.isEnabled(state.fitMode) ) {
				float max = Math.max( dx - inverseScale[0] + 1.0f, 1.0f - dx - inverseScale[0] );
				if( max > 0 ) {
					inverseScale[0] += max;
				}
				clipX = true;
			}
		}
		if((dy - inverseScale[1] < -1.0 + 0.03f) && (dy + inverseScale[1] > 1.0 - 0.03f)) {
			if( DebugLog.isEnabled(state.fitMode) ) {
				float max = Math.max( dy - inverseScale[1] + 1.0f, 1.0f - dy - inverseScale[1] );
				if( max > 0 ) {
					inverseScale[1] += max;
				}
				clipY = true;
			}
		}
		// adjusted is false only when both axes were clipped.
		adjusted = !clipX || !clipY;
		// The farthest edge distance divided by the inverse scale, floored at 1 and then
		// multiplied by 1.4; in the example 1 / 2 gives 0.5, so aspect is 1.4 and uvScale becomes
		// 2.8.
		float aspect = Math.max(1.f, Math.max((Math.abs(dx-1.0f) > Math.abs(dx+1.0f) ? Math.abs(dx-1.0f) : Math.abs(dx+1.0f)) / inverseScale[0], (Math.abs(dy-1.0f) > Math.abs(dy+1.0f) ? Math.abs(dy-1.0f) : Math.abs(dy+1.0f)) / inverseScale[1] ));
		aspect *= 1.4f;
		uvScale[0] = inverseScale[0] * aspect;
		uvScale[1] = inverseScale[1] * aspect;
    }
}
