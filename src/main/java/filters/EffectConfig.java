/*
 * Serializable record of two float durations and an integer play mode, with no behavior of its
 * own.
 */
package filters;

import java.io.Serializable;

public class EffectConfig implements Serializable {

    public static final long serialVersionUID = 1L;

    public float effectSelfDuration;
    public float effectDuration;

    public int play_mode;
}
