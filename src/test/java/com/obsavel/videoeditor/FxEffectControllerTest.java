/*
 * Checks how FxEffectController maps a time on the timeline to a clip. The MediaDatabase it reads
 * is built from bare MediaClips that set only the type, the timeline start and end, and the trim
 * start. Each controller gets a fresh MyView and a null third argument, then receives the project
 * through setMediaDatabase, which every lookup here reads. The empty-project test pins the
 * fallbacks: no clip info, index 0 and a zero total.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.entity.ClipItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import render.MediaType;

/** The editor's clip lookups on the timeline: a photo 0-2 s, then a video 2-5 s trimmed from 1.5 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FxEffectControllerTest {

    /**
     * Places a clip on the timeline from start to end seconds. trimStart is the point in the
     * source where playback begins, and it is kept apart from the timeline start.
     */
    private static MediaClip clip(MediaType type, float start, float end, float trimStart) {
        MediaClip clip = new MediaClip();
        clip.mediaClipType = type;
        clip.gVideoClipStartTime = start;
        clip.gVideoClipEndTime = end;
        clip.trimStartTime = trimStart;
        return clip;
    }

    private FxEffectController controller(MediaDatabase db) {
        FxEffectController controller = new FxEffectController(RuntimeEnvironment.getApplication(), new MyView(), null);
        controller.setMediaDatabase(db);
        return controller;
    }

    @Test
    public void findsTheClipAtATime() {
        MediaDatabase db = new MediaDatabase();
        ArrayList<MediaClip> clips = new ArrayList<>();
        clips.add(clip(MediaType.Image, 0f, 2f, 0f));
        clips.add(clip(MediaType.Video, 2f, 5f, 1.5f));
        db.setClipList(clips);
        FxEffectController controller = controller(db);

        // 1.9 s lies inside the photo's 0 to 2 s span, so the index is 0.
        assertEquals(0, controller.getClipIndex(1.9f));
        // A boundary belongs to the later clip.
        assertEquals(1, controller.getClipIndex(2f));
        // Start times are timeline times: the video starts at 2 s although its trim start is 1.5
        // s.
        assertEquals(2f, controller.getClipStartTime(1), 0f);
        // 4 s falls inside the video, whose info reports its 2 s timeline start.
        assertEquals(2f, controller.getClipInfoAt(4f).getStartTime(), 0f);

        FxEffectController.Timeline timeline = controller.getTimeline();
        // 5 s is where the video ends. The clips leave no gap, so adding up their lengths gives
        // the same total.
        assertEquals(5f, timeline.getTotalDuration(), 0f);
        ClipItem video = timeline.getClips().get(1);
        assertEquals(MediaType.Video, video.type);
        // The timeline's ClipItem carries over the clip's type and its 1.5 s trim start unchanged.
        assertEquals(1.5f, video.trimStartTime, 0f);
    }

    @Test
    public void anEmptyProjectHasNoClipInfo() {
        FxEffectController controller = controller(new MediaDatabase());
        assertNull(controller.getClipInfoAt(1f));
        // With no clips the index falls back to 0, so only the null clip info marks an empty
        // project.
        assertEquals(0, controller.getClipIndex(1f));
        assertEquals(0f, controller.getTimeline().getTotalDuration(), 0f);
    }
}
