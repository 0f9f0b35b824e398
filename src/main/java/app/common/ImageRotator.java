/*
 * Rotates an image view by the negated angle; zero or a null view leaves it unchanged.
 */
package app.common;

import android.widget.ImageView;

/**
 * 图片旋转角度处理
 */

public abstract class ImageRotator {


    public static void rotateView(float rotation, ImageView view) {
        if (rotation != 0.0f && view != null) {
            view.setRotation(-rotation);
        }
    }
}
