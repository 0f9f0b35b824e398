/*
 * Holds render pins for media clips and reuses them across edits. obtainPin looks for a matching
 * pin first in pins, then in recycledPins, moving a hit back into pins and activePins, and
 * otherwise builds a new MediaPin with its own TextureRenderer. A pin matches only when path,
 * placement, sizes, both rotations and crop index equal the clip's. release and removeStickerPins
 * detach pins from the timeline and park them in recycledPins, which only clearRecycledPins
 * empties. curPin is static and so shared by every pool; the static setters edit it in place.
 */
package render;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import enjoy.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps one MediaPin per clip. pins holds pins in use, activePins keeps the order getPinAt
 * indexes, recycledPins holds released pins obtainPin may reuse, and extraPins holds loaded image
 * pins in the order the view evicts their images; they are detached on release.
 */
public class MediaPool {
    private final String tag = "MediaPool";
    /**
     * This class only reads it and resets it to null in release.
     */
    public static MediaPin curPin = null;

    Vector activePins = new Vector();
    ArrayList pins = new ArrayList();
    private ArrayList recycledPins = new ArrayList();
    public ArrayList<MediaPin> extraPins = new ArrayList<>();

    /**
     * Releases every pin's image before emptying the list under its lock.
     */
    private void clearPins() {
        renderPins();
        synchronized (pins) {
            pins.clear();
        }
    }

    /**
     * Linear scan that returns the first match, or null. The path comparison ignores case. For
     * images the clip side uses cacheImagePath when that file exists, else clip.path. Both
     * branches also require cropIndex to equal fxIndex; non-image candidates are logged before
     * that check.
     */
    private MediaPin findPin(
            final ArrayList list,
            final MediaClip clip
    ) {
        MediaPin mediaPin;
        String cacheImagePath;

        for (
                int i = 0, size = list.size();
                i < size;
                i++
        ) {
            // Reset for each pin, because an image may have just switched it to the cache path.
            String clipPath = clip.path;

            mediaPin = (MediaPin) list.get(i);
            // Images may be backed by a cached copy of the source file
            if (clip.mediaClipType == MediaType.Image) {
                cacheImagePath = clip.cacheImagePath;
                if (
                        (cacheImagePath != null)
                                && FileUtil.isExistFile(cacheImagePath)
                ) {
                    clipPath = clip.cacheImagePath;
                }
            }
            if (
                    (mediaPin.getPath(true)
                            .equalsIgnoreCase(clipPath))
                            && (mediaPin.topLeftX == clip.topleftXLoc)
                            && (mediaPin.topLeftY == clip.topleftYLoc)
                            && (mediaPin.adjustWidth == clip.adjustWidth)
                            && (mediaPin.adjustHeight == clip.adjustHeight)
                            && (mediaPin.picWidth == clip.picWidth)
                            && (mediaPin.picHeight == clip.picHeight)
                            && (mediaPin.rotation == clip.rotationNew)
                            && (mediaPin.videoRotation == clip.video_rotate)
            ) {
                if (clip.mediaClipType == MediaType.Image) {
                    if (mediaPin.cropIndex == clip.fxIndex) {
                        return mediaPin;
                    }
                } else {
                    Logger.INSTANCE.infoCategory(
                            EnVideoEditor.INSTANCE.getLogCategory(),
                            tag,
                            "MediaPin.containsListMediaPin mediaPin.pinId:"
                                    + mediaPin.cropIndex + " index:"
                                    + clip.fxIndex + " path:"
                                    + clipPath);
                    if (mediaPin.cropIndex == clip.fxIndex) {
                        return mediaPin;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies only when curPin has a clip and either isSTVideoOp is true or the clip path equals
     * curPath exactly, which is case-sensitive, unlike findPin. Image pins are also set paused.
     */
    public static void setCurPinAttrs(
            final String curPath, final int topLeftX,
            final int topLeftY, final int adjustWidth, final int adjustHeight,
            final int picWidth, final int picHeight,
            final int rotation,
            final int videoRotation,
            final boolean isSTVideoOp
    ) {
        if (
                (curPin != null) && (curPin.clip != null)
                        && (
                        isSTVideoOp
                        || curPin.clip.path.equals(
                        curPath)
                )
        ) {
            curPin.topLeftX = topLeftX;
            curPin.topLeftY = topLeftY;
            curPin.adjustWidth = adjustWidth;
            curPin.adjustHeight = adjustHeight;
            curPin.picWidth = picWidth;
            curPin.picHeight = picHeight;
            curPin.rotation = rotation;
            curPin.videoRotation = videoRotation;
            if (curPin
                    .mediaType == MediaType.Image) {
                curPin.paused = true;
            }
        }
    }

    /**
     * Writes the flag to both the clip and the renderer so the two agree; paused is set for every
     * media type.
     */
    public static void setCurMirrorH(
            final boolean clipMirrorH
    ) {
        if (
                (curPin != null)
                        && (curPin.clip != null)
        ) {
            Logger.INSTANCE.infoCategory(
                    EnVideoEditor.INSTANCE.getLogCategory(),
                    "caifang",
                    "updateCurRenderMediaPin:path-------------->" + curPin
                            .clip.path + ",clipMirrorH--------------->" + clipMirrorH
            );
            curPin.clip.isClipMirrorH = clipMirrorH;
            curPin.getRenderer()
                    .setMirrored(clipMirrorH);
            curPin.paused = true;
        }
    }

    /**
     * Returns the size after adding, for example 3 when two pins were present; the size is read
     * after the lock is released.
     */
    public int addActivePin(MediaPin mediaPin) {
        synchronized (activePins) {
            activePins.add(mediaPin);
        }
        return activePins.size();
    }

    public int getActivePinCount() {
        return activePins.size();
    }

    /**
     * Detaches active, pooled and extra pins in that order. Pooled pins go to recycledPins so
     * obtainPin can revive them. clearPins then releases their images and empties pins. Finally
     * the extra list is emptied and curPin is set to null.
     */
    public void release() {
        synchronized (activePins) {
            Iterator iterator = activePins.iterator();
            while (iterator.hasNext()) {
                MediaPin pin = (MediaPin) iterator.next();
                pin.detachTimeline();
            }
            activePins.clear();
        }
        synchronized (pins) {
            Iterator iterator = pins.iterator();
            while (iterator.hasNext()) {
                MediaPin pin = (MediaPin) iterator.next();
                pin.detachTimeline();

                // Skips pins already recycled so the list holds no duplicates.
                if (!recycledPins.contains(pin)) {
                    recycledPins.add(pin);
                }
            }
        }

        for (
                Iterator iterator = extraPins.iterator();
                iterator.hasNext();
        ) {
            MediaPin pin = (MediaPin) iterator.next();
            // Null entries in the extra list are skipped.
            if (pin != null) {
                pin.detachTimeline();
            }
        }

        clearPins();
        extraPins.clear();
        curPin = null;
    }

    /**
     * Sticker pins are gathered first and removed in a second pass, since removing from pins while
     * its iterator runs would throw ConcurrentModificationException. They are detached, moved to
     * recycledPins and then dropped from activePins. The two locks are taken one after the other,
     * never nested.
     */
    public void removeStickerPins() {
        ArrayList pinsOps = new ArrayList();
        synchronized (pins) {
            Iterator iterator = pins.iterator();
            while (iterator.hasNext()) {
                MediaPin pin = (MediaPin) iterator.next();
                if ((pin != null) && (pin.getMediaType() == MediaType.Sticker)) {
                    pin.detachTimeline();
                    if (!pinsOps.contains(pin)) {
                        pinsOps.add(pin);
                    }
                }
            }

            for (
                    Iterator iter = pinsOps.iterator();
                    iter.hasNext();
            ) {
                MediaPin pin = (MediaPin) iter.next();
                pins.remove(pin);
                if (!recycledPins.contains(pin)) {
                    recycledPins.add(pin);
                }
            }
        }

        synchronized (activePins) {
            for (
                    Iterator iter = pinsOps.iterator();
                    iter.hasNext();
            ) {
                MediaPin pin = (MediaPin) iter.next();
                activePins.remove(pin);
            }
        }
    }


    /**
     * Searches live pins only, not recycled ones.
     */
    public MediaPin findPinForClip(final MediaClip clip) {
        return findPin(pins, clip);
    }

    /**
     * Order of reuse is live match, then recycled match, then a new pin. A live match only has its
     * clip and geometry refreshed and is not added to either list again.
     */
    public MediaPin obtainPin(final MediaClip clip) {
        MediaPin pin = findPin(
                pins, clip
        );
        Logger.INSTANCE.infoCategory(
                EnVideoEditor.INSTANCE.getLogCategory(),
                "MediaPin",
                "createFromFile begin!!"
        );
        if (pin != null) {
            pin.setClip(clip);
            applyClipToPin(pin, clip);
            return pin;
        }
        MediaPin recycled = findPin(
                recycledPins, clip
        );
        if (recycled != null) {
            recycled.setClip(clip);
            applyClipToPin(recycled, clip);
            // applyClipToPin does not touch mirroring, so a revived pin sets it here.
            recycled.renderer.setMirrored(clip.isClipMirrorH);
            if (recycled.mediaType == MediaType.Image) {
                recycled.setRotation(false, clip.video_rotate);
            }
            addActivePin(recycled);
            synchronized (pins) {
                pins.add(recycled);
            }
            return recycled;
        }
        String clipPath = clip.path;
        // Same path choice as findPin, so a later lookup for this clip finds the new pin.
        if (clip.mediaClipType == MediaType.Image) {
            String cacheImagePath = clip.cacheImagePath;
            if (
                    (cacheImagePath != null)
                            && FileUtil.isExistFile(cacheImagePath)
            ) {
                clipPath = clip.cacheImagePath;
            }
        }
        int videoRotation = clip.video_rotate;
        MediaType mediaType = clip.mediaClipType;

        MediaPin newPin = new MediaPin();
        // findPin compares this against the clip's fxIndex.
        newPin.cropIndex = clip.fxIndex;
        newPin.setUri(clipPath);
        newPin.setMediaType(mediaType);
        newPin.setClip(clip);
        newPin.topLeftX = clip.topleftXLoc;
        newPin.topLeftY = clip.topleftYLoc;
        newPin.adjustWidth = clip.adjustWidth;
        newPin.adjustHeight = clip.adjustHeight;
        newPin.picWidth = clip.picWidth;
        newPin.picHeight = clip.picHeight;
        newPin.rotation = clip.rotationNew;
        newPin.videoRotation = clip.video_rotate;
        TextureRenderer renderer = new TextureRenderer();
        renderer.setMirrored(clip.isClipMirrorH);
        // Overlay precedence: use the background image if its file exists; else use the colour if
        // isUseColor is set and all three components are at least 0; else pause the overlay. For
        // example, isUseColor with red at -1 pauses it.
        if (FileUtil.isExistFile(clip.imageBKPath)) {
            renderer.setOverlayName(clip.imageBKPath);
        } else {
            if (clip.isUseColor) {
                if (
                        (clip.red_value >= 0)
                                && (clip.green_value >= 0)
                                && (clip.blue_value >= 0)
                ) {
                    float red_value = clip.red_value;
                    float green_value = clip.green_value;
                    float blue_value = clip.blue_value;
                    renderer.setOverlayOffset(red_value, green_value, blue_value);
                } else {
                    renderer.pauseOverlay();
                }
            } else {
                renderer.pauseOverlay();
            }
        }
        // The blur value is applied whichever overlay branch ran.
        renderer.setMultisample(clip.imageBKBlurValue);
        newPin.setRenderer(renderer);
        if (mediaType == MediaType.Image) {
            newPin.setRotation(false, videoRotation);
        }
        addActivePin(newPin);
        synchronized (pins) {
            pins.add(newPin);
        }
        return newPin;
    }

    /**
     * Sets paused on image pins in both lists; a pin in both is simply set twice.
     */
    public void markImagePinsDirty() {
        synchronized (activePins) {
            for (
                    Iterator iter = activePins.iterator();
                    iter.hasNext();
            ) {
                MediaPin pin = (MediaPin) iter.next();
                if (pin.mediaType == MediaType.Image) {
                    pin.paused = true;
                }
            }
        }
        synchronized (pins) {
            for (
                    Iterator iter = pins.iterator();
                    iter.hasNext();
            ) {
                MediaPin pin = (MediaPin) iter.next();
                if (pin.mediaType == MediaType.Image) {
                    pin.paused = true;
                }
            }
        }
    }

    /**
     * Releases the image of each non-null pin in pins without taking its lock. Any Exception or
     * Error ends the loop at the pin that threw and is printed, not rethrown.
     */
    public void renderPins() {
        try {
            for (
                    int i = 0;
                    i < pins.size();
                    i++
            ) {
                MediaPin mediaPin = (MediaPin) pins.get(i);
                if (mediaPin != null) {
                    mediaPin.releaseImage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the live list, the same object this class locks on, not a copy.
     */
    public ArrayList getPins() {
        return pins;
    }

    /**
     * Matches on renderer identity, not equals, and scans only activePins while holding its lock.
     */
    public MediaPin findPinByBackground(TextureRenderer renderer) {
        synchronized (activePins) {
            int size = activePins.size();
            for (int i = 0; i < size; i++) {
                MediaPin mediaPin = (MediaPin) activePins.get(i);
                if (mediaPin.getRenderer() == renderer)
                    return mediaPin;
            }
        }
        return null;
    }

    /**
     * Clamps the index into range, so with 3 pins, 5 gives index 2 and -1 gives 0; an empty list
     * gives null.
     */
    public MediaPin getPinAt(int i) {
        synchronized (activePins) {
            if (activePins.size() == 0) return null;
            if (i > activePins.size() - 1)
                i = activePins.size() - 1;
            if (i < 0)
                i = 0;
            return (MediaPin) activePins.get(i);
        }
    }

    /**
     * Pins reach this list only after being detached, so they are dropped here without further
     * cleanup.
     */
    public void clearRecycledPins() {
        recycledPins.clear();
    }

    /**
     * Copies geometry and rotations and refreshes the renderer overlay by the same rule obtainPin
     * uses. Path, crop index, media type and mirroring are left as they are, and the overlay step
     * is skipped when the pin has no renderer.
     */
    public void applyClipToPin(MediaPin mediaPin, MediaClip mediaClip) {
        mediaPin.topLeftX = mediaClip.topleftXLoc;
        mediaPin.topLeftY = mediaClip.topleftYLoc;
        mediaPin.adjustWidth = mediaClip.adjustWidth;
        mediaPin.adjustHeight = mediaClip.adjustHeight;
        mediaPin.picWidth = mediaClip.picWidth;
        mediaPin.picHeight = mediaClip.picHeight;
        mediaPin.rotation = mediaClip.rotationNew;
        mediaPin.videoRotation = mediaClip.video_rotate;
        TextureRenderer renderer = mediaPin.getRenderer();
        if (renderer != null) {
            if (FileUtil.isExistFile(mediaClip.imageBKPath)) {
                renderer.setOverlayName(mediaClip.imageBKPath);
            } else {
                if (mediaClip.isUseColor) {
                    if (
                            (mediaClip.red_value >= 0)
                                    && (mediaClip.green_value >= 0)
                                    && (mediaClip.blue_value >= 0)
                    ) {
                        float red_value = mediaClip.red_value;
                        float green_value = mediaClip.green_value;
                        float blue_value = mediaClip.blue_value;
                        renderer.setOverlayOffset(red_value, green_value, blue_value);
                    } else {
                        renderer.pauseOverlay();
                    }
                } else {
                    renderer.pauseOverlay();
                }
            }
            renderer.setMultisample(mediaClip.imageBKBlurValue);
        }
    }
}
