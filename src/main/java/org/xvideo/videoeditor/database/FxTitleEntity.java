/*
 * Keeps the title theme picked for the open project in one shared instance, which callers edit in
 * place; resetState puts it back to no title, no folds and no path.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A title theme laid over the project. fxThemeId 0 means none; foldSize counts the output shapes
 * the title ships (1: square only), with the 4:3 and 16:9 variants in themeFilePath + "4" / "16".
 */
public class FxTitleEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Created once per process, so every caller of getFxTitleEntityInstance edits the same
     * selection.
     */
    private static final FxTitleEntity current = new FxTitleEntity();

    public int fxThemeId = 0;
    public int foldSize = 0;
    public String themeFilePath = null;

    /** The title being picked for the open project. */
    public static FxTitleEntity getFxTitleEntityInstance() {
        return current;
    }

    public void resetState() {
        fxThemeId = 0;
        foldSize = 0;
        themeFilePath = null;
    }
}
