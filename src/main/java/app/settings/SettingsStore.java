/*
 * Key-value settings contract storing strings, booleans and ints, with defaults for boolean and
 * int reads.
 */
package app.settings;

public interface SettingsStore {
    void putString(String key, String value);
    void putBoolean(String key, boolean value);
    void putInt(String key, int value);
    boolean getBoolean(String key, boolean defaultValue);
    Integer getInt(String key, int defaultValue);
    String getString(String key);
}
