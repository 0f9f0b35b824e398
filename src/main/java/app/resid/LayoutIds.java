package app.resid;

import com.obsavel.tapslide.R;

/**
 * Layout ids under the names the code uses for them.
 */
public final class LayoutIds {

    public static final int splash = R.layout.activity_splash;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int dialogExit = R.layout.dialog_exit;
    public static final int dialog_gdpr_know = R.layout.dialog_gdpr_know;
    public static final int dialogLoading = R.layout.dialog_loading;
    public static final int dialog_loading_beats = R.layout.dialog_loading_beats;
    public static final int dialogAddConfigText = R.layout.dialog_add_config_text;
    public static final int dialogEdit = R.layout.dialog_edit;
    public static final int dialogMediaSelectLimitIntelligent = R.layout.dialog_media_select_limit_intelligent;
    public static final int dialogSettingAbout = R.layout.dialog_setting_about;
    public static final int toast_layout = R.layout.layout_toast_style;

    private LayoutIds() {
    }
}
