/*
 * Loads an effect scene from an XML file into arrays of textures, sprites, screens, meshes and
 * materials, along with scene timing, and later prepares those resources for drawing. loadFromFile
 * reads the document once with a pull parser and hands each recognised section to a reader method.
 * That reader consumes tokens up to its own end tag, so the main loop resumes after the section.
 * The readers depend on fields set by earlier steps: baseDir for texture paths, sprites for node
 * lookups, version for curve mode and targetAspect for screen filtering, so section order in the
 * file matters. linkResources runs afterwards to upload textures and attach them to sprites.
 */
package app.effect.scene;

import android.opengl.Matrix;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream;

import material.AdditiveMaterial;
import material.ColorMaterial;
import material.MatteMaterial;
import material.MultiplyMaterial;
import material.TextureMaterial;
import enjoy.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Theme implements Cloneable
{
  /**
   * Tag used by every Log warning and Logger call in this class.
   */
  static String TAG = "ThemeData";

  /**
   * Directory of the XML file, set by loadFromFile and put in front of each texture's file
   * attribute in readTextures.
   */
  String baseDir = "";

  /**
   * Replaced by readCamera each time a camera tag appears, so the last camera in the file is kept.
   */
  KeyframeState camera = null;
  /**
   * textures, meshes and materials are filled only once per load, because loadFromFile reads their
   * sections only while the field is still null. sprites is replaced by each later sprites
   * section, while screens keeps growing across sections.
   */
  EffectTexture[] textures = null;
  MeshData[] sprites = null;
  EffectClip[] screens = null;
  Animation[] animations = null;
  RenderBuffers[] meshes = null;
  Layer[] materials = null;

  /**
   * Guards linkResources so the uploads and sprite linking run once per instance.
   */
  boolean loaded = false;

  /**
   * Taken from the scene tag. It is also the default subtitleEnd.
   */
  public float duration = 0.0f;
  /**
   * Keeps 60 only when the file has no scene tag; a scene tag without frame_rate stores 0, the
   * missing-attribute value of getFloatAttribute.
   */
  public float frameRate = 60.0F;
  /**
   * Stays -1 when the scene tag has no play_mode attribute, because getIntAttribute returns -1 for
   * missing attributes.
   */
  public int playMode = 0;
  /**
   * Root version multiplied by ten and truncated, so version="0.3" stores 3. readObject compares
   * this value against 3.
   */
  public int version = 0;
  /**
   * The scene tag resets the subtitle fields to cover the whole duration. A subtitle tag that
   * comes after it overwrites them, while one that comes before it is lost.
   */
  public float subtitleStart = 0.0f;
  public float subtitleEnd = 0.0f;
  public int subtitleMode = 0;

  /**
   * When positive, readScreen2 drops screens whose aspect differs from this value by more than
   * 0.1. The default of -1 keeps every screen. It has to be set before loadFromFile is called.
   */
  public float targetAspect = -1.0f;

  /**
   * Object.clone makes a shallow copy, so the clone refers to the same arrays and gets the current
   * value of loaded.
   */
  protected Object clone()
          throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * Uploads every loaded texture, then points each sprite at the texture whose id equals the
   * sprite's wrapMode. readSprite fills wrapMode from the sprite's "texture" attribute.
   */
  public void linkResources()
  {
    // The flag is set before any upload, so a later call returns at once even if this call stops
    // partway.
    if (loaded){
      return;
    }
    loaded = true;

    // Uploads run in file order, before linking, so each linked texture has already had uploadToGl
    // called.
    if (textures != null) {
      int i = 0;
      int j = this.textures.length;
      while (i < j)
      {
        this.textures[i].uploadToGl();
        i += 1;
      }
    }
    // The inner loop does not break on a match. If two textures share an id, the later one in the
    // array is the one the sprite keeps.
    if ((sprites != null) && (textures != null))
    {
      int i = 0;
      int j = this.sprites.length;
      while (i < j)
      {
        MeshData localSpriteInfo = this.sprites[i];
        int k = 0;
        // This inner loop reads textures.length; sprites without textures are left unlinked.
        int m = this.textures.length;
        while (k < m)
        {
          if (localSpriteInfo.wrapMode == this.textures[k].textureId) {
            localSpriteInfo.texture = this.textures[k];
          }
          k += 1;
        }
        i += 1;
      }
    }
  }

  /**
   * Splits comma-separated text into floats, for example "1,2.5,3" gives {1, 2.5, 3};
   * Float.parseFloat trims spaces around each part. An absent attribute arrives as "", which gives
   * one empty part and throws NumberFormatException. Only text made entirely of commas reaches the
   * null return.
   */
  float[] parseFloats(String paramString)
  {
    String[] arrayOfString = paramString.split(",");
    if (arrayOfString.length == 0) {
      return null;
    }
    float[] arrayOfFloat = new float[arrayOfString.length];
    int i = 0;
    while (i < arrayOfString.length)
    {
      arrayOfFloat[i] = Float.parseFloat(arrayOfString[i]);
      i += 1;
    }
    return arrayOfFloat;
  }

  /**
   * Returns a direct buffer in native byte order, 4 bytes per value, with a capacity and limit
   * equal to the number of parts. Absolute put(index, value) calls leave the position at 0, so the
   * buffer is ready to read from the start.
   */
  FloatBuffer toFloatBuffer(String paramString)
  {
    String[] arrayOfString = paramString.split(",");
    int i = arrayOfString.length;
    FloatBuffer localFloatBuffer = ByteBuffer.allocateDirect(i * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    ((Buffer)localFloatBuffer).position(0);

    for (int j = 0; j < i; ++j) {
      localFloatBuffer.put(j, Float.parseFloat(arrayOfString[j]));
    }
    ((Buffer)localFloatBuffer).position(0);
    return localFloatBuffer;
  }

  /**
   * Works like toFloatBuffer but with Integer.parseInt, which does not trim. Index text such as
   * "0, 1, 2" throws on " 1", and readMesh or readSprite then handle the error their own way.
   */
  IntBuffer toIntBuffer(String paramString)
  {
    String[] arrayOfString = paramString.split(",");
    int i = arrayOfString.length;
    IntBuffer localIntBuffer = ByteBuffer.allocateDirect(i * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    ((Buffer)localIntBuffer).position(0);
    for (int j = 0; j < i; ++j) {
      localIntBuffer.put(j,Integer.parseInt(arrayOfString[j]));
    }
    ((Buffer)localIntBuffer).position(0);
    return localIntBuffer;
  }

  /**
   * Scans the attributes of the current start tag for an exact, case-sensitive name match and
   * parses the first one found. A missing attribute gives 0, and a malformed number throws to the
   * caller.
   */
  float getFloatAttribute(XmlPullParser paramXmlPullParser, String paramString)
  {
    int i = 0;
    int j = paramXmlPullParser.getAttributeCount();
    while (i < j)
    {
      if (paramXmlPullParser.getAttributeName(i).equals(paramString)) {
        return Float.parseFloat(paramXmlPullParser.getAttributeValue(i));
      }
      i += 1;
    }
    return 0.0F;
  }

  /**
   * A missing attribute gives -1, which callers use as the "absent" id. A value like "1.0" throws
   * NumberFormatException because Integer.parseInt accepts only whole numbers.
   */
  int getIntAttribute(XmlPullParser paramXmlPullParser, String paramString)
  {
    int i = 0;
    int j = paramXmlPullParser.getAttributeCount();
    while (i < j)
    {
      if (paramXmlPullParser.getAttributeName(i).equals(paramString)) {
        return Integer.parseInt(paramXmlPullParser.getAttributeValue(i));
      }
      i += 1;
    }
    return -1;
  }

  /**
   * A missing attribute gives "". readMaterial tests for "" to treat mask_offset and mask_scale as
   * optional.
   */
  String getStringAttribute(XmlPullParser paramXmlPullParser, String paramString)
  {
    int i = 0;
    int j = paramXmlPullParser.getAttributeCount();
    while (i < j)
    {
      if (paramXmlPullParser.getAttributeName(i).equals(paramString)) {
        return paramXmlPullParser.getAttributeValue(i);
      }
      i += 1;
    }
    return "";
  }

  /**
   * stage is passed unchanged to each texture's loadBitmap. Returns true once the end of the
   * document is reached. On any exception it logs the message and returns false, and the fields
   * keep whatever was parsed before the failure.
   */
  public boolean loadFromFile(String paramString,int stage)
  {
    // Texture file attributes are resolved against this parent directory.
    this.baseDir = new File(paramString).getParent();
    try {
      InputStream localInputStream = EnjoyFileInputStream.getFileInputStream(paramString);
      XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
      localXmlPullParser.setInput(localInputStream, "UTF-8");


      // Event 1 is END_DOCUMENT. Section readers return with the parser on their closing tag, so
      // each next() here moves past the section they consumed.
      int i = localXmlPullParser.next();
      while (i != 1)
      {
        switch (i)
        {
          default:
            break;
          // Unrecognised tags are ignored, but the loop still visits their children, so a known
          // section nested inside an unknown element is still read.
          case XmlPullParser.START_TAG:
            String str = localXmlPullParser.getName();
            if (str.equalsIgnoreCase("camera")) {
              this.camera = readCamera(localXmlPullParser);
            } else if (str.equalsIgnoreCase("textures")) {
              // Only the first textures section that succeeds is kept. A failed read leaves the
              // field null, so a later textures section can still be loaded.
              if (this.textures == null) {
                this.textures = readTextures(localXmlPullParser, stage);
              }
            } else if (str.equalsIgnoreCase("sprites")) {
              // A later sprites section replaces the earlier array, which nodes parsed afterwards
              // then use for lookups.
              this.sprites = readSprites(localXmlPullParser);
            } else if (str.equalsIgnoreCase("screens")) {
              // readScreens starts from the current screens, so several screens sections add up.
              this.screens = readScreens(localXmlPullParser);
            } else if (str.equalsIgnoreCase("meshes")) {
              if (this.meshes == null) {
                this.meshes = readMeshes(localXmlPullParser);
              }
            } else if (str.equalsIgnoreCase("materials")) {
              if (this.materials == null) {
                this.materials = readMaterials(localXmlPullParser);
              }
            } else if (str.equalsIgnoreCase("scene")) {
              // Missing frame_rate or duration become 0 and a missing play_mode becomes -1,
              // because these getters return those values for absent attributes.
              this.frameRate = getFloatAttribute(localXmlPullParser, "frame_rate");
              this.duration = getFloatAttribute(localXmlPullParser, "duration");
              this.playMode = getIntAttribute(localXmlPullParser, "play_mode");
              this.subtitleMode = 0;
              this.subtitleStart = 0.0f;
              this.subtitleEnd = this.duration;
            } else if (str.equalsIgnoreCase("subtitle")) {
              this.subtitleStart = getFloatAttribute(localXmlPullParser, "start_time");
              this.subtitleEnd = getFloatAttribute(localXmlPullParser, "end_time");
              this.subtitleMode = getIntAttribute(localXmlPullParser, "mode");
            } else if (str.equalsIgnoreCase("root")) {
              // For example, version="1.2" gives 12.
              this.version = ((int)(getFloatAttribute(localXmlPullParser, "version") * 10.0F));
            }

        }
        i = localXmlPullParser.next();
      }
      localInputStream.close();
      return true;

      }catch (Exception localException) {
        Log.w(TAG, localException.getMessage());
        return false;
      }


  }


  /**
   * Maps the curve's name attribute to a property with a case-insensitive match. A name not in the
   * list leaves property at PropertyTrack's default. The element's text then becomes the values.
   * Any exception, such as a malformed number, makes the method return null.
   */
  PropertyTrack readCurve(XmlPullParser paramXmlPullParser)
  {
    String str;
    PropertyTrack localCurveInfo = new PropertyTrack();
    try
    {
      str = getStringAttribute(paramXmlPullParser, "name");
      if (str.equalsIgnoreCase("position.x")) {
        localCurveInfo.property = TrackProperty.PositionX;
      } else if (str.equalsIgnoreCase("position.y")) {
        localCurveInfo.property = TrackProperty.PositionY;
      } else if (str.equalsIgnoreCase("position.z")) {
        localCurveInfo.property = TrackProperty.PositionZ;
      } else if (str.equalsIgnoreCase("rotation.x")) {
        localCurveInfo.property = TrackProperty.RotationX;
      } else if (str.equalsIgnoreCase("rotation.y")) {
        localCurveInfo.property = TrackProperty.RotationY;
      } else if (str.equalsIgnoreCase("rotation.z")) {
        localCurveInfo.property = TrackProperty.RotationZ;
      } else if (str.equalsIgnoreCase("rotation.w")) {
        localCurveInfo.property = TrackProperty.RotationW;
      } else if (str.equalsIgnoreCase("scale.x")) {
        localCurveInfo.property = TrackProperty.ScaleX;
      } else if (str.equalsIgnoreCase("scale.y")) {
        localCurveInfo.property = TrackProperty.ScaleY;
      } else if (str.equalsIgnoreCase("scale.z")) {
        localCurveInfo.property = TrackProperty.ScaleZ;
      } else if (str.equalsIgnoreCase("sprite_pos")) {
        localCurveInfo.property = TrackProperty.SpritePosition;
      } else if (str.equalsIgnoreCase("color.r")) {
        localCurveInfo.property = TrackProperty.ColorR;
      } else if (str.equalsIgnoreCase("color.g")) {
        localCurveInfo.property = TrackProperty.ColorG;
      } else if (str.equalsIgnoreCase("color.b")) {
        localCurveInfo.property = TrackProperty.ColorB;
      } else if (str.equalsIgnoreCase("color.a")) {
        localCurveInfo.property = TrackProperty.ColorA;
      } else if (str.equalsIgnoreCase("uv0.x")) {
        localCurveInfo.property = TrackProperty.UV0X;
      } else if (str.equalsIgnoreCase("uv0.y")) {
        localCurveInfo.property = TrackProperty.UV0Y;
      } else if (str.equalsIgnoreCase("uv0.z")) {
        localCurveInfo.property = TrackProperty.UV0Z;
      } else if (str.equalsIgnoreCase("uv0.w")) {
        localCurveInfo.property = TrackProperty.UV0W;
      } else if (str.equalsIgnoreCase("uv1.x")) {
        localCurveInfo.property = TrackProperty.UV1X;
      } else if (str.equalsIgnoreCase("uv1.y")) {
        localCurveInfo.property = TrackProperty.UV1Y;
      } else if (str.equalsIgnoreCase("uv1.z")) {
        localCurveInfo.property = TrackProperty.UV1Z;
      } else if (str.equalsIgnoreCase("uv1.w")) {
        localCurveInfo.property = TrackProperty.UV1W;
      }
      // Moves onto the text token inside the curve element. The caller's loop then passes over the
      // curve's end tag, because readObject stops only on the object end tag.
      paramXmlPullParser.next();
      str = paramXmlPullParser.getText();
      localCurveInfo.values = parseFloats(str);
      return localCurveInfo;

    }
    catch (Exception localException){

    }
    return null;
  }

  /**
   * name comes from the name attribute and time from the size attribute. projection_matrix text
   * goes into endMatrix and view_matrix text into startMatrix. Exceptions are swallowed, so a
   * partly filled state is still logged and returned.
   */
  KeyframeState readCamera(XmlPullParser paramXmlPullParser)
  {
    KeyframeState localCameraState = new KeyframeState();
    localCameraState.name = getStringAttribute(paramXmlPullParser, "name");
    localCameraState.time = getFloatAttribute(paramXmlPullParser, "size");
    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1) {
        switch (i)
        {
        case XmlPullParser.START_TAG:
          String str = paramXmlPullParser.getName();
          if (str.equals("projection_matrix"))
          {
            paramXmlPullParser.next();
            float[] arrayOfFloat = parseFloats(paramXmlPullParser.getText());
            localCameraState.endMatrix = new Matrix4(arrayOfFloat);
          }

          if (str.equals("view_matrix"))
          {
            paramXmlPullParser.next();
            float[] arrayOfFloat = parseFloats(paramXmlPullParser.getText());
            localCameraState.startMatrix = new Matrix4(arrayOfFloat);
          }
        }
        // Event 3 is END_TAG. This break is outside the switch, so it leaves the while loop and
        // stops reading at the camera's closing tag.
        if ((i == 3) && (paramXmlPullParser.getName().equals("camera")))
          break;
        i = paramXmlPullParser.next();
      }
    }
      catch (Exception localException){
    }
      Logger
        .INSTANCE
        .log(EnVideoEditor.INSTANCE.getLogCategory(), TAG
          , "camera: name="+localCameraState.name+"\tsize="+localCameraState.time);

      return localCameraState;


  }

  /**
   * The shader attribute chooses the material subclass. An unrecognised shader returns null, which
   * readMaterials still stores. The texture, blend_multiply and blend_additive branches need
   * offset, scale and color. A missing one reaches parseFloats as "" and throws to readMaterials.
   */
  Layer readMaterial(XmlPullParser paramXmlPullParser)
  {
    TextureMaterial localTextureMaterial;
    String str = getStringAttribute(paramXmlPullParser, "shader");

    Layer layer=null;
    if(str.equalsIgnoreCase("texture")){
      layer = localTextureMaterial = new TextureMaterial();
      layer.blendMode = BlendMode.Texture;
      layer.textureIndex = getIntAttribute(paramXmlPullParser, "texture_id");
      // For example, offset="0.5,0.25" sets position.x to 0.5 and position.y to 0.25. Only the
      // first two values are read, and fewer than two throws ArrayIndexOutOfBoundsException.
      str = getStringAttribute(paramXmlPullParser, "offset");
      float[] arrayOfFloat = parseFloats(str);
      Vector2 localVector2f = layer.position;
      localVector2f.x = arrayOfFloat[0];
      localVector2f.y = arrayOfFloat[1];
      str = getStringAttribute(paramXmlPullParser, "scale");
      arrayOfFloat = parseFloats(str);
      localVector2f = layer.scale;
      localVector2f.x  = arrayOfFloat[0];
      localVector2f.y  = arrayOfFloat[1];
      localTextureMaterial.maskId = getIntAttribute(paramXmlPullParser, "mask_id");
      str = getStringAttribute(paramXmlPullParser, "color");
      arrayOfFloat = parseFloats(str);
      localTextureMaterial.color = new Vector4(arrayOfFloat);
      str = getStringAttribute(paramXmlPullParser, "mask_offset");
      // mask_offset and mask_scale are optional. When they are present, their first two values go
      // into pivot and size; otherwise those keep their defaults.
      if (!str.equalsIgnoreCase("")) {
        arrayOfFloat = parseFloats(str);
        localVector2f = layer.pivot;
        localVector2f.x  = arrayOfFloat[0];
        localVector2f.y  = arrayOfFloat[1];
      }
      str = getStringAttribute(paramXmlPullParser, "mask_scale");
      if (!str.equalsIgnoreCase("")) {
        arrayOfFloat = parseFloats(str);
        localVector2f = layer.size;
        localVector2f.x  = arrayOfFloat[0];
        localVector2f.y  = arrayOfFloat[1];
      }
    }else if(str.equalsIgnoreCase("blend_multiply")){
      MultiplyMaterial localMultiplyMaterial;
      layer = localMultiplyMaterial = new MultiplyMaterial();
      layer.blendMode = BlendMode.BlendMultiply;
      layer.textureIndex = getIntAttribute(paramXmlPullParser, "texture_id");
      str = getStringAttribute(paramXmlPullParser, "offset");
      float[] arrayOfFloat = parseFloats(str);
      Vector2 localVector2f = layer.position;
      localVector2f.x  = arrayOfFloat[0];
      localVector2f.y  = arrayOfFloat[1];
      str = getStringAttribute(paramXmlPullParser, "scale");
      arrayOfFloat = parseFloats(str);
      localVector2f = layer.scale;
      localVector2f.x = arrayOfFloat[0];
      localVector2f.y = arrayOfFloat[1];

      str = getStringAttribute(paramXmlPullParser, "color");
      arrayOfFloat = parseFloats(str);
      localMultiplyMaterial.color = new Vector4(arrayOfFloat);
    }else if(str.equalsIgnoreCase("blend_additive")){
      AdditiveMaterial localAdditiveMaterial;
      layer = localAdditiveMaterial = new AdditiveMaterial();
      layer.blendMode = BlendMode.BlendAdditive;
      layer.textureIndex = getIntAttribute(paramXmlPullParser, "texture_id");
      str = getStringAttribute(paramXmlPullParser, "offset");
      float[] arrayOfFloat = parseFloats(str);
      Vector2 localVector2f = layer.position;
      localVector2f.x = arrayOfFloat[0];
      localVector2f.y = arrayOfFloat[1];
      str = getStringAttribute(paramXmlPullParser, "scale");
      arrayOfFloat = parseFloats(str);
      localVector2f = layer.scale;
      localVector2f.x = arrayOfFloat[0];
      localVector2f.y = arrayOfFloat[1];
      str = getStringAttribute(paramXmlPullParser, "color");
      arrayOfFloat = parseFloats(str);
      localAdditiveMaterial.color = new Vector4(arrayOfFloat);
    }else if(str.equalsIgnoreCase("matte")){
      MatteMaterial localMatteMaterial;
      layer = localMatteMaterial = new MatteMaterial();
      layer.blendMode = BlendMode.Matte;
      layer.textureIndex = getIntAttribute(paramXmlPullParser, "texture_id");
      localMatteMaterial.maskId = getIntAttribute(paramXmlPullParser, "mask_id");
      str = getStringAttribute(paramXmlPullParser, "color");
      float[] arrayOfFloat = parseFloats(str);
      localMatteMaterial.color = new Vector4(arrayOfFloat);
    }else if(str.equalsIgnoreCase("color")){
      ColorMaterial localColorMaterial;
      layer = localColorMaterial = new ColorMaterial();
      layer.blendMode = BlendMode.Matte;
      str = getStringAttribute(paramXmlPullParser, "color");
      float[] arrayOfFloat = parseFloats(str);
      localColorMaterial.color = new Vector4(arrayOfFloat);
    }
    return layer;
  }

  /**
   * Collects one entry per material tag until the materials closing tag. On an exception it prints
   * the stack trace and returns the entries gathered so far. The parser is then left inside the
   * section, and loadFromFile's loop carries on from there.
   */
  Layer[] readMaterials(XmlPullParser paramXmlPullParser)
  {
    Vector localVector = new Vector();

    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1) {
        if ((i == 3) && (paramXmlPullParser.getName().equals("materials"))) {
          break;
        }
        switch (i)
        {

        case XmlPullParser.START_TAG:
          if (paramXmlPullParser.getName().equals("material")) {
            localVector.add(readMaterial(paramXmlPullParser));
          }
        }
        i = paramXmlPullParser.next();
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    Layer[] arrayOfMaterialInfo = new Layer[localVector.size()];
    localVector.toArray(arrayOfMaterialInfo);
    return arrayOfMaterialInfo;
  }

  /**
   * vertexCount comes from vertex_count and indexCount from triangle_count as written. The vertex,
   * uv and index buffers are parsed from element text. Exceptions are swallowed, so a mesh with
   * some buffers unset can be returned.
   */
  RenderBuffers readMesh(XmlPullParser paramXmlPullParser)
  {
    RenderBuffers localMeshInfo = new RenderBuffers();
    try
    {
      localMeshInfo.vertexCount = getIntAttribute(paramXmlPullParser, "vertex_count");
      localMeshInfo.indexCount = getIntAttribute(paramXmlPullParser, "triangle_count");
      int i = paramXmlPullParser.next();
      while (i != 1)
      {
        if ((i == 3) && (paramXmlPullParser.getName().equals("mesh"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            String str = paramXmlPullParser.getName();
            if (str.equalsIgnoreCase("vertices"))
            {
              paramXmlPullParser.next();
              localMeshInfo.vertexBuffer = toFloatBuffer(paramXmlPullParser.getText());
            }
            else if (str.equalsIgnoreCase("uvs")) {
              paramXmlPullParser.next();
              localMeshInfo.uvBuffer = toFloatBuffer(paramXmlPullParser.getText());
            }
            else if (str.equalsIgnoreCase("triangles"))
            {
              paramXmlPullParser.next();
              localMeshInfo.indexBuffer = toIntBuffer(paramXmlPullParser.getText());
            }
            break;
        }
        i = paramXmlPullParser.next();
      }
    } catch (Exception localException) {
    }
    return localMeshInfo;
  }

  /**
   * Never returns null. Errors are swallowed and the meshes read so far are returned, possibly as
   * an empty array.
   */
  RenderBuffers[] readMeshes(XmlPullParser paramXmlPullParser)
  {
    Vector localVector = new Vector();
    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1)
      {
        if ((i == 3) && (paramXmlPullParser.getName().equals("meshes"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            if (paramXmlPullParser.getName().equals("mesh")){
              localVector.add(readMesh(paramXmlPullParser));
            }
            break;
          default:
            break;
        }
        i = paramXmlPullParser.next();
      }
    } catch (Exception localException) {
    }
    RenderBuffers[] arrayOfMeshInfo = new RenderBuffers[localVector.size()];
    localVector.toArray(arrayOfMeshInfo);
    return arrayOfMeshInfo;
  }

  /**
   * Builds one scene node and its subtree by recursion, with each child getting this node as its
   * parent. A nested node tag is fully consumed by the recursive call, including its own end tag,
   * so the node end tag that stops this loop is always this node's own.
   */
  SceneNode readNode(XmlPullParser paramXmlPullParser, SceneNode localNodeInfo2)
  {
    SceneNode localNodeInfo1 = new SceneNode();
    localNodeInfo1.parent = localNodeInfo2;
    localNodeInfo1.name = getStringAttribute(paramXmlPullParser, "name");
    int k = getIntAttribute(paramXmlPullParser, "animation");

    Matrix4 localMatrix4f = new Matrix4();

    Logger
      .INSTANCE
      .log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "Node:"+localNodeInfo1.name);

    // any animation data aborts node parsing with a NullPointerException
    if (this.animations != null)
    {
      if (this.animations.length > 0)
      {
        Animation localAnimation = this.animations[0];
        throw null;
      }
    }

    Vector localVector = new Vector();
    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1) {
        if ((i == 3) && (paramXmlPullParser.getName().equals("node"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            String str1 = paramXmlPullParser.getName();
            if (str1.equals("node")){
              localVector.add(readNode(paramXmlPullParser, localNodeInfo1));
            }
            if ( str1.equals("matrix"))
            {
              paramXmlPullParser.next();
              String str2 = paramXmlPullParser.getText();
              // The matrix text holds rows separated by ';', each row having comma-separated
              // values. The first four rows are joined with commas, so
              // "1,0,0,0;0,1,0,0;0,0,1,0;5,6,7,1" becomes 16 floats. Fewer than four rows throws,
              // and the whole node comes back null.
              String[] arrayOfString1 = str2.split(";");
              str2 = arrayOfString1[0] + "," + arrayOfString1[1] + "," + arrayOfString1[2] + "," + arrayOfString1[3];
              Logger
                .INSTANCE
                .log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "matrix:"+str2);
              float[] arrayOfFloat2 = parseFloats(str2);
              // Any count other than 16 leaves the node with a null matrix instead of failing.
              if (arrayOfFloat2.length == 16)
              {
                float[] arrayOfFloat1 = new float[16];
                float[] arrayOfFloat3 = new float[16];

                for (int j = 0; j < 16; ++ j) {
                  arrayOfFloat1[j] = 0.0F;
                }

                arrayOfFloat1[0] = 1.0F;
                arrayOfFloat1[5] = 1.0F;
                arrayOfFloat1[10] = 1.0F;
                arrayOfFloat1[15] = 1.0F;
                // Matrix.transposeM writes the transpose, so the first row of the text becomes the
                // first four entries' column, for example the 5,6,7 row ends up at indices 3, 7
                // and 11.
                Matrix.transposeM(arrayOfFloat3, 0, arrayOfFloat2, 0);
                localNodeInfo1.matrix = new Matrix4(arrayOfFloat3);
              }else {
                localNodeInfo1.matrix = null;
              }
            }

            // Picks the first sprite whose glHandle, read from the sprite's id attribute, equals
            // this tag's sprite attribute. The sprites section must already be parsed: while
            // sprites is null the lookup throws, and the node comes back null.
            if (str1.equals("sprite"))
            {
              int j = getIntAttribute(paramXmlPullParser, "sprite");
              int l = 0;
              while (l < sprites.length)
              {
                MeshData localSpriteInfo = sprites[l];
                if (localSpriteInfo.glHandle == j) {
                  localNodeInfo1.sprite = localSpriteInfo;
                  break;
                }
                l = 1 + l;
              }
              // The color attribute is stored in rotation and the start attribute in alpha, as the
              // fields are named.
              String str2 = getStringAttribute(paramXmlPullParser, "color");
              float[] arrayOfFloat = parseFloats(str2);
              localNodeInfo1.rotation = new Vector4(arrayOfFloat);
              localNodeInfo1.alpha = getFloatAttribute(paramXmlPullParser, "start");
            }
        }
        i = paramXmlPullParser.next();
      }
    }
    catch (Exception localException){
      // A failed node returns null. A parent that called this method adds that null to its
      // children vector.
      Log.w(TAG, localException.getMessage());
      return null;
    }
    // A node with no child node tags keeps the default children value.
    if (localVector.size() > 0)
    {
      SceneNode[] arrayOfNodeInfo = new SceneNode[localVector.size()];
      localVector.toArray(arrayOfNodeInfo);
      localNodeInfo1.children = arrayOfNodeInfo;
    }
    return localNodeInfo1;
  }

  /**
   * name, type, material_id (stored in textureIndex) and mesh_id (stored in zOrder) are read from
   * the object tag. Only type "mesh" sets blendType. The loop then reads transform, curve and
   * mceobject children until the object closing tag. Exceptions are swallowed, and the partly
   * built item is still returned.
   */
  RenderItem readObject(XmlPullParser paramXmlPullParser)
  {
    Vector localVector = new Vector();
    RenderItem localObjectInfo = new RenderItem();
    localObjectInfo.name = getStringAttribute(paramXmlPullParser, "name");
    String str = getStringAttribute(paramXmlPullParser, "type");
    localObjectInfo.textureIndex = getIntAttribute(paramXmlPullParser, "material_id");
    localObjectInfo.zOrder = getIntAttribute(paramXmlPullParser, "mesh_id");
    if (str.equalsIgnoreCase("mesh")) {
      localObjectInfo.blendType = DrawMode.Mesh;
    }
    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1)
      {
        if ((i == 3) && (paramXmlPullParser.getName().equals("object"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            str = paramXmlPullParser.getName();
            // A transform tag needs position, scale and rotation attributes. A missing one throws
            // inside parseFloats and ends reading of this object's children.
            if (str.equalsIgnoreCase("transform")) {
              str = getStringAttribute(paramXmlPullParser, "position");
              float[] arrayOfFloat = parseFloats(str);
              localObjectInfo.translation = new Vector3(arrayOfFloat);
              str = getStringAttribute(paramXmlPullParser, "scale");
              arrayOfFloat = parseFloats(str);
              localObjectInfo.scaling = new Vector3(arrayOfFloat);
              str = getStringAttribute(paramXmlPullParser, "rotation");
              arrayOfFloat = parseFloats(str);
              localObjectInfo.rotation = new Vector4(arrayOfFloat);
            }
            else if (str.equalsIgnoreCase("curve")) {
              PropertyTrack localCurveInfo = readCurve(paramXmlPullParser);
              if (localCurveInfo != null) {
               localVector.add(localCurveInfo);
              }
              // Curves read under a root version of 3 or more, such as version="0.3", are switched
              // to mode 1.
              if (this.version >= 3){
                localCurveInfo.setMode(1);
              }
              }
            else if (str.equalsIgnoreCase("mceobject")) {
              // SubU and SubV are parsed as integers, so a missing attribute stores -1.
              localObjectInfo.scaleX = getIntAttribute(paramXmlPullParser, "SubU");
              localObjectInfo.scaleY = getIntAttribute(paramXmlPullParser, "SubV");
            }
        }
        i = paramXmlPullParser.next();
      }
    }
    catch (Exception localException) {
    }
    // Runs after parsing even when an exception cut it short, so it uses whichever transform
    // values were read.
    localObjectInfo.resetTransform();
    if (localVector.size() > 0) {
      PropertyTrack[] arrayOfCurveInfo = new PropertyTrack[localVector.size()];
      localVector.toArray(arrayOfCurveInfo);
      localObjectInfo.curves = arrayOfCurveInfo;
    }

    return localObjectInfo;
  }

  /**
   * The aspect attribute is stored in speed. Object tags are collected into items, and a node tag
   * is read as a root node with no parent; if there are several, the last one wins. Projection and
   * view matrices go to startMatrix and endMatrix, both transposed. Returns null for a skipped
   * screen or on any error.
   */
  EffectClip readScreen2(XmlPullParser paramXmlPullParser)
  {
    String str;
    int i;
    EffectClip localScreenInfo = new EffectClip();
    localScreenInfo.name = getStringAttribute(paramXmlPullParser, "name");
    localScreenInfo.speed = getFloatAttribute(paramXmlPullParser, "aspect");

    Vector localVector = new Vector();

    // screens whose aspect differs from the target aspect are skipped
    boolean flag = false;
    // For example, with targetAspect 1.777 a screen of aspect 1.0 differs by 0.777 and is skipped,
    // while aspect 1.75 differs by 0.027 and is kept.
    if ((this.targetAspect > 0.0F) && (Math.abs(this.targetAspect - localScreenInfo.speed) > 0.1D)) {
      flag = true;
      Log.w("ThemeData", "xxxxx readScreen()  skip:" + flag);
    }
    try
    {
      i = paramXmlPullParser.next();
      while (i != 1)
      {
        if ((i == 3) && (paramXmlPullParser.getName().equals("screen"))) {
          break;
        }
        // A skipped screen still has its tokens consumed up to its closing tag, so the caller's
        // parser position stays correct.
        if (flag){
          i = paramXmlPullParser.next();
          continue;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            str = paramXmlPullParser.getName();
            if (str.equals("node")) {
              localScreenInfo.node = readNode(paramXmlPullParser, null);
            }

            if (str.equals("object")) {
              localVector.add(readObject(paramXmlPullParser));
            }

            if (str.equals("projection_matrix")) {
              paramXmlPullParser.next();
              float[] arrayOfFloat = parseFloats(paramXmlPullParser.getText());
              localScreenInfo.startMatrix = new Matrix4(arrayOfFloat);
              localScreenInfo.startMatrix = localScreenInfo.startMatrix
                                             .transpose();
            }

            if (str.equals("view_matrix")) {
              paramXmlPullParser.next();
              float[] arrayOfFloat = parseFloats(paramXmlPullParser.getText());
              localScreenInfo.endMatrix = new Matrix4(arrayOfFloat);
              localScreenInfo.endMatrix = localScreenInfo.endMatrix
                                           .transpose();
            }
            break;
        }
        i = paramXmlPullParser.next();
      }
    } catch (Exception localException) {

      Logger
        .INSTANCE
        .log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, localException.getMessage());
      return null;
    }

    if (flag) {
      return null;
    }else {
      RenderItem[] arrayOfObjectInfo = new RenderItem[localVector.size()];
      localVector.toArray(arrayOfObjectInfo);
      localScreenInfo.items = arrayOfObjectInfo;
    }

    return localScreenInfo;

  }

  /**
   * Starts from the screens already held, so each screens section adds to the earlier ones.
   * Returns null when nothing was collected, or on an exception. loadFromFile assigns that result
   * directly, so a failure also drops the screens loaded earlier.
   */
  EffectClip[] readScreens(XmlPullParser paramXmlPullParser)
  {
    Vector localVector = new Vector();

    if (this.screens != null) {
      for (int i = 0; i < this.screens.length; ) {
        localVector.add(this.screens[i]);
        ++i;
      }
    }

    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1) {
        if ((i == 3) && (paramXmlPullParser.getName().equals("screens"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            if (paramXmlPullParser.getName().equals("screen")) {
              EffectClip localScreenInfo = readScreen2(paramXmlPullParser);
              // Screens that readScreen2 rejected or failed to parse are left out rather than
              // stored as null.
              if (localScreenInfo != null) {
                localVector.add(localScreenInfo);
              }
            }
            break;
        }
        i = paramXmlPullParser.next();
      }
    } catch (Exception localException) {
      Log.w(TAG, localException.getMessage());
      return null;
    }
    if (localVector.size() <= 0) {
      return null;
    }
    EffectClip[] arrayOfScreenInfo = new EffectClip[localVector.size()];
    localVector.toArray(arrayOfScreenInfo);
    return arrayOfScreenInfo;

  }

  /**
   * The name attribute goes to path, id to glHandle (matched by readNode) and texture to wrapMode
   * (matched by linkResources). Any exception logs the message and returns null, which readSprites
   * still adds to its array.
   */
  MeshData readSprite(XmlPullParser paramXmlPullParser)
  {
    MeshData localSpriteInfo = new MeshData();
    localSpriteInfo.path = getStringAttribute(paramXmlPullParser, "name");
    localSpriteInfo.glHandle = getIntAttribute(paramXmlPullParser, "id");
    localSpriteInfo.wrapMode = getIntAttribute(paramXmlPullParser, "texture");

    Logger
      .INSTANCE
      .log(EnVideoEditor.INSTANCE.getLogCategory(), TAG
        , "sprite:"+localSpriteInfo.path);

    try
    {
      int j = paramXmlPullParser.next();
      while (j != 1) {
        if ((j == 3) && (paramXmlPullParser.getName().equals("sprite"))) {
          break;
        }
        switch (j) {
          case XmlPullParser.START_TAG:
            String str = paramXmlPullParser.getName();
            if (str.equals("vertices")) {
              paramXmlPullParser.next();
              localSpriteInfo.vertices = toFloatBuffer(paramXmlPullParser.getText());
            }

            if (str.equals("uv")) {
              paramXmlPullParser.next();
              localSpriteInfo.uvs = toFloatBuffer(paramXmlPullParser.getText());
            }

            if (str.equals("triangle")) {
              paramXmlPullParser.next();
              localSpriteInfo.indices = toIntBuffer(paramXmlPullParser.getText());
            }
            break;
        }
        j = paramXmlPullParser.next();
      }
      return localSpriteInfo;

    } catch (Exception localException) {
      Log.w(TAG, localException.getMessage());
      return null;
    }

  }

  /**
   * An exception here discards all sprites read so far and returns null. Errors inside a single
   * sprite are handled by readSprite itself.
   */
  MeshData[] readSprites(XmlPullParser paramXmlPullParser)
  {
    Vector localVector = new Vector();
    try
    {
      int i = paramXmlPullParser.next();
      while (i != 1) {
        if ((i == 3) && (paramXmlPullParser.getName().equals("sprites"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            if (paramXmlPullParser.getName().equals("sprite")) {
              localVector.add(readSprite(paramXmlPullParser));
            }
            break;
          default:
            break;
        }
        i = paramXmlPullParser.next();
      }
    } catch (Exception localException) {
      return null;
    }
    MeshData[] arrayOfSpriteInfo = new MeshData[localVector.size()];
    localVector.toArray(arrayOfSpriteInfo);
    return arrayOfSpriteInfo;
  }

  /**
   * Builds one texture per texture tag, with its path resolved against baseDir. Each bitmap is
   * loaded right away with the given stage value, while uploads wait for linkResources. Any
   * exception discards the whole list and returns null.
   */
  EffectTexture[] readTextures(XmlPullParser paramXmlPullParser, int paramInt)
  {
    Vector localVector = new Vector();
    try {
      int i = paramXmlPullParser.next();
      while (i != 1) {
        if ((i == 3) && (paramXmlPullParser.getName().equals("textures"))) {
          break;
        }
        switch (i)
        {
          case XmlPullParser.START_TAG:
            if (paramXmlPullParser.getName().equals("texture")) {
              EffectTexture localTextureInfo = new EffectTexture();
              localTextureInfo.textureId = getIntAttribute(paramXmlPullParser, "id");

              localTextureInfo.path = (this.baseDir + "/" + getStringAttribute(paramXmlPullParser, "file"));

              int j = getIntAttribute(paramXmlPullParser, "wrap");
              // A numeric wrap of 0 stores 33071 and 1 stores 10497. Any other number, including
              // -1 for a missing attribute, leaves EffectTexture's default wrap mode.
              if (j == 0) {
                localTextureInfo.wrapMode = 33071;
              } else if (j == 1) {
                localTextureInfo.wrapMode = 10497;
              }

              // Loaded before the texture is added to the list, so a failing load leaves this
              // texture out and aborts the section.
              localTextureInfo.loadBitmap(paramInt);

              localVector.add(localTextureInfo);
              String str = getStringAttribute(paramXmlPullParser, "wrap");
              if (str.equals("clamp")) {
                localTextureInfo.wrapMode = 33071;
              } else if (str.equals("clamp")) {
                localTextureInfo.wrapMode = 10497;
              }

              Logger
                .INSTANCE
                .log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "texture:"+localTextureInfo.path);
            }
            break;
        }
        i = paramXmlPullParser.next();
      }
    }
    catch (Exception localException) {
      return null;
    }
    EffectTexture[] arrayOfTextureInfo = new EffectTexture[localVector.size()];
    localVector.toArray(arrayOfTextureInfo);
    return arrayOfTextureInfo;
  }


}
