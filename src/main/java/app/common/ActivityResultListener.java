/*
 * Callback contract for receiving an activity's result: its request code, result code and returned
 * Intent.
 */
package app.common;

import android.content.Intent;

/**
 * Activity result listener.
 * 
 */
public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
