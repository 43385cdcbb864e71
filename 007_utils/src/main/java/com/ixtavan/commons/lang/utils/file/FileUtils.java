/*
 * Static helpers for creating and deleting paths, reading a file or stream fully into a string or
 * bytes, writing a string or bytes to a file, and splitting a path into folder and extension.
 * Every read overload funnels into read(InputStream, String) and every write overload into
 * write(String, byte[], boolean), which uses getFilePath to find and create the parent folder
 * first.
 */
package com.ixtavan.commons.lang.utils.file;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	public static boolean mkdir(String filePath) throws Exception {
		File file = new File(filePath);
		// False when the folder is not there afterwards, as when its parent is missing.
		return file.mkdir() || file.isDirectory();
	}

	public static boolean delete(String filePath) throws Exception {
		File file = new File(filePath);
		// Returns false rather than throwing when nothing is at the path or the folder is not
		// empty.
		return file.delete();
	}

	public static String read(String file) throws Exception {
		// Decodes with the charset named by the file.encoding system property.
		return read(file, System.getProperty("file.encoding"));
	}

	public static String read(String file, String encoding) throws Exception {
		// The opened file stream is closed by the stream overload, since closing the buffered
		// wrapper closes it too.
		return read(new FileInputStream(file), encoding);
	}

	public static String read(InputStream in) throws Exception {
		return read(in, System.getProperty("file.encoding"));
	}

	/**
	 * Buffers the whole content in memory before decoding, and closes the caller's stream on
	 * return or failure; an unknown encoding name throws UnsupportedEncodingException.
	 */
	public static String read(InputStream in, String encoding) throws Exception {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			bis = new BufferedInputStream(in);
			baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int len; (len = bis.read(b)) >= 0;) {
				baos.write(b, 0, len);
			}
			return new String(baos.toByteArray(), encoding);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	public static byte[] readBytes(InputStream in) throws Exception {
		ByteArrayOutputStream baos = null;
		byte[] b = new byte[1024];
		int len = 0;
		try {
			baos = new ByteArrayOutputStream();
			// Unlike read, this leaves the caller's stream open.
			while ((len = in.read(b)) > 0) {
				baos.write(b, 0, len);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}

	public static boolean write(String filePath, String content, boolean append) throws Exception {
		// getBytes encodes with the platform default charset; there is no encoding parameter.
		return write(filePath, content.getBytes(), append);
	}

	public static boolean write(String filePath, String content) throws Exception {
		return write(filePath, content.getBytes(), false);
	}

	public static boolean write(String filePath, byte[] bytes) throws Exception {
		return write(filePath, bytes, false);
	}

	public static boolean write(String filePath, byte[] bytes, boolean append) throws Exception {
		FileOutputStream fos = null;
		try {
			String path = getFilePath(filePath);
			// A path with no separator after its first character yields "", so "data.txt" or
			// "/data.txt" throws here instead of writing.
			if (path.equals("")) {
				throw new IllegalArgumentException(new StringBuilder("invalid file path: ").append(filePath).toString());
			}
			
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				// The result of mkdirs is not checked; if the folders cannot be made, the
				// FileOutputStream constructor fails with FileNotFoundException.
				pathFile.mkdirs();
			}
			
			fos = new FileOutputStream(filePath, append);
			fos.write(bytes);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		// Failures surface as exceptions, so the result is never false.
		return true;
	}

	public static String getLowercaseExt(String file) {
		// Lowercases with the default locale.
		return getExt(file).toLowerCase();
	}

	public static String getExt(String file) {
		String ext = "";
		// "a.tar.gz" gives "gz"; a leading-dot name like ".bashrc" or a name without a dot gives
		// "", also when only a folder in the path has a dot.
		int idx = file.lastIndexOf(".");
		if (idx > file.lastIndexOf(File.separator) + 1) {
			ext = file.substring(idx + 1).trim();
		}
		return ext;
	}

	/**
	 * 获取文件路径
	 * @param filePath 文件全路径
	 */
	public static String getFilePath(String filePath) {
		String path = "";
		int idx = filePath.lastIndexOf(File.separator);
		// With a separator of "/", "a/b/c.txt" gives "a/b", while "/c.txt" (idx 0) gives "" rather
		// than the root.
		if (idx > 0) {
			path = filePath.substring(0, idx).trim();
		}

		return path;
	}
	
	/**
	 * 判断文件是否存在
	 */
	public static boolean exists(String filePath) {
		File file = new File(filePath);
		// True for folders as well as files.
		return file.exists();
	}
}
