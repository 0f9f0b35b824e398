/*
 * Keeps a text bitmap for an effect in a main BitmapHolder and an optional alternate one, filled
 * from effect entity records. Both update methods reload the main bitmap only when the entity's
 * ratio or scale is positive and the cache is missing or the path changed. They then store the
 * node and the type. getBitmap borrows from a holder, setBitmap creates a holder on demand, and
 * releaseBitmap clears and drops one.
 */
package app.effect.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectTextEntity;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;

import app.render.BitmapHelper;
import app.render.BitmapHolder;
import render.FxNode;

public class TextEffect {
    public int type;
    public String textPath;
    public boolean needsReload;
    public FxNode mode;
    public BitmapHolder mainBitmapCache;
    public BitmapHolder alternateBitmapCache;

    /**
     * Works on the given instance, or a new one when it is null, and returns it. If "a.png" is
     * cached and the entity names "a.png", nothing is decoded. If it names "b.png", the main cache
     * is cleared and "b.png" is decoded.
     */
    public static TextEffect updateFromEntity(TextEffect textEffect, FxThemeU3DEffectEntity fxThemeU3DEffectEntity, FxNode fxNode) {
        BitmapHelper bitmapHelper;
        if (textEffect == null) {
            textEffect = new TextEffect();
        }
        if (fxThemeU3DEffectEntity.textWhRatio > 0.0f && (textEffect.mainBitmapCache == null || textEffect.textPath == null || !textEffect.textPath.equals(fxThemeU3DEffectEntity.textPath))) {
            textEffect.releaseBitmap(false);
            if (!TextUtils.isEmpty(fxThemeU3DEffectEntity.textPath)) {
                bitmapHelper = BitmapHelper.decodeFile(fxThemeU3DEffectEntity.textPath, null);
                textEffect.textPath = fxThemeU3DEffectEntity.textPath;
            } else {
                // An empty path gets a 2x1 bitmap and stores "" as the path. A later empty path
                // with the cache present then matches and skips the reload.
                Bitmap placeholderBitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
                bitmapHelper = new BitmapHelper(placeholderBitmap);
                textEffect.textPath = "";
            }
            textEffect.setBitmap(bitmapHelper, false);
            // A null result from decodeFile still reaches setBitmap; only release is skipped for
            // it.
            if (bitmapHelper != null) {
                bitmapHelper.release();
            }
        }
        textEffect.mode = fxNode;
        textEffect.type = fxThemeU3DEffectEntity.type;
        return textEffect;
    }

    public static void applyTextEntity(Context context, TextEffect textEffect, String basePath, FxThemeU3DEffectTextEntity fxThemeU3DEffectTextEntity, FxNode fxNode) {
        BitmapHelper bitmapHelper;
        if (textEffect == null) {
            textEffect = new TextEffect();
        }
        // textPath holds the entity's relative name, so the comparison uses that name, not the
        // full joined path.
        if (fxThemeU3DEffectTextEntity.textScale > 0.0f && (textEffect.mainBitmapCache == null || textEffect.textPath == null || !textEffect.textPath.equals(fxThemeU3DEffectTextEntity.textPath))) {
            textEffect.releaseBitmap(false);
            if (!TextUtils.isEmpty(fxThemeU3DEffectTextEntity.textPath)) {
                // The full path is basePath, then the text picture folder, then the relative name.
                bitmapHelper = BitmapHelper.decodeFile(basePath + EnFileManager.U3D_TEXT_PIC_PATH + fxThemeU3DEffectTextEntity.textPath, null);
                textEffect.textPath = fxThemeU3DEffectTextEntity.textPath;
            } else {
                // An empty path uses the transparent drawable resource, so the cache is never left
                // empty after a reload.
                Bitmap transparentBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_transparent);
                bitmapHelper = new BitmapHelper(transparentBitmap);
                textEffect.textPath = "";
            }
            textEffect.setBitmap(bitmapHelper, false);
            if (bitmapHelper != null) {
                bitmapHelper.release();
            }
        }
        textEffect.mode = fxNode;
        // The type is always 6 here, whatever the entity holds.
        textEffect.type = 6;
    }

    /**
     * Returns null when the chosen holder does not exist. Otherwise it returns whatever the
     * holder's borrow gives.
     */
    public BitmapHelper getBitmap(boolean alternate) {
        if (alternate) {
            if (this.alternateBitmapCache != null) {
                return this.alternateBitmapCache.borrow();
            }
        } else {
            if (this.mainBitmapCache != null) {
                return this.mainBitmapCache.borrow();
            }
        }
        return null;
    }

    /**
     * Creates the chosen holder on first use, then hands the helper to its replace.
     */
    public void setBitmap(BitmapHelper bitmapHelper, boolean alternate) {
        if (alternate) {
            if (this.alternateBitmapCache == null) {
                this.alternateBitmapCache = new BitmapHolder();
            }
            this.alternateBitmapCache.replace(bitmapHelper);
            return;
        }
        if (this.mainBitmapCache == null) {
            this.mainBitmapCache = new BitmapHolder();
        }
        this.mainBitmapCache.replace(bitmapHelper);
    }

    /**
     * Clears the holder, then drops it. Afterwards getBitmap returns null for that side, and the
     * update methods treat a null main cache as needing a reload.
     */
    public void releaseBitmap(boolean alternate) {
        if (alternate) {
            if (this.alternateBitmapCache != null) {
                this.alternateBitmapCache.clear();
            }
            this.alternateBitmapCache = null;
            return;
        }
        if (this.mainBitmapCache != null) {
            this.mainBitmapCache.clear();
        }
        this.mainBitmapCache = null;
    }
}
