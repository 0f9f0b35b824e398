/*
 * Tests Theme's XML readers on small snippets. at() builds a pull parser already on the first
 * start tag, which is what readCurve and readMaterial are given. The tests check three things.
 * Curves named uv0.w and uv1.w map to distinct track properties. A texture material yields a
 * TextureMaterial with its ids, scale and color. createTheme on a folder whose data.xml has no
 * engine type yields an XML-driven VideoThemeEffect.
 */
package app.effect.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import material.TextureMaterial;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static XmlPullParser at(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        // nextTag moves past START_DOCUMENT onto the root element, so the reader starts on its
        // start tag.
        p.nextTag();
        return p;
    }

    @Test
    public void eachUvCurveDrivesItsOwnProperty() throws Exception {
        Theme theme = new Theme();
        PropertyTrack w = theme.readCurve(at("<curve name=\"uv0.w\">1,0.5</curve>"));
        PropertyTrack z = theme.readCurve(at("<curve name=\"uv1.w\">1,0.5</curve>"));

        assertEquals(TrackProperty.UV0W, w.property);
        assertEquals(TrackProperty.UV1W, z.property);
        // "1,0.5" becomes {1, 0.5}, compared with a delta of 0, so parsing must be exact.
        assertArrayEquals(new float[]{1f, 0.5f}, w.values, 0f);
    }

    @Test
    public void aTextureShaderGivesATextureMaterial() throws Exception {
        Layer layer = new Theme().readMaterial(at("<material shader=\"texture\" texture_id=\"2\" mask_id=\"1\""
                + " offset=\"0.1,0.2\" scale=\"2,3\" color=\"1,0.5,0.25,1\"/>"));

        assertTrue(layer instanceof TextureMaterial);
        assertEquals(BlendMode.Texture, layer.blendMode);
        assertEquals(2, layer.textureIndex);
        assertEquals(1, ((TextureMaterial) layer).maskId);
        // The color "1,0.5,0.25,1" is read in order into x, y, z, w, so y is 0.5; likewise scale
        // "2,3" gives y 3.
        assertEquals(0.5f, ((TextureMaterial) layer).color.y, 0f);
        assertEquals(3f, layer.scale.y, 0f);
    }

    @Test
    public void aMaterialWithoutEngineTypeIsAnXmlTheme() throws Exception {
        File dir = tmp.newFolder("theme");
        try (FileWriter w = new FileWriter(new File(dir, "data.xml"))) {
            w.write("<root version=\"1.0\"><materials><material shader=\"color\" color=\"1,0,0,1\"/></materials></root>");
        }
        // The folder holds only data.xml, whose root has a version but no engine type attribute.
        ThemeBaseSection section = ThemeBaseSection.createTheme(dir.getPath(), 0);

        assertTrue(section instanceof VideoThemeEffect);
        assertEquals(1, ((VideoThemeEffect) section).themeData.materials.length);
    }
}
