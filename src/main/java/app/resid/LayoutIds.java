/*
 * Gives layout resource ids the names the code uses, for activities, fragments, dialogs, list
 * items and ad layouts. A field name does not always match its layout file, so trace a layout
 * through the R reference rather than the field name.
 */
package app.resid;

import com.obsavel.tapslide.R;

/**
 * Layout ids under the names the code uses for them.
 */
public final class LayoutIds {

    /**
     * splash refers to activity_splash: the field drops the prefix that the file name carries.
     */
    public static final int splash = R.layout.activity_splash;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int dialogExit = R.layout.dialog_exit;
    public static final int dialog_gdpr_know = R.layout.dialog_gdpr_know;
    public static final int dialogLoading = R.layout.dialog_loading;
    public static final int dialog_loading_beats = R.layout.dialog_loading_beats;
    public static final int dialogAddConfigText = R.layout.dialog_add_config_text;
    public static final int fontItem = R.layout.item_font;
    public static final int dialogEdit = R.layout.dialog_edit;
    public static final int dialogMediaSelectLimitIntelligent = R.layout.dialog_media_select_limit_intelligent;
    public static final int dialogSettingAbout = R.layout.dialog_setting_about;
    /**
     * toast_layout refers to layout_toast_style. The three ad_native fields refer to
     * item_admob_install_exit, item_ads_admob_export and item_ads_admob_mystuido.
     */
    public static final int toast_layout = R.layout.layout_toast_style;
    public static final int ad_native_exit = R.layout.item_admob_install_exit;
    public static final int ad_native_export = R.layout.item_ads_admob_export;
    public static final int ad_native_my_studio = R.layout.item_ads_admob_mystuido;
    public static final int activity_setting = R.layout.activity_setting;
    public static final int fragment_setting = R.layout.fragment_setting;
    public static final int item_media_select = R.layout.item_media_select;
    public static final int item_media_select_category = R.layout.item_media_select_category;
    public static final int activity_media_select_category_detail = R.layout.activity_media_select_category_detail;
    public static final int layoutRecyclerSingleView = R.layout.layout_recycler_single_view;
    public static final int layoutRecyclerViewProgress = R.layout.layout_recycler_view_progress;
    public static final int fragment_media_select_category = R.layout.fragment_media_select_category;
    /**
     * headerLayout refers to edittoolbar_padding_header, not to a file named after the field.
     */
    public static final int headerLayout = R.layout.edittoolbar_padding_header;
    public static final int superHeaderGridLayout = R.layout.super_header_grid;
    public static final int tagHeaderItem = R.layout.adapter_music_tag_header;
    public static final int tagHeaderLayout = R.layout.layout_music_tag_header;
    public static final int materialMusicCategory = R.layout.fragment_material_music;
    public static final int categoryItem = R.layout.adapter_music_category;
    public static final int materialList = R.layout.activity_material_list;
    public static final int materialMusic = R.layout.activity_material_music;
    public static final int materialMusicAllTag = R.layout.activity_material_music_all_tag;
    public static final int materialMusicItem = R.layout.material_listview_music;
    public static final int materialMusicAllTagItem = R.layout.adapter_music_all_tags;
    public static final int fragmentMaterialMusicSetting = R.layout.fragment_material_music_setting;
    public static final int musicSettingItem = R.layout.item_music_setting;
    /**
     * The dialog layouts in this run get short field names, such as ratingLayout for dialog_rating
     * and textLayout for dialog_text.
     */
    public static final int messageDialogLayout = R.layout.dialog_message;
    public static final int confirmDialogLayout = R.layout.dialog_confirm;
    public static final int confirmTextLayout = R.layout.dialog_confirm_text;
    public static final int timePickerLayout = R.layout.dialog_time_picker;
    public static final int noticeLayout = R.layout.dialog_notice;
    public static final int ratingLayout = R.layout.dialog_rating;
    public static final int textLayout = R.layout.dialog_text;
    public static final int activityMySelfAd = R.layout.activity_my_self_ad;
    public static final int adAppItem = R.layout.item_my_self_ad;

    /**
     * From here on, the snake case fields mostly repeat the layout name exactly.
     */
    public static final int item_my_studio = R.layout.item_my_studio;
    public static final int fragment_my_studio = R.layout.fragment_my_studio;
    public static final int activity_my_studio_new = R.layout.activity_my_studio_new;
    public static final int activity_config_music_new = R.layout.activity_config_music_new;
    public static final int fragment_config_music = R.layout.fragment_config_music;
    public static final int item_config_music = R.layout.item_config_music;
    public static final int musicEmptyLayout = R.layout.layout_music_empty;
    public static final int activity_media_select = R.layout.activity_media_select;
    public static final int storyBoard = R.layout.layout_story_board;
    /**
     * clipItem refers to item_sort_clip and storyBoard to layout_story_board.
     */
    public static final int clipItem = R.layout.item_sort_clip;

    public static final int activity_transform_mp3 = R.layout.activity_transform_mp3;
    public static final int activity_media_dealing = R.layout.activity_media_dealing;
    public static final int activity_media_deal_success = R.layout.activity_media_deal_success;
    public static final int activity_config_text = R.layout.activity_config_text;
    public static final int activity_config_frame = R.layout.activity_config_frame;
    // the media adapter's clip rows use ItemConfigFrameMediaBinding's layout
    public static final int item_config_frame_clip = R.layout.item_config_frame_media;
    public static final int item_config_frame_trans = R.layout.item_config_frame_trans;
    public static final int item_config_frame_filter = R.layout.item_config_frame_filter;

    private LayoutIds() {
    }
}
