/*
 * Configures a WaterM instance at construction and draws nothing when rendered. The constructor
 * passes it codeTable first, then colorTable after swapping the first and third value of each
 * three-entry colour in place. It logs the table before and after the swap, and finally sets
 * "BlockNumber" to blockNumber.
 */
package filters;

import com.hlstudio.waterm.WaterM;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import enjoy.log.Logger;
import render.Effect;

public class WaterMarkProtector extends Effect {
	private final String logTag = "ProtectWaterMark";
	
    private final int groupSize = 4;
	private final boolean enabled = false;
	
	private final int blockNumber = 14;
	private WaterM waterMark = null;	
    private String codeTable = "0123456789ABCDE";
    private int[] colorTable = {
    		226, 120, 127,
    		239,  84, 100,
    		255, 178, 140,
    		255, 131, 227,
    		111, 168, 226,
    		184, 241, 237,
    		171, 237, 194,
    		243, 214,  78,
    		253, 125,  54,
    		193, 126,  97,
    		170,  91, 113,
    		146, 136, 207
    		};
    private String[] colorHexTable = {
    		"E2787F",
    		"EF5464",
    		"FFB28C",
    		"FF83E3",
    		"6FA8E2",
    		"B8F1ED",
    		"ABEDC2",
    		"F3D64E",
    		"FD7D36",
    		"C17E61",
    		"AA5B71",
    		"9288CF",
    		};
    
	public WaterMarkProtector(){
		waterMark = new WaterM();
    	waterMark.setCodeTable(codeTable);
    	
    	// swap red and blue of every color in colorTable
    	Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), 
    			logTag, "colors before:" + colorsToString(colorTable));
    	swapRedBlue(colorTable);
    	Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), 
				logTag, "colors after:" + colorsToString(colorTable));
    	waterMark.setColorTable(colorTable);
    	
    	
    	waterMark.setPropertyInt("BlockNumber", blockNumber);// number of watermark blocks
	}
	
	/**
	 * Needs a length that is a multiple of 3, since it reads colors[i + 2] at every index
	 * divisible by 3. For example, 226, 120, 127 becomes 127, 120, 226. The array is changed in
	 * place, so colorTable holds the swapped order afterwards.
	 */
	private void swapRedBlue(int[] colors) {
		// each color takes three entries; exchange the first and the third
		for(int i = 0; i < colors.length; ++i){
			if(i % 3 == 0){
				int r = colors[i];
				int b = colors[i + 2];
				colors[i] = b;
				colors[i + 2] = r;
			}
		}
	}
	
	/**
	 * Joins the values with commas and no trailing separator; for example, {1, 2, 3} gives
	 * "1,2,3".
	 */
	private String colorsToString(int[] colors){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < colors.length; ++i){
			sb.append(colors[i]);
			if(i < colors.length - 1){
				sb.append(",");
			}
		}
		return sb.toString();
	}

	@Override
	protected void render(float time){
	}

	@Override
	public void setFloatParam(String property, float arg) {

	}

	@Override
	public void setStringParam(String property, String arg) {

	}
}
