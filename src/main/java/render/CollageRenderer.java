/*
 * Lays out the textures held in the inherited slots as a collage through an NIE layout engine, and
 * keeps a list of per-image transforms that can be saved and restored. Slot i maps to engine image
 * i - 2, and render uploads a slot's texture only when its id differs from the id last recorded.
 * Callers queue a request through setPendingAction. The next render in which every non-null slot
 * from index 2 up has a positive size acts on it: a reset request resets transforms and snapshots
 * them into properties, and -254 pushes the saved properties back into the engine. All work in
 * render runs under the lock, and the engine is drawn with Preview at the end of each call.
 */
package render;

import com.hlstudio.henry.niimageengine.NIE;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.FxVideoCollageProperty;

import enjoy.log.Logger;

import java.util.ArrayList;

public class CollageRenderer extends Effect {
    private String logTag = "VideoCollage";
    NIE engine = null;
    /**
     * No-op value for pendingAction: it is below -1 and is not -254, so render takes neither
     * branch.
     */
    public final int emptyMarker = -255;
    /**
     * Request read by render: -1 calls ResetTransform, 0 or more calls ResetTransformImage with
     * that index, -254 restores properties, and emptyMarker means nothing is pending.
     */
    private int pendingAction = emptyMarker;
    /**
     * Holds one entry per slot, either an FxVideoCollageProperty or null, so that list position
     * equals slot index; render rebuilds it and restoreProperties reads it.
     */
    public ArrayList properties = null;
    /**
     * Texture id last handed to the engine for each slot, used to skip re-uploading an unchanged
     * texture.
     */
    private int []lastTextureIds = new int[maxSlots];
    private boolean hasItems = false;
    private Boolean lock = false;
    // 背景颜色
    private float bgRed;
    private float bgGreen;
    private float bgBlue;

    private int viewWidth;
    private int viewHeight;
    /**
     * Starts the engine and creates its layout application before any other engine call; a null or
     * empty list is replaced by a new empty list.
     */
    public CollageRenderer(int w, int h, ArrayList property) {
        engine = new NIE();
        engine.start();
        engine.CreateClassicalLayoutApplicaton();

        this.viewWidth = w;
        this.viewHeight = h;
        if (property == null) {
            this.properties = new ArrayList();
        } else {
            if(property.size() != 0) {
                this.properties = property;
                hasItems = true;
            }
            else {
                this.properties = new ArrayList();
            }
        }
        // With no saved items each recorded id is set to -1, so the first render uploads every
        // slot; when items were passed, the array keeps Java's default of zero.
        if(!hasItems) {
            for (int i = 0; i < maxSlots; i++) {
                lastTextureIds[i] = -1;
            }
        }
    }

    /**
     * -1 calls the engine's ResetTransform; any other value resets only that one image by engine
     * index.
     */
    private void resetTransform(int i) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "ResetTransform index:" + i);
        if(i == -1) {
            engine.ResetTransform();
        }
        else {
            engine.ResetTransformImage(i);
        }

    }

    /**
     * Stores the colour so render can reapply it on every frame, then switches the engine to
     * background mode 0 with full alpha.
     */
    public void setBackgroundColor(float r, float g, float b) {
        bgBlue = b;
        bgGreen = g;
        bgRed = r;
        engine.setBackgroundMode(0);
        engine.setBackgroundColor(r, g, b, 1.0f);
    }

    public void setPendingAction(int action) {
        pendingAction = action;
    }

    @Override
    protected void render(float ratio) {
        synchronized (lock) {
            if(engine == null) {
                return;
            }
            // View size and background colour are pushed to the engine again on every frame.
            engine.SetViewSize(viewWidth, viewHeight);
            engine.setBackgroundColor(bgRed, bgGreen, bgBlue, 1.0f);

            // Once a slot with zero or negative size is seen, this stays false for the rest of the
            // loop: later slots are not uploaded either, and no pending action runs this frame.
            boolean readyForTask = true;
            // Slots 0 and 1 are skipped here; slot i is engine image i - 2.
            for (int i = 2; i < maxSlots; i++) {
                TextureRenderer tr = slots[i];
                if (tr == null) {
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "The " + i + " is null");
                } else {
                    int w = tr.getWidth();
                    int h = tr.getHeight();
                    if (w <= 0 || h <= 0) {
                        readyForTask = false;
                    }
                    int texture_id = tr.getTextureId();
                    if (readyForTask && (lastTextureIds[i] != texture_id)) //需要更新纹理
                    {
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "images[" + i + "]:" + slots[i] + " w:" + w + " h:" + h + " tID:" + texture_id + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight);

                        int filterMode = tr.getFilterMode();
                        filterMode = Math.abs(filterMode);
                        // While a restore is pending, the upload is left to restoreProperties, but
                        // the id is still recorded below.
                        if (pendingAction != -254) {//Sets the image data from a texture ID.
                            // A rotation of 90 or 270 swaps the sizes: a 1920x1080 texture with
                            // filter mode -90 (abs 90) is set as 1080 wide by 1920 high.
                            if (filterMode == 90 || filterMode == 270) {
                                engine.SetImageWithTexture(i - 2, h, w, texture_id);
                            } else {
                                engine.SetImageWithTexture(i - 2, w, h, texture_id);
                            }
                        }
                        lastTextureIds[i] = texture_id;
                    }
                }
            }


            if (readyForTask) {
                // Any value from -1 upward is a reset request: after the reset the action is
                // cleared and properties is rebuilt from the engine's current transforms.
                if(pendingAction >= -1) {
                    resetTransform(pendingAction);
                    setPendingAction(emptyMarker);
                    properties.clear();
                    // Adding slot by slot into the cleared list keeps entry i at list index i,
                    // with null for empty slots, which restoreProperties relies on.
                    for(int i = 0;i < maxSlots;i++) {
                        if(slots[i] != null) {
                            FxVideoCollageProperty cp = new FxVideoCollageProperty();
                            cp.imageIndex = i;
                            cp.position = engine.GetPosition(i - 2);
                            cp.scale = engine.GetScale(i - 2);
                            cp.rotation = engine.GetRotation(i - 2);
                            // last_index is filled with the identity order 0, 1, ..., maxSlots -
                            // 1.
                            cp.last_index = new int[maxSlots];
                            for(int j = 0;j < maxSlots;j++) {
                                cp.last_index[j] = j;
                            }
                            cp.renderWidth = viewWidth;
                            cp.renderHeight = viewHeight;
                            properties.add(i, cp);
                        }
                        else {
                            properties.add(i, null);
                        }
                    }

                }
                else if(pendingAction == -254) {
                    // -254 requests restoring the saved properties
                    restoreProperties();
                    setPendingAction(emptyMarker);
                }
            }
            // Draws the collage whether or not the slots were ready this frame.
            engine.Preview();
        }
    }

    /**
     * Float and string parameters are ignored by this effect.
     */
    @Override
    public void setFloatParam(String parameterName, float value) {

    }

    @Override
    public void setStringParam(String parameterName, String value) {

    }

    /**
     * These getters and the setters below take an engine image index, which is the slot index
     * minus 2.
     */
    public float[] getImagePosition(int index) {
        return engine.GetPosition(index);
    }

    public float getImageRotation(int index) {
        return engine.GetRotation(index);
    }

    public float getImageScale(int index) {
        return engine.GetScale(index);
    }

    /**
     * Both loaders return 0 whatever the engine does; they differ only in the engine mode set
     * before loading, 0 here and 1 in addItemsFromFileAlt.
     */
    public int addItemsFromFile(String path) {
        engine.setMode(0);
        engine.AddDataItemsFromFile(path);
        return 0;
    }

    public int addItemsFromFileAlt(String path) {
        engine.setMode(1);
        engine.AddDataItemsFromFile(path);
        return 0;
    }

    /**
     * Walks properties in order, with iterator as the list position. Null entries and entries
     * whose slot is empty are counted too, so the engine index stays position - 2. Each image's
     * texture is set again with the same 90/270 size swap as render. The saved and current
     * transforms are then logged, and rotation, position (first two values) and scale are applied.
     */
    public void restoreProperties() {
        int iterator = 0;
        for(Object obj : properties) {
            if(obj == null) {
                iterator ++;
                continue;
            }
            FxVideoCollageProperty cp = (FxVideoCollageProperty)obj;
            TextureRenderer tr = slots[cp.imageIndex];
            if(tr == null) {
                iterator ++;
                continue;
            }
            int w = tr.getWidth();
            int h = tr.getHeight();
            int texture_id = tr.getTextureId();
            int filterMode = tr.getFilterMode();
            filterMode = Math.abs(filterMode);
            if (filterMode == 90 || filterMode == 270) {
                engine.SetImageWithTexture(iterator - 2, h, w, texture_id);
            } else {
                engine.SetImageWithTexture(iterator - 2, w, h, texture_id);
            }


            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "RestoreObject index:" + (iterator - 2) + " rotation:[" + cp.rotation + "," + getImageRotation(iterator - 2) + "]");
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "RestoreObject index:" + (iterator - 2) + " scale:[" + cp.scale + "," + getImageScale(iterator - 2) + "]");
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), logTag, "RestoreObject index:" + (iterator - 2) + " position:{[" + cp.position[0] + "," + cp.position[1] + "],[" + getImagePosition(iterator - 2)[0] + "," + getImagePosition(iterator - 2)[1] + "]}");
            setImageRotation(iterator - 2, cp.rotation);
            setImagePosition(iterator - 2, cp.position[0], cp.position[1]);
            setImageScale(iterator - 2, cp.scale);
            iterator ++;
        }
    }

    public void setImagePosition(int index, float x, float y) {
        engine.SetPosition(index, x, y);
    }

    public void setImageRotation(int index, float rotation) {
        engine.SetRotation(index, rotation);
    }

    public void setImageScale(int index, float scale) {
        engine.SetScale(index, scale);
    }
}
