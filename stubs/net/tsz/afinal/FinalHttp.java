// Stands in for the afinal library (net.tsz.afinal): multipart POST and file download over HttpURLConnection on a background thread, answers on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final int TIMEOUT = 30000;

	private final Handler main = new Handler(Looper.getMainLooper());

	/** An answer with an error status: errorNo is the status, strMsg the body. */
	private static class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status, String body) {
			super(body);
			this.status = status;
		}
	}

	private interface Job<T> {
		T run(Progress progress) throws IOException;
	}

	private interface Progress {
		void update(long count, long current);
	}

	/** Sends the fields and files of params as multipart/form-data; onSuccess gets the answer's body. */
	public void post(final String url, final AjaxParams params, AjaxCallBack<String> callBack) {
		start(callBack, new Job<String>() {
			@Override
			public String run(Progress progress) throws IOException {
				return postMultipart(url, params == null ? new AjaxParams() : params, progress);
			}
		});
	}

	/** Saves the body of a GET of url to target; onSuccess gets the file. */
	public void download(final String url, final String target, AjaxCallBack<File> callBack) {
		// Unlike the library's download, which gives back a handler to stop it and can resume a
		// partly saved file, this stub cannot be stopped and always writes the file from the
		// start.
		start(callBack, new Job<File>() {
			@Override
			public File run(Progress progress) throws IOException {
				return get(url, new File(target), progress);
			}
		});
	}

	private <T> void start(final AjaxCallBack<T> callBack, final Job<T> job) {
		if (callBack != null) {
			callBack.onStart();
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = job.run(new Progress() {
						long lastSent;

						@Override
						public void update(final long count, final long current) {
							long now = System.currentTimeMillis();
							// onLoading is reached at most every 100 ms, plus the final step; the
							// library instead spaces these calls by the callback's own rate and
							// lets the callback turn them off.
							if (callBack != null && (now - lastSent >= 100 || current == count)) {
								lastSent = now;
								main.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(count, current);
									}
								});
							}
						}
					});
					main.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onSuccess(result);
							}
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								int status = e instanceof HttpStatusException ? ((HttpStatusException) e).status : 0;
								callBack.onFailure(e, status, e.getMessage());
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Every post goes out as multipart/form-data, even when params hold no file; the library sends
	 * URL-encoded form fields when there is no file.
	 */
	private static String postMultipart(String url, AjaxParams params, Progress progress) throws IOException {
		String boundary = "----afinal" + Long.toHexString(System.nanoTime());
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.getTextParams().entrySet()) {
			head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		long total = head.size();
		byte[][] fileHeads = new byte[params.getFileParams().size()][];
		int i = 0;
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			fileHeads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			total += fileHeads[i++].length + e.getValue().length() + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		total += tail.length;

		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setFixedLengthStreamingMode(total);
		try {
			OutputStream out = connection.getOutputStream();
			head.writeTo(out);
			long sent = head.size();
			i = 0;
			for (File file : params.getFileParams().values()) {
				out.write(fileHeads[i]);
				sent += fileHeads[i++].length;
				InputStream in = new FileInputStream(file);
				try {
					sent = copy(in, out, total, sent, progress);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
				sent += 2;
			}
			out.write(tail);
			out.close();
			progress.update(total, total);
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static File get(String url, File target, Progress progress) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			if (connection.getResponseCode() >= 400) {
				readBody(connection);
			}
			File parent = target.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				long length = connection.getContentLengthLong();
				long done = copy(in, out, length, 0, progress);
				progress.update(length < 0 ? done : length, done);
			} finally {
				out.close();
				in.close();
			}
			return target;
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static long copy(InputStream in, OutputStream out, long count, long done, Progress progress)
			throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
			done += n;
			progress.update(count, done);
		}
		return done;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status >= 400) {
			throw new HttpStatusException(status, readAll(connection.getErrorStream()));
		}
		return readAll(connection.getInputStream());
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}
}
