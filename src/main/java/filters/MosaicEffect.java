/*
 * Fills a rectangle of one frame with a vertical gradient and discards every fragment outside the
 * rectangle. In each column, the gradient runs between the frame's colour at the rectangle's top
 * edge and at its bottom edge. The rectangle size, top-left corner, view size and timing arrive as
 * strings through setStringParam. An optional keyframe list moves the corner over time. On each
 * render, the keyframe for the current time overwrites the stored corner. The corner is then
 * converted from top-down to bottom-up pixel coordinates and sent to the shader.
 */
package filters;

import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter;

import render.Effect;
import render.FloatPair;
import render.ShaderProgram;
import render.TextureRenderer;

public class MosaicEffect extends Effect {
	ShaderProgram shaderProgram = null;
	FloatPair quad = null;
	TextureRenderer inputTexture = null;
	TextureRenderer secondTexture = null;
    /**
     * Holds every value setStringParam accepts plus the parsed keyframe rows; render reads its
     * fields directly.
     */
    private MosaicParameter parameters = new MosaicParameter();
	boolean parametersChanged = false;
	
	public MosaicEffect() {
		index = 0;
		quad = new FloatPair((float) 2.0, (float) 2.0);
        
        // pixel is the fragment position in view pixels, with y measured from the bottom. For a
        // 1000-high view, a 200-high rectangle and a stored top-left y of 300, matermark_topleft.y
        // is 700 and matermark_bottomleft.y is 500. The top and bottom samples are then taken at
        // texture y 0.7 and 0.5, and a fragment at pixel.y 600 gets their midpoint.
        String fragmentShader = ""
        		+"uniform vec2 size;\n"
        		+"uniform vec2 view_size;\n"
        		+"uniform vec2 matermark_topleft;\n"
        		+"uniform vec2 matermark_topright;\n"
        		+"uniform vec2 matermark_bottomleft;\n"
        		+"void main(){\n"
        		+"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                +"vec4 originColor = texture2D(hl_images[0], uv);\n"
                +"gl_FragColor = originColor;\n"
                +"vec2 pixel;\n"
                +"pixel.x = hlf_texcoord.x*view_size.x;\n"
                +"pixel.y = hlf_texcoord.y*view_size.y;\n"
                
                +"if(pixel.x >= matermark_topleft.x && pixel.x <= matermark_topright.x && "
                +"pixel.y >= matermark_bottomleft.y && pixel.y <= matermark_topleft.y){\n"
                    +"vec2 top_texcood;\n"
                    +"top_texcood.x = hlf_texcoord.x;\n"                    
                    +"top_texcood.y = matermark_topleft.y/view_size.y;\n"
                    +"vec4 top_value =  texture2D(hl_images[0], top_texcood);\n"
                    
                    +"vec2 bottom_texcood;\n"
                    +"bottom_texcood.x = hlf_texcoord.x;\n"
                    +"bottom_texcood.y = matermark_topleft.y/view_size.y - size.y/view_size.y;\n"
                    +"vec4 bottom_value =  texture2D(hl_images[0], bottom_texcood);\n"
                    
                    +"vec4 value= bottom_value + (pixel.y - matermark_bottomleft.y)*(top_value - bottom_value)/size.y;\n"
                    +"gl_FragColor = value;\n"
                +"}\n"
                +"else{discard;}\n"
                +"}\n";
        
        shaderProgram = new ShaderProgram("", fragmentShader);
        
        inputTexture = new TextureRenderer();
		secondTexture = new TextureRenderer();
	}
	
	/*获取距离time最近靠前的关键帧*/
	private float[] findKeyframe(float time) {
		// Each row is read as start time, end time, x, y. A time at or before the first row's
		// start returns the first row, and a time at or after the last row's end returns the last
		// row. Otherwise the loop returns the first row whose end is later than time. The method
		// returns null when no rows are set, whether the array is null or empty.
		float[][] keyframes = parameters.mosaicMoveArr;
		if (keyframes != null) {
			int size = keyframes.length;
			if(size>0) {
				float[] item = null;
				float first_time = keyframes[0][0];
				if(time<=first_time) {
					return keyframes[0];
				}
				float[] last_item = keyframes[size-1];
				if(time>=last_item[1]) {
					return keyframes[size-1];
				}
				for (int i = 0; i < keyframes.length; i++) {
					item = keyframes[i];
					if(time>=first_time && time<item[1]) {
						return item;
				    }
				}
			}
		}
		return null;
	}
	
	@Override
	protected void render(float time) {
		shaderProgram.activate();
		shaderProgram.setDuration(progress);
		
		// Keyframe times are compared with time plus startTime. A found corner is written into
		// parameters, so it stays in place for later frames.
		float[] mosaicKeyframe = findKeyframe(time+parameters.startTime);
		if(mosaicKeyframe!=null) {
			parameters.mosaicTopleftX = mosaicKeyframe[2];
			parameters.mosaicTopleftY = mosaicKeyframe[3];
		}
		
		// Stored y counts down from the top, so subtracting it from viewHeight gives the shader's
		// bottom-up y. With viewWidth 800, a top-left of (100, 300) and width 200, the top edge
		// spans x 100 to 300.
		shaderProgram.setFloat2("matermark_topleft", parameters.mosaicTopleftX, parameters.viewHeight-parameters.mosaicTopleftY);
		shaderProgram.setFloat2("matermark_topright", parameters.mosaicTopleftX+parameters.mosaicWidth, parameters.viewHeight-parameters.mosaicTopleftY);
		shaderProgram.setFloat2("matermark_bottomleft", parameters.mosaicTopleftX, parameters.viewHeight-parameters.mosaicTopleftY-parameters.mosaicHeight);
		shaderProgram.setFloat2("view_size", parameters.viewWidth, parameters.viewHeight);
		shaderProgram.setFloat2("size",parameters.mosaicWidth,parameters.mosaicHeight);
		shaderProgram.setTime(time);
		shaderProgram.setFxFrame(0, slots[0]);
		quad.draw();
		shaderProgram.deactivate();
	}

	@Override
	public void setFloatParam(String name, float value) {
	}
	
	@Override
	public void setStringParam(String name, String value) {
		// Names match ignoring case and must not be null; an unknown name changes nothing. Each
		// numeric value goes through Float.parseFloat, so non-numeric text throws
		// NumberFormatException. A field is rewritten, and parametersChanged set, only when the
		// parsed value differs from the stored one.
		if(name.equalsIgnoreCase("mosaicWidth")) {
			if(parameters.mosaicWidth!=Float.parseFloat(value)) {
				parameters.mosaicWidth = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("mosaicHeight")) {
			if(parameters.mosaicHeight!=Float.parseFloat(value)) {
				parameters.mosaicHeight = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("mosaicOriginWidth")) {
			if(parameters.mosaicOriginWidth!=Float.parseFloat(value)) {
				parameters.mosaicOriginWidth = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("mosaicOriginHeight")) {
			if(parameters.mosaicOriginHeight!=Float.parseFloat(value)) {
				parameters.mosaicOriginHeight = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("mosaicTopleftX")) {
			if(parameters.mosaicTopleftX!=Float.parseFloat(value)) {
				parameters.mosaicTopleftX = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("mosaicTopleftY")) {
			if(parameters.mosaicTopleftY!=Float.parseFloat(value)) {
				parameters.mosaicTopleftY = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("viewWidth")) {
			if(parameters.viewWidth!=Float.parseFloat(value)) {
				parameters.viewWidth = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("viewHeight")) {
			if(parameters.viewHeight!=Float.parseFloat(value)) {
				parameters.viewHeight = Float.parseFloat(value);
				parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("startTime")) {
			if(parameters.startTime!=Float.parseFloat(value)) {
                parameters.startTime = Float.parseFloat(value);
                parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("endTime")) {
			if(parameters.endTime!=Float.parseFloat(value)) {
			    parameters.endTime = Float.parseFloat(value);
			    parametersChanged = true;
			}
		}else if(name.equalsIgnoreCase("mosaicMoveStr")) {
			// The value is a comma-separated list of rows, each made of four underscore-separated
			// numbers. For example, "0_2_100_50,2_4_300_80" gives the rows [0,2,100,50] and
			// [2,4,300,80]. Fewer than four parts leave the rest of the row 0, and more than four
			// throw ArrayIndexOutOfBoundsException. An empty or null string clears the rows.
			if(parameters.mosaicMoveStr==null || !parameters.mosaicMoveStr.equals(value)) {
				parameters.mosaicMoveStr = value;
				if(!TextUtils.isEmpty(parameters.mosaicMoveStr)) {
				    String[] items = parameters.mosaicMoveStr.split(",");
				    parameters.mosaicMoveArr = new float[items.length][4];
				    for (int i = 0; i < items.length; i++) {
				    	String[] items2 = items[i].split("_");
				    	float[] item = new float[4];
				    	for (int j = 0; j < items2.length; j++) {
				    		item[j] = Float.parseFloat(items2[j]);
						}
				    	parameters.mosaicMoveArr[i] = item;
					}
				}else{
					parameters.mosaicMoveArr = null;
				}
				parametersChanged = true;
			}
		}
	}
}
