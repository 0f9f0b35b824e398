/*
 * Wraps one GLES 2.0 shader program whose vertex and fragment sources each get a shared header of
 * attributes and uniforms prepended. Both constructors enqueue the object as a Task, and the
 * program is compiled and linked only when run() executes with a current GL context. isDone
 * reports success once programId is positive. After that, activate() binds the program and uploads
 * the projection matrix, target_fix and viewport size, and the named setters look up a uniform and
 * upload a value, returning quietly while the program is unlinked.
 */
package render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import util.DebugLog;
import enjoy.log.Logger;

public class ShaderProgram implements Task {
	/**
	 * Every vertex shader starts with these declarations: attributes hlv_position and
	 * hlv_texcoord, whose locations bindAttributeLocations fixes at 1 and 2, plus the uniforms
	 * shared with the fragment header.
	 */
	static String vertexHeader =
			"#version 100\n" +
					"precision mediump float;\n" +
					"attribute vec3 hlv_position;\n" +
					"attribute vec2 hlv_texcoord;\n" +
					"uniform mat4 projectionMat;\n" +
					"uniform float time;\n" +
					"uniform float duration;\n" +
					"uniform vec2 target_fix;\n" +
					"uniform vec2 hl_target_size;" +
					"varying vec2 hlf_texcoord;\n";

	/**
	 * Custom fragment code passed to the constructor is appended after this text, so it can read
	 * hlf_texcoord, hl_images, time, duration, hl_target_size and target_fix without declaring
	 * them.
	 */
	static String fragmentHeader =
			"#version 100\n" +
					"precision mediump float;\n" +
					"varying vec2 hlf_texcoord;\n" +
					"uniform sampler2D hl_images[4];\n" +
					"uniform float time;\n" +
					"uniform float duration;\n" +
					"uniform vec2 hl_target_size;" +
					"uniform vec2 target_fix;\n";

	static String TAG = "HLShader";
	int vertexShaderId = -1;
	int fragmentShaderId = -1;
	/**
	 * Holds -1 while not linked: at first, after a failed link, after release, or after a source
	 * setter. run() and isDone treat only positive values as built, while the setters only skip
	 * negative ones.
	 */
	int programId = -1;
	/**
	 * Here index is both the array position and the texture unit offset from GL_TEXTURE0 in
	 * setFrame and setFxFrame, so it must stay within this array's bounds.
	 */
	String frameTextureNames[] = {"hl_images[0]", "hl_images[1]", "hl_images[2]", "hl_images[3]",
			"hl_images[4]", "hl_images[5]", "hl_images[6]",
			"hl_images[7]", "hl_images[8]", "hl_images[9]"};
	
	/**
	 * The default vertex shader passes the position through, scales z by 0.001 and scales
	 * texcoords by target_fix. When rotate is exactly 90 it maps (u,v) to (1-v,u), so uvx 0.2 and
	 * uvy 0.7 give (0.3, 0.2).
	 */
	String vertexSource = vertexHeader +
			"uniform float rotate;\n" +
			"void main(){\n" +
			"vec4 pos=vec4(hlv_position.xyz,1);\n" +
			"pos.z*=0.001;\n" +
			"float uvx=hlv_texcoord.x*target_fix.x;\n" +
			"float uvy=hlv_texcoord.y*target_fix.y;\n" +
			"gl_Position=pos;\n" +
			"if(rotate==90.0){\n" +
			"hlf_texcoord=vec2(1.0-uvy,uvx);\n" +
			"}\n" +
			"else{\n" +
			"hlf_texcoord=vec2(uvx,uvy);\n" +
			"}\n" +
			"}\n";

	String fragmentSource = fragmentHeader + "void main(){\n" +
			"vec2 uv=hlf_texcoord;\n" +
			"gl_FragColor=texture2D(hl_images[0],uv);\n" +
			"}\n";

	/**
	 * Only clears the id, with no GL work; the new source is compiled the next time run()
	 * executes, since run() rebuilds whenever programId is not positive.
	 */
	public void setFragmentSource(String fragmentSource) {
		this.fragmentSource = fragmentSource;
		programId=-1;
	}

	public void setVertexSource(String vertexSource) {
		this.vertexSource = vertexSource;
		programId=-1;
	}

	/**
	 * On a compile failure the info log is written but the id is still returned, so run() attaches
	 * the shader and the link fails instead, which resets programId to -1.
	 */
	private int compileShader(int type,String source)
	{
		int shaderId=GLES20.glCreateShader(type);
	    GLES20.glShaderSource(shaderId, source);
		GLES20.glCompileShader(shaderId);
		
		// A 4-byte direct buffer receives the one int status; zero means the compile failed.
		IntBuffer statusBuffer=ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, statusBuffer);
		int status=statusBuffer.get(0);
		
		if(status==0)
		{
			String log=GLES20.glGetShaderInfoLog(shaderId);
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG,log);
		}
	
		return shaderId;
	}

	/**
	 * Uses both built-in default sources. No shader is compiled here; the program exists only
	 * after the queued run() has executed.
	 */
	public ShaderProgram() {
		TaskQueue.enqueue(this);
	}

	/**
	 * Empty sources keep the built-in default shaders. The comparison is by value, so any empty
	 * string matches.
	 */
	public ShaderProgram(String vertexSrc, String fragmentSrc) {
		
		if(!"".equals(vertexSrc))
		vertexSource = vertexHeader + vertexSrc;

		if(!"".equals(fragmentSrc))
		fragmentSource = fragmentHeader + fragmentSrc;

		TaskQueue.enqueue(this);
	}

	/**
	 * Bindings take effect only at link time, so this must run before glLinkProgram.
	 */
	private void bindAttributeLocations()
	{
		GLES20.glBindAttribLocation(programId, 1, "hlv_position");
		GLES20.glBindAttribLocation(programId, 2, "hlv_texcoord");
	}

	@Override
	public void run() {
		// A linked program is kept; otherwise a fresh program object is created on every call.
		if(programId>0)
	    return;
		
		programId=GLES20.glCreateProgram();
		bindAttributeLocations();
		
		vertexShaderId=compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		fragmentShaderId=compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		
		GLES20.glAttachShader(programId, vertexShaderId);
		GLES20.glAttachShader(programId, fragmentShaderId);
		
		GLES20.glLinkProgram(programId);
		
		IntBuffer statusBuffer=ByteBuffer.allocateDirect(4).asIntBuffer();
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, statusBuffer);
		int status=statusBuffer.get(0);
		
		status=statusBuffer.get(0);
		// A failed link logs the program info log and resets the id, so isDone stays false.
		if(status==0)
		{
			String log=GLES20.glGetProgramInfoLog(programId);
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),TAG,log);
			programId=-1;
		}
	}

	@Override
	public boolean isDone() {
		return programId > 0;
	}

	/**
	 * Viewport entries 2 and 3 are the current width and height, and they go into hl_target_size.
	 * If the shader does not use that uniform, the method returns without a debug log.
	 */
	public void activate(){
		if(programId<0) return;
		GLES20.glUseProgram(programId);
		updateMatrix();

		IntBuffer buffer=IntBuffer.allocate(16);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, buffer);
		setFloat2("target_fix", GlUtil.targetFixX, GlUtil.targetFixY);

		int w=buffer.get(2);
		int h=buffer.get(3);
		
		int targetSz = GLES20.glGetUniformLocation(programId, "hl_target_size");
		if(targetSz<0) return;
		GLES20.glUniform2f(targetSz,w,h);
	}

	public void deactivate(){
		GLES20.glUseProgram(0);
	}
	
	/**
	 * Unlike isDone, this also counts an id of 0 as created.
	 */
	public boolean isCreated(){
		return programId >= 0;
	}
	
	public void release() {
		if(programId > 0){
			GLES20.glDeleteProgram(programId);
			programId = -1;
		}
	}

	public void useProgram() {
		if(programId<0) return;
	    GLES20.glUseProgram(programId);
    }

	/**
	 * Each setter looks the location up by name on every call. glUniform writes to the program
	 * currently in use, so call these after activate() or useProgram().
	 */
	public void setDuration(float duration) {
		if (programId < 0)
			return;
		int loc = GLES20.glGetUniformLocation(programId, "duration");
		if (loc < 0) {
			DebugLog.log("SetDuration");
			return;
		}
		GLES20.glUniform1f(loc, duration);
	}

	public void setFloat(String name, float value) {
		if (programId < 0)
			return;
		int loc = GLES20.glGetUniformLocation(programId, name);
		if (loc < 0) {
			DebugLog.log("SetFloat: " + name);
			return;
		}
		GLES20.glUniform1f(loc, value);
	}

	public void setFloat2(String name, float x, float y) {
		if (programId < 0)
			return;
		int loc = GLES20.glGetUniformLocation(programId, name);
		if (loc < 0) {
			DebugLog.log("SetFloat2: " + name);
			return;
		}
		GLES20.glUniform2f(loc, x, y);
	}

	/**
	 * val must hold at least two elements; only the first two are sent.
	 */
	public void setFloat2Array(String name, float[] val) {
		setFloat2(name, val[0], val[1]);
	}

	/**
	 * Ids that are not texture names are skipped. Otherwise the texture is bound to unit index and
	 * the sampler is pointed at that unit.
	 */
	public void setFrame(int index,int id) {
		if (!GLES20.glIsTexture(id))
			return;
		if (programId < 0)
			return;

		int loc = GLES20.glGetUniformLocation(programId, frameTextureNames[index]);
		if (loc < 0) {
			DebugLog.log("SetFrame");
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		GLES20.glUniform1i(loc, index);

	}

	public void setFxFrame(int index, TextureRenderer texture) {
		if (texture == null)
			return;
		if (programId < 0)
			return;

		int loc = GLES20.glGetUniformLocation(programId, frameTextureNames[index]);
		if (loc < 0) {
			DebugLog.log("SetFxFrame");
			return;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
		GLES20.glUniform1i(loc, index);

	}

	/**
	 * Binds to unit 0 without touching the program. external selects the GL_TEXTURE_EXTERNAL_OES
	 * target instead of GL_TEXTURE_2D.
	 */
	public void bindTexture(TextureRenderer src, boolean external) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		if (external)
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, src.getTextureId());
		else
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, src.getTextureId());
	}

	public void setInt(String name, int value) {
		if (programId < 0)
			return;
		int loc = GLES20.glGetUniformLocation(programId, name);
		if (loc < 0) {
			DebugLog.log("SetInt: " + name);
			return;
		}
		GLES20.glUniform1i(loc, value);
	}

	public void setMat4(String name, float[] mat4) {
		if (programId < 0) return;
		int loc = GLES20.glGetUniformLocation(programId, name);
		if (loc < 0) {
			DebugLog.log("SetMat4: " + name);
			return;
		}
		GLES20.glUniformMatrix4fv(loc, 1, false, mat4, 0);
	}

	public void setObjectId(int objectId) {
		if (programId < 0)
			return;
		int loc = GLES20.glGetUniformLocation(programId, "object_id");
		if (loc < 0) {
			DebugLog.log("SetObjectID");
			return;
		}
		GLES20.glUniform1i(loc, objectId);
	}

	public void setTime(float tm) {
		if (programId < 0)
			return;
		int loc = GLES20.glGetUniformLocation(programId, "time");
		if (loc < 0) {
			DebugLog.log("SetTime");
			return;
		}
		GLES20.glUniform1f(loc, tm);
	}

	/**
	 * The uploaded matrix ends up as the identity, because mat[10] is last set to 1.0 and the
	 * zero-filled array supplies every off-diagonal entry.
	 */
	public void updateMatrix(){
		if(programId<0) return;
		int loc = GLES20.glGetUniformLocation(programId, "projectionMat");
		if(loc<0){
			DebugLog.log("UpdateMatrix");
			return;
		}
		float mat[]=new float[16];
		float f=0.001f;
		mat[0]=1.0f; mat[5]=1.0f;
		mat[10]=-f; mat[11]=0.0f;
		mat[10]=1.0f; mat[15]=1;

		GLES20.glUniformMatrix4fv(loc, 1, false, mat, 0);
	}
}
