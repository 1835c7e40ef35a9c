/*
 * Static helpers that work on whole files and folders in one call: content is read into memory or
 * tested for a charset, and folder trees are deleted or packed into and out of zip archives. The
 * zip routines walk folders recursively and move data through one shared copy loop that never
 * closes its streams, so each caller closes its own.
 */
package app.map.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public abstract class FileUtils {

	private static final Charset[] CANDIDATE_CHARSETS = {
		StandardCharsets.UTF_8,
		Charset.forName("GBK"),
		Charset.forName("ISO-8859-1"),
		Charset.forName("UTF-16LE"),
		Charset.forName("UTF-16BE")
	};
    

	/**
	 * The first charset whose decode and re-encode give back identical bytes wins, so order
	 * matters: plain ASCII passes as UTF-8, and ISO-8859-1 maps every byte, so input failing UTF-8
	 * and GBK is read with it.
	 */
	public static BufferedReader openTextReader(byte[] data) {
		for (Charset charset : CANDIDATE_CHARSETS) {
			try {
				// 先试探性解码
				String decoded = new String(data, charset);
				// 验证是否完全可逆（避免乱码）
				byte[] reencoded = decoded.getBytes(charset);
				if (Arrays.equals(data, reencoded)) {
					// 找到正确编码，创建 BufferedReader
					ByteArrayInputStream input = new ByteArrayInputStream(data);
					return new BufferedReader(new InputStreamReader(input, charset));
				}
			} catch (Exception e) {
				// 当前编码不适用，继续尝试下一个
			}
		}
		return null; // 所有编码都不匹配
	}
	public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        
        byte[] tempBuffer = new byte[1024];
        int bytesRead;
        
        while ((bytesRead = fis.read(tempBuffer)) != -1) {
            buffer.write(tempBuffer, 0, bytesRead);
        }
        
        fis.close();
        return buffer.toByteArray();
    }


	/** "a.b.kml" gives "a.b"; a name without a dot is returned as is. */
	public static String removeExtension(String name) {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that only start with a dot, so ".kml" stays ".kml".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Deletes a file or a folder with everything in it; true when nothing is left. */
	public static boolean delete(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because a folder must be empty to delete; their results are
				// not checked, and any leftover child makes the final delete return false.
				delete(child.getAbsolutePath());
			}
		}
		return file.delete();
	}

	/** Packs the folder's content (not the folder itself) into zipPath. */
	public static void zip(String srcDir, String zipPath) throws IOException {
		File root = new File(srcDir);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			// The empty prefix makes entry names relative to srcDir, so srcDir/a/b.xls becomes
			// a/b.xls.
			addToZip(out, root, "");
		}
	}

	private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				// Folders get their own entry ending in "/", so empty ones survive the archive.
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addToZip(out, child, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				try (InputStream in = new FileInputStream(child)) {
					copy(in, out);
				}
				out.closeEntry();
			}
		}
	}

	/** Unpacks zipPath into destDir; entry names that are not UTF-8 are read as GBK. */
	public static void unzip(String zipPath, String destDir) throws IOException {
		ZipFile zipFile;
		try {
			// Walking every entry forces all names to decode as UTF-8; a name that fails throws
			// one of the caught exceptions and the archive is reopened as GBK.
			zipFile = new ZipFile(new File(zipPath), StandardCharsets.UTF_8);
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
				e.nextElement();
			}
		} catch (IllegalArgumentException | java.util.zip.ZipException badName) {
			zipFile = new ZipFile(new File(zipPath), Charset.forName("GBK"));
		}
		File dest = new File(destDir);
		String destPath = dest.getCanonicalPath() + File.separator;
		try (ZipFile zip = zipFile) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				File target = new File(dest, entry.getName());
				// Canonical paths resolve ".." and links, so an entry such as ../x landing outside
				// destDir stops the unzip with IOException.
				if (!target.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("Bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made because a file entry may come before its folder entry or
				// without one.
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					copy(in, out);
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
