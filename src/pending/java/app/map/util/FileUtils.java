package app.map.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class FileUtils {

	/**
	 * Order decides the result, because the first charset that round-trips wins. ISO-8859-1 maps
	 * every byte to a character, so it accepts anything UTF-8 and GBK reject.
	 */
	private static final Charset[] CANDIDATE_CHARSETS = {
		StandardCharsets.UTF_8,
		Charset.forName("GBK"),
		Charset.forName("ISO-8859-1"),
		Charset.forName("UTF-16LE"),
		Charset.forName("UTF-16BE")
	};
    

	/**
	 * Returns a reader in the first charset whose decode then re-encode gives back identical
	 * bytes. An empty array round-trips in UTF-8 and gets a UTF-8 reader.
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
	/**
	 * Loads the whole file into memory in 1 KB chunks. A missing file throws
	 * FileNotFoundException.
	 */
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

}
