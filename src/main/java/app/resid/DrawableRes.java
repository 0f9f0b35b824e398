/*
 * Gives drawable resource ids the field names code uses, so changing the one R reference here
 * swaps a drawable for every user. Field names mix upper case, camel case and snake case, and
 * callers use each one exactly as written.
 */
package app.resid;

import com.obsavel.tapslide.R;

/**
 * Drawable ids under the names the code uses for them.
 */
public final class DrawableRes {

    /**
     * Most fields repeat their drawable's name in another case style, such as LEFT_HANDLE for
     * left_handle, so searching by the R name finds the field.
     */
    public static final int LEFT_HANDLE = R.drawable.left_handle;
    public static final int PLAYHEAD = R.drawable.playhead;
    public static final int RIGHT_HANDLE = R.drawable.right_handle;
    public static final int adInstallIcon = R.drawable.ad_install_icon;
    public static final int adOpenIcon = R.drawable.ad_open_icon;
    public static final int ad_placeholder = R.drawable.ad_placeholder;
    public static final int addClipIcon = R.drawable.add_clip_icon;
    public static final int backIcon = R.drawable.back_icon;
    public static final int badgeNew = R.drawable.badge_new;
    public static final int badgePro = R.drawable.badge_pro;
    public static final int bg_default = R.drawable.bg_default;
    public static final int categoryPlaceholder = R.drawable.category_placeholder;
    public static final int htmlIcon = R.drawable.html_icon;
    public static final int icMusicAdd = R.drawable.ic_music_add;
    public static final int icMusicDownload = R.drawable.ic_music_download;
    public static final int icMusicDownloaded = R.drawable.ic_music_downloaded;
    public static final int icMusicPaused = R.drawable.ic_music_paused;
    public static final int ic_load_default = R.drawable.ic_load_default;
    /**
     * ic_load_default and ic_load_default_alt are two distinct drawables with two distinct ids.
     */
    public static final int ic_load_default_alt = R.drawable.ic_load_default_alt;
    public static final int ic_mp3_cover = R.drawable.ic_mp3_cover;
    public static final int ic_studio_cover = R.drawable.ic_studio_cover;
    public static final int ic_studio_load_default = R.drawable.ic_studio_load_default;
    public static final int ic_trans_applied = R.drawable.ic_trans_applied;
    public static final int ic_trans_normal = R.drawable.ic_trans_normal;
    public static final int ic_trans_selected = R.drawable.ic_trans_selected;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int listSelector = R.drawable.list_selector;
    public static final int loadingBeatsImage = R.drawable.loading_beats_image;
    public static final int musicTagPlaceholder = R.drawable.music_tag_placeholder;
    public static final int ratingStar = R.drawable.rating_star;
    public static final int selectModeBackIcon = R.drawable.select_mode_back_icon;
    /**
     * The three tag backgrounds and the two tag headers are separate ids; nothing here chooses
     * between them.
     */
    public static final int tagBackgroundFirst = R.drawable.tag_background_first;
    public static final int tagBackgroundSecond = R.drawable.tag_background_second;
    public static final int tagBackgroundThird = R.drawable.tag_background_third;
    public static final int tagHeaderFirst = R.drawable.tag_header_first;
    public static final int tagHeaderOther = R.drawable.tag_header_other;

    private DrawableRes() {
    }
}
