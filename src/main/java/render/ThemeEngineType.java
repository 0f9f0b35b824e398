/*
 * Three plain constants that carry no data of their own.
 */
package render;

/**
 * Theme engines: 1 the plain scene theme, 2 the effect engine, 3 the effect engine appending a
 * clip.
 */
public enum ThemeEngineType {
	ENGINE_TYPE_1, ENGINE_TYPE_2, ENGINE_TYPE_3
}
