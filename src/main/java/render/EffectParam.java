/*
 * Base for effect parameters: a subclass reports its ParamType and fills label, which has no
 * setter here, while whoever attaches the parameter sets owner and index.
 */
package render;

/**
 * A labelled effect parameter, owned by the effect it is applied to and bound to a track index
 * (negative: every track).
 */
public abstract class EffectParam {
	protected String label;
	protected Effect owner;
	/**
	 * Starts at -1, the every-track value, until setIndex binds one track.
	 */
	protected int index = -1;

	public abstract ParamType getType();

	public String getLabel() {
		return label;
	}

	public Effect getOwner() {
		return owner;
	}

	public void setOwner(Effect owner) {
		this.owner = owner;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
