/*
 * Editor modes, each with a fixed int code; the codes skip 3, so EditorActivity's value 4 differs
 * from its ordinal 3.
 */
package app.common;

public enum EditorType {
	ManualEditor(0), 
	IntelligentEditor(1), 
	TransformToMp3(2), 
	EditorActivity(4);

	private int value;

	private EditorType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	private static final kotlin.enums.EnumEntries<EditorType> entries = kotlin.enums.EnumEntriesKt.enumEntries(EditorType.values());
}
