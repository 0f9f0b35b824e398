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
    public static final int toast_layout = R.layout.layout_toast_style;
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

    private LayoutIds() {
    }
}
