/*
 * Extracts a zip archive into a directory. unzip walks every entry and rejects any name whose
 * canonical path falls outside the output directory. For each file entry it creates the parent
 * directories through prepareTargetFile and copies the bytes in 1024-byte chunks. The first entry
 * that fails closes the archive and aborts with an IOException, and files already written stay on
 * disk.
 */
package app.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipUtil {
	/*
	 * Gets the file ready for output.
	 */
	private static File prepareTargetFile(String targetDir, String name) {
		// Entry names use "/" separators; for example "a/b/c.txt" under "/out" creates /out/a/b
		// and returns /out/a/b/c.txt, while a name with no "/" lands directly in the target
		// directory, which is created if missing.
		String[] str = name.split("/");
		File dir = new File(targetDir);
		// is subfolder?
		if (str.length > 1) {
			for (int i = 0; i < str.length - 1; i++) {
				dir = new File(dir, str[i]);
			}
		}
		if (dir.exists() == false) {
			dir.mkdirs();
		}
		File targetFile = new File(dir, str[str.length - 1]);
		return targetFile;
	}

	/*
	 * Checks that the file lies within the given directory.
	 */
	private static boolean isWithinDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		// The trailing separator keeps a sibling path such as /data/outside from passing as inside
		// /data/out.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * unzip file.
	 * 
	 * @param zipFileName
	 * @param outputDirectory
	 * @param isOverWriteExistDir
	 * @throws IOException
	 */
	public static void unzip(String zipFileName, String outputDirectory, boolean isOverWriteExistDir) throws IOException {
		ZipFile zipFile = new ZipFile(zipFileName);
		Enumeration<?> enumeration = zipFile.entries();
		byte[] bufferByes = new byte[1024];
		int bufferSize;
		while (enumeration.hasMoreElements()) {
			try{
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				if (entry.isDirectory()) {
					File file = new File(outputDirectory + File.separator + entry.getName());
					if (!isWithinDir(outputDirectory, file)) {
						throw new IOException("Entry is outside of the target dir: " + entry.getName());
					}
					// A directory entry only removes a plain file standing in its place; the
					// directory itself is created when a file inside it is extracted.
					if ((file.exists()) && !(file.isDirectory())) {
						file.delete();
					}
				} else {
					if (!isWithinDir(outputDirectory, new File(outputDirectory, entry.getName()))) {
						throw new IOException("Entry is outside of the target dir: " + entry.getName());
					}
					//Gets the file ready for output.
					File targetFile = prepareTargetFile(outputDirectory, entry.getName());
					// When the flag is false, an existing file is truncated and rewritten by
					// FileOutputStream.
					if (isOverWriteExistDir && targetFile.exists()) {
						try {
							FileHelper.deleteFile(targetFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					InputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
					while ((bufferSize = inputStream.read(bufferByes, 0, 1024)) != -1) {
						outputStream.write(bufferByes, 0, bufferSize);
					}
					inputStream.close();
					outputStream.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
				zipFile.close();
				if (e instanceof IOException) {
					throw (IOException) e;
				}
				// Other exceptions are wrapped, so callers only have to handle IOException.
				throw new IOException(e);
			}
		}
		zipFile.close();
	}
}
