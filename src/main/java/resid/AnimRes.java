/*
 * Two constants copied from R; the private constructor blocks any instance.
 */
package resid;

import com.obsavel.tapslide.R;

/**
 * Animation ids under the names the code uses for them.
 */
public final class AnimRes {

    public static final int enterAnim = R.anim.anim_alpha_in;
    public static final int exitAnim = R.anim.anim_alpha_out;

    private AnimRes() {
    }
}
