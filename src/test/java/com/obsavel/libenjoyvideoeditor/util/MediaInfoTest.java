/*
 * Covers the helpers the import relies on. One test reads the image size of a 320x200 PNG written
 * with ImageIO, through GraphicUtil and MediaInfoHelper. Another checks the zero results for a
 * missing file. The last checks FileUtil's extension, base-name, size-format and recursive-delete
 * rules.
 */
package com.obsavel.libenjoyvideoeditor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Image sizes and file rules the editor's import rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageSizeComesFromTheFile() throws IOException {
        File png = tmp.newFile("photo.png");
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // The array holds width, height and a third value, which is 0 for this PNG.
        assertArrayEquals(new int[]{320, 200, 0}, GraphicUtil.getImageInfo(png.getPath()));
        MediaInfoHelper info = new MediaInfoHelper(png.getPath(), false);
        assertEquals(320, info.getWidth());
        assertEquals(200, info.getHeight());
        info.release();
    }

    @Test
    public void unreadableFileHasNoSize() throws IOException {
        String missing = tmp.getRoot() + "/missing.jpg";
        // A missing file yields all zeros rather than an exception, and its duration reads 0.
        assertArrayEquals(new int[]{0, 0, 0}, GraphicUtil.getImageInfo(missing));
        assertEquals(0, new MediaInfoHelper(missing, false).getDurationMs());
        assertFalse(FileUtil.isExistFile(missing));
    }

    @Test
    public void pathAndSizeRules() throws IOException {
        // The dot in the folder name is ignored: only the last segment's extension counts, and a
        // name without one gives "".
        assertEquals("mp4", FileUtil.getExtensionName("/a.b/clip.mp4"));
        assertEquals("", FileUtil.getExtensionName("/a.b/clip"));
        // Only the extension is removed; the directory part stays.
        assertEquals("/a/clip", FileUtil.getFileNameNoEx("/a/clip.mp4"));
        // 1610612736 / 1073741824 = 1.5, formatted with two decimals as "1.50".
        assertEquals("1.50", FileUtil.getFileSizeFormat(1610612736L, 1073741824L));
        File dir = tmp.newFolder("cache");
        new File(dir, "sub").mkdirs();
        assertEquals(true, new File(dir, "sub/x.txt").createNewFile());
        // Removes the nested folder and file, then the folder itself.
        FileUtil.deleteAll(dir.getPath());
        assertFalse(dir.exists());
    }
}
