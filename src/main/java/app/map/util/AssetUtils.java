/*
 * Reads files bundled as app assets, either copying one to a path on disk or returning its bytes;
 * errors are printed and swallowed, never thrown to the caller.
 */
package app.map.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public abstract class AssetUtils {
	public static void copyAssetToFile(Context context, String source, 
			String destinationPath, String destinationFileName) {
		String outPath = destinationPath + "/" + destinationFileName;
		File file = new File(destinationPath);
		// mkdir creates only the last folder level, so the parent of destinationPath must already
		// exist.
		if (!file.exists()) {
			file.mkdir();
		}

		try {
			File outFile = new File(outPath);
			// An existing target file is left as it is, so repeated calls copy the asset only
			// once.
			if (!outFile.exists()) {
				InputStream in = context.getResources().getAssets().open(source);
				FileOutputStream out = new FileOutputStream(outPath);
				
				byte[] buffer = new byte[7 * 1024];
				int read = 0;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}

				out.close();
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public static byte[] readAssetBytes(Context context, String source) {
		InputStream in = null;
		byte[] text = null;
		try {
			//open inputstream in.
			in = context.getResources().getAssets().open(source);

			//get bytecount from in.
			int lenght = in.available();
			text = new byte[lenght];
			in.read(text);
			// The decoded string feeds only the debug log; callers get the raw bytes, or null when
			// the asset cannot be opened.
			String s = EncodingUtils.getString(text, "encoding");
			in.close();
			Log.d("byte" + source, s);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return text;
	}
}
