/*
 * Fetches URLs with plain GET requests, with caching off on each HttpURLConnection. The response
 * becomes a string, a string also saved to a private app file, or files unpacked from a zip into
 * private storage. Every network and I/O failure is caught and ignored, so callers learn of
 * failure only through an empty string or missing files. toString is the shared reader for the
 * response text.
 */
package si.peldelor.adriamedia.govorise.handler;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApiHandler {

	private final static String TAG = "ApiHandler";
	private static final String ENCODING = "UTF-8";

	/**
	 * Downloads a zip archive and unpacks it through unzip; nothing is returned, and any error,
	 * including a 404 that HttpURLConnection raises as FileNotFoundException, is dropped without a
	 * signal.
	 */
	public void httpRequestZip(String path, Context context) {
		try {
			URL url = new URL(path);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setUseCaches(false);
			uc.setRequestMethod("GET");
			uc.setRequestProperty("Connection", "Keep-Alive");
			uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Receive the response from the server
			try {
				InputStream is = uc.getInputStream();
				unzip(is, context);
			} catch (FileNotFoundException e) {

			}

		} catch (Exception e) {
		}
	}

	public void unzip(InputStream isZip, Context context) {
		try {
			ZipInputStream zin = new ZipInputStream(isZip);

			byte[] buffer = new byte[2048];
			for (;;) {
				ZipEntry ze = zin.getNextEntry();
				if (ze == null) {
					zin.close();
					break;
				}
				// Only top-level entries are written: an entry whose name contains a slash, such
				// as a file inside a folder, is skipped, and an existing file with the same name
				// is overwritten.
				if (!ze.getName().contains("/")) {

					FileOutputStream fos = context.openFileOutput(ze.getName(), Context.MODE_PRIVATE);
					BufferedOutputStream bufferOut = new BufferedOutputStream(fos, buffer.length);
					int size;
					// Reading a ZipInputStream stops at the end of the current entry, so this loop
					// copies exactly one entry in 2048-byte chunks.
					while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
						bufferOut.write(buffer, 0, size);
					}
					bufferOut.flush();
					bufferOut.close();
					fos.close();
				}
				zin.closeEntry();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the whole response body, or an empty string when the request fails or the body is
	 * empty.
	 */
	public String httpRequest(String path) {

		String response = "";

		try {

			// Get a URLConnection object for a URL connection.
			// Connect to the server and get an InputStream.
			URL url = new URL(path);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setUseCaches(false);
			uc.setRequestMethod("GET");
			uc.setRequestProperty("Connection", "Keep-Alive");
			uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Receive the response from the server
			InputStream is = null;
			try {
				is = uc.getInputStream();
				response = this.toString(is);
				uc.getInputStream().close();
			} catch (UnknownHostException e) {
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

		} catch (Exception e) {
		}

		return response;
	}

	public String httpRequest(String path, String filename, Context context) {

		String response = "";
		FileOutputStream fos;
		try {
			// The file is opened and emptied before the request is made, and the finally block
			// deletes it when the response is empty, so a failed request leaves no file behind.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {

				// Get a URLConnection object for a URL connection.
				// Connect to the server and get an InputStream.
				URL url = new URL(path);
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();
				uc.setDoInput(true);
				uc.setUseCaches(false);
				uc.setRequestMethod("GET");
				uc.setRequestProperty("Connection", "Keep-Alive");
				uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Receive the response from the server
				InputStream is = null;
				try {
					is = uc.getInputStream();
					response = this.toString(is);
					fos.write(response.getBytes());
					uc.getInputStream().close();
				} catch (UnknownHostException e) {
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}

			} catch (Exception e) {
			} finally {
				fos.close();
				if (response.equals("")) {
					context.deleteFile(filename);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return response;
	}

	public String toString(InputStream inputStream) throws Exception {
		StringBuilder outputBuilder = new StringBuilder();
		if (inputStream != null) {
			String string;
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING), 2048);
			// readLine strips line endings and one newline is added after every line, so a body of
			// "a\r\nb" gives "a\nb\n", while a null or empty stream gives an empty string.
			while (null != (string = reader.readLine())) {
				outputBuilder.append(string).append('\n');
			}
		}
		return outputBuilder.toString();
	}

}
