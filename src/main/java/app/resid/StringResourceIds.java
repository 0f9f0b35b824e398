/*
 * Keeps five literal ints and three dialog style constants from R.style in public static fields
 * that are not final, so any caller can overwrite them at runtime.
 */
package app.resid;

import com.obsavel.tapslide.R;

public abstract class StringResourceIds {

	public static int strIdA = 2131886313;
	public static int strIdB = 2131886355;
	public static int strIdC = 2131886829;
	public static int strIdD = 2131886830;
	public static int strIdE = 2131886834;

	public static int dialogTheme = R.style.DialogTheme;
	public static int loadingDialogStyle = R.style.LoadingDialog;
	public static int windowAnimation = R.style.DialogWindowAnimation;
}
