/*
 * The kinds EffectParam.getType reports; String is the only one.
 */
package render;

public enum ParamType {
	String
}
