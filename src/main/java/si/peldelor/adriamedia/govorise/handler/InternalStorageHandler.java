/*
 * Reads and writes files in the app's private storage and copies bundled assets into it, all
 * through the Context given to the constructor. Failures are mostly swallowed: readers return an
 * empty string or null, and writers return with no signal.
 */
package si.peldelor.adriamedia.govorise.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InternalStorageHandler {
	private final static String TAG = "InternalStorageHandler";
	Context context;

	public InternalStorageHandler() {
	}

	public InternalStorageHandler(Context context) {
		this.context = context;
	}

	/**
	 * Creates or overwrites the target file with the string's bytes in the platform default
	 * charset.
	 */
	public void write(String target, String content) {
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(target, Context.MODE_PRIVATE);

			fos.write(content.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	public void copy(String source, String target) {
		try {
			InputStream in = context.getAssets().open(source);
			// The read buffer and the output buffer are both sized from available() when the asset
			// is opened.
			int size = in.available();
			byte[] buffer = new byte[size];
			FileOutputStream fos = context.openFileOutput(target, Context.MODE_PRIVATE);
			BufferedOutputStream bufferOut = new BufferedOutputStream(fos, buffer.length);
			while ((size = in.read(buffer, 0, buffer.length)) != -1) {
				bufferOut.write(buffer, 0, size);
			}
			bufferOut.flush();
			bufferOut.close();
			fos.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it, and the stream is
	 * closed either way.
	 */
	public Bitmap getImage(String source) {
		InputStream is = null;
		Bitmap logo = null;
		try {
			is = context.openFileInput(source);
			logo = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}

		}
		return logo;
	}

	/**
	 * An empty string means the file does not exist, but ReadFile can still return null on a read
	 * error.
	 */
	public String getContent(String source) {
		String html = "";
		try {
			InputStream in = context.openFileInput(source);
			html = ReadFile(in);
		} catch (FileNotFoundException e) {
		}

		return html;
	}

	public String ReadFile(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String string = null;
		try {
			// Reads the stream with a single read call into an array sized by available().
			int size = in.available();
			byte[] data = new byte[size];

			size = in.read(data);
			bos.write(data);
			bos.flush();
			string = bos.toString();
			bos.close();
			in.close();
		} catch (IOException e) {
		}

		return string;
	}

}
