/*
 * Static helpers for media handling. They include a serialization-based deep copy, and path
 * parsing that pulls out file names and extensions and classifies a path as audio, image or video
 * by its lowercased extension. The classifiers build on getExtension, which builds on
 * getExtensionIndex.
 */
package app.runtime;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public abstract class MediaUtils {

	//深度复制
	public static Object deepCopy(Object srcObject) {
		Object dstObject = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(
					byteArrayOutputStream);
			oos.writeObject(srcObject);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					byteArrayOutputStream.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(
					byteArrayInputStream);
			dstObject = ois.readObject();
			byteArrayOutputStream.close();
			oos.close();
			byteArrayInputStream.close();
			ois.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dstObject;
	}

	/**
	 * 获取文件的扩展名索引
	 */
	public static int getExtensionIndex(String dataString) {
		int ret = -1;
		if (TextUtils.isEmpty(dataString)) {
			return ret;
		}
		int nPointIndex = dataString.lastIndexOf('.');
		int nSeparatorIndex = dataString.lastIndexOf('/');
		if (nPointIndex > nSeparatorIndex)
			ret = nPointIndex;
		if (ret < 0 || ret >= dataString.length())
			return -1;
		return ret;
	}


	/**
	 * 获取扩展名
	 */
	public static String getExtensionWithDot(String filePath) {

		int extIndex = getExtensionIndex(filePath);
		if (extIndex < 0)
			return "";
		// Keeps the dot and the original case, so "x/clip.MP4" yields ".MP4".
		return filePath.substring(extIndex);
	}

	/**
	 * 获取扩展名名称
	 */
	public static String getExtension(String filePath) {
		int extIndex = getExtensionIndex(filePath);
		// Returns the text after the dot; a trailing dot, as in "clip.", yields an empty string.
		return extIndex >= 0 ? (filePath.substring(extIndex + 1)) : ("");
	}


	/**
	 * 获取文件名（带后缀）
	 */
	public static String getFileName(String filePath) {
		String fileName = "";
		if (!TextUtils.isEmpty(filePath)) {
			int nIndex = filePath.lastIndexOf('/');
			// With no slash the whole string is the name; a trailing slash yields an empty name.
			if (nIndex <= -1 || nIndex >= filePath.length())
				nIndex = -1;
			fileName = filePath.substring(nIndex + 1);
		}
		return fileName;
	}


	/**
	 * 是否为内容地址
	 */
	public static boolean isContentUri(String dataSource) {
		return !TextUtils.isEmpty(dataSource)
				&& dataSource.startsWith("content://");
	}


	/**
	 * 判断是否是音频文件
	 */
	public static boolean isAudioFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		// Only the extension is checked and the file is never read. 3gp is matched here and in
		// isVideoFile, so a .3gp path counts as both audio and video.
		String ext = getExtension(filePath.toLowerCase());
		return ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("aac")
				|| ext.equalsIgnoreCase("3ga") || ext.equalsIgnoreCase("m4a")
				|| ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("wav")
				|| ext.equalsIgnoreCase("ape") || ext.equalsIgnoreCase("flac")
				|| ext.equalsIgnoreCase("ogg") || ext.equalsIgnoreCase("vqf")
				|| ext.equalsIgnoreCase("mod") || ext.equalsIgnoreCase("aiff")
				|| ext.equalsIgnoreCase("au") || ext.equalsIgnoreCase("wma")

				|| ext.equalsIgnoreCase("ac3") || ext.equalsIgnoreCase("amr");
	}

	/**
	 * 判断是否是图片文件
	 */
	public static boolean isImageFile(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return false;
		// A path such as "photo.JPG" matches after lowercasing; a name with no dot after its last
		// slash never matches.
		String ext = getExtension(filePath.toLowerCase());
		return (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
				|| ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp")
				|| ext.equalsIgnoreCase("heif") || ext.equalsIgnoreCase("heic")
				|| ext.equalsIgnoreCase("gif"));
	}


	/**
	 * 判断是否是视频文件
	 */
	public static boolean isVideoFile(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return false;
		String ext = getExtension(filePath.toLowerCase());
		return ext.equalsIgnoreCase("3gp")
				|| ext.equalsIgnoreCase("mp4")
				|| ext.equalsIgnoreCase("avi")
				|| ext.equalsIgnoreCase("mov")
				|| ext.equalsIgnoreCase("flv")
				|| ext.equalsIgnoreCase("rmvb")
				|| ext.equalsIgnoreCase("mkv")
				|| ext.equalsIgnoreCase("rm");
	}
}
