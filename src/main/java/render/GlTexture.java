/*
 * Turns a decoded image into an OpenGL ES 2D texture and records its size and whether its pixels
 * are premultiplied. fromFile decodes the path with decodeFile and hands the bitmap to fromBitmap
 * for upload. It then recycles the bitmap, because GLUtils.texImage2D has already copied the
 * pixels into GL. fromBitmap and fromFile issue GL calls, so they need a current GL context on the
 * calling thread.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil;

public class GlTexture
{
  public int width = 0;
  public int height = 0;
  public int textureId = 0;
  public boolean premultiplied = false;

  /**
   * Creates one texture name, binds it, sets both wrap parameters and linear min and mag
   * filtering, and uploads the bitmap as level 0. The texture is still bound on return, and the
   * caller keeps ownership of the bitmap.
   */
  public static GlTexture fromBitmap(Bitmap bitmap){
    GlTexture glTexture = new GlTexture();
    int texture;
    int[] textureIds = new int[1];
    GLES20.glGenTextures(1, textureIds, 0);
    texture = textureIds[0];
    GLES20.glBindTexture(3553, texture);
    GLES20.glTexParameterf(3553, 10242, (float)33071);
    GLES20.glTexParameterf(3553, 10243, (float)33071);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLUtils.texImage2D(3553, 0, bitmap, 0);
    glTexture.textureId = texture;
    glTexture.width = bitmap.getWidth();
    glTexture.height = bitmap.getHeight();
    glTexture.premultiplied = bitmap.isPremultiplied();
    return glTexture;
  }

  public static GlTexture fromFile(String path){
    Bitmap bitmap = decodeFile(path);
    // A missing file or a failed decode stops here, before any GL texture is generated.
    if(bitmap == null) return null;

    GlTexture glTexture = fromBitmap(bitmap);
    if(!bitmap.isRecycled()) bitmap.recycle();
    return glTexture;
  }

  public static Bitmap decodeFile(String path){
    // Returns null when the file is absent. An OutOfMemoryError during decoding also yields null,
    // so callers see a single failure value.
    if(!FileUtil.isExistFile(path)) return null;
    int[] imageInfo = GraphicUtil.getImageInfo(path);
    int width = imageInfo[0];
    int height = imageInfo[1];
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    // The sample size is the first entry of MediaPin.computeSampleSizes for the stored width and
    // height. inJustDecodeBounds is false, so the full pixels are decoded rather than bounds only.
    options.inSampleSize = MediaPin.computeSampleSizes(width, height, 3)[0];
    try{
      return EnjoyBitmapFactory.decodeFile(path, options);
    }catch(OutOfMemoryError e){
      return null;
    }
  }
}
