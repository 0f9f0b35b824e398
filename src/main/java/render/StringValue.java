/*
 * A string-typed effect parameter: it pairs the inherited label with a mutable value and reports
 * ParamType.String.
 */
package render;

public class StringValue extends EffectParam {
	String value;

	public StringValue(String label,String value) {
		this.label = label;
		this.value = value;
	}

	@Override
	public ParamType getType() {
		return ParamType.String;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
}
