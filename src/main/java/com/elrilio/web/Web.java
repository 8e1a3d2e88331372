/*
 * Fetches HTTP resources and hands them back as raw streams, bitmaps, strings, XML documents or
 * saved files, with an optional gzip-compressed cache file per request; it also posts form fields
 * and uploads a file as multipart data. Each request helper packs its inputs into a DownloadArgs
 * and runs a Downloader subclass whose onRead converts the stream into the wanted type.
 * Downloader.onRun chooses between a fresh cache file, the network, and a stale cache fallback,
 * then returns a new DownloadArgs carrying the result, last error and cache flags. Callback
 * variants forward that outcome to a RequestCallback. The static LOG_ENABLED flag controls output
 * from the nested Log class.
 */
package com.elrilio.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elrilio.Base64;
import com.elrilio.Converter;
import com.elrilio.RunTask;
import com.elrilio.StringHelper;
import com.elrilio.events.CallbackEventArgs;
import com.elrilio.events.CallbackEventHandler;
import com.elrilio.io.BOMInputStream;
import com.elrilio.io.File;
import com.elrilio.xml.XmlDocument;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Web {
	public static final String LOG_TAG = "com.example.web";
	/**
	 * Global switch read by every method of the nested Log class; while false, nothing is logged.
	 */
	public static boolean LOG_ENABLED = false;

	public final static String METHOD_GET = "GET";
	public final static String METHOD_POST = "POST";
	public static final int DEFAULT_CACHE_SIZE = 20;
	public static int CACHE_SIZE = DEFAULT_CACHE_SIZE;

	/**
	 * Durations are in milliseconds. 0 turns caching off in useCache, so no cache file is read or
	 * written.
	 */
	public static final long CACHE_DURATION_NEVER = 0;
	/**
	 * A value of 1 makes a cache file count as fresh only within 1 ms of being written, so the
	 * network is nearly always used, while the file is still written and can serve as a tryCache
	 * fallback.
	 */
	public static final long CACHE_DURATION_TRY = 1;
	/**
	 * With -1, any existing readable cache file counts as fresh, whatever its age.
	 */
	public static final long CACHE_DURATION_UNLIMITED = -1;

	/**
	 * Each callback variant reports through one of these methods; isFromCache is true when the
	 * result came from the cache file rather than the network.
	 */
	public interface RequestCallback<A> {
		public void onCompleted(Object sender, A result, boolean isFromCache);

		public void onError(Object sender, Exception exception);

		public void onCanceled(Object sender);
	}


	public static void requestStream(final String url, final String method, final File cacheFile, final long cacheDuration, final boolean tryCache, final RequestCallback<InputStream> callback) {
		// onRead returns the stream unchanged, so Downloader.onRun skips disconnect and the
		// consumer must read and close it.
		Downloader down = new Downloader(new DownloadArgs(url, method, cacheFile, cacheDuration, tryCache)) {
			protected Object onRead(InputStream in) {
				return in;
			}
		};
		down.execute(new CallbackEventHandler<DownloadArgs>() {

			@Override
			public void onCompleted(Object sender, DownloadArgs e) {
				if (callback != null) {
					// Unlike the other callback variants, a null result here goes to onError with
					// the error Downloader recorded.
					if (e.getResult() != null) {
						callback.onCompleted(sender, (InputStream) e.getResult(), e.isFromCache());
					} else {
						callback.onError(sender, e.getLastError());
					}
				}

			}

			@Override
			public void onError(Object sender, Exception e) {
				if (callback != null)
					callback.onError(sender, e);
			}

			@Override
			public void onCanceled(Object sender) {
				if (callback != null)
					callback.onCanceled(sender);
			}
		});
	}

	public static InputStream requestStream(final String url, final String method, final File cacheFile, final long cacheDuration, final boolean tryCache) throws Exception {
		// getResult() is null when onRun recorded an error instead of reading anything.
		Downloader down = new Downloader(new DownloadArgs(url, method, cacheFile, cacheDuration, tryCache));
		return (InputStream) down.execute().getResult();
	}

	public static void requestStream(String url, File cacheFile, long cacheDuration, boolean tryCache, RequestCallback<InputStream> callback) {
		requestStream(url, METHOD_GET, cacheFile, cacheDuration, tryCache, callback);
	}

	public static InputStream requestStream(String url, File cacheFile, long cacheDuration, boolean tryCache) throws Exception {
		return requestStream(url, METHOD_GET, cacheFile, cacheDuration, tryCache);
	}


	public static Bitmap requestBitmap(String url, File cacheFile, long cacheDuration, boolean tryCache) throws Exception {
		InputStream in = requestStream(url, cacheFile, cacheDuration, tryCache);
		return BitmapFactory.decodeStream(in);
	}

	public static void requestBitmap(final String url, final String method, final File cacheFile, final long cacheDuration, final boolean tryCache, final RequestCallback<Bitmap> callback) {
		Downloader down = new Downloader(new DownloadArgs(url, method, cacheFile, cacheDuration, tryCache)) {
			// Decoding happens inside Downloader.onRun; a decode exception is recorded and
			// onCompleted receives a null bitmap.
			protected Object onRead(InputStream in) {
				Bitmap rs = null;
				try {
					rs = BitmapFactory.decodeStream(in);
				} catch (Exception ex) {
					setLastError(ex);
				}
				return rs;
			}
		};

		down.execute(new CallbackEventHandler<DownloadArgs>() {
			@Override
			public void onCompleted(Object sender, DownloadArgs e) {
				if (callback != null)
					callback.onCompleted(sender, (Bitmap) e.getResult(), e.isFromCache());
			}

			@Override
			public void onError(Object sender, Exception e) {
				if (callback != null)
					callback.onError(sender, e);
			}

			@Override
			public void onCanceled(Object sender) {
				if (callback != null)
					callback.onCanceled(sender);
			}
		});
	}

	public static void requestBitmap(String url, File cacheFile, long cacheDuration, boolean tryCache, RequestCallback<Bitmap> callback) throws Exception {
		requestBitmap(url, METHOD_GET, cacheFile, cacheDuration, tryCache, callback);
	}

	public static void requestFile(String url, File f, long cacheDuration, boolean tryCache) throws Exception {
		// A null cache file makes useCache and canTryCache false, so cacheDuration and tryCache
		// have no effect and the body always comes from the network.
		saveFile(requestStream(url, null, cacheDuration, tryCache), f);
	}

	public static final void saveFile(InputStream in, File fileName) throws Exception {
		// The target's parent directory is created first; mkdirs failing throws before any file is
		// opened.
		File p = fileName.getDirFile();
		if (!p.exists() || !p.isDirectory()) {
			if (!p.mkdirs())
				throw new Exception("Can't create '" + p.getAbsolutePath() + "'");
		}
		OutputStream out = new FileOutputStream(fileName);
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks until read returns 0 or less, then closes both streams.
		for (int length; (length = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, length);
		}
		out.flush();
		out.close();
		in.close();
	}

	public static void requestFile(final String url, final String method, final File fileName, final long cacheDuration, final boolean tryCache, final RequestCallback<File> callback) {
		// Passes no cache file, so downloads are never cached. onRead returns fileName even when
		// saving failed, with the exception stored as the last error.
		Downloader down = new Downloader(new DownloadArgs(url, method, null, cacheDuration, tryCache)) {
			@Override
			protected Object onRead(InputStream in) {
				try {
					saveFile(in, fileName);
				} catch (Exception ex) {
					setLastError(ex);
				}
				return fileName;
			}
		};

		down.execute(new CallbackEventHandler<DownloadArgs>() {
			@Override
			public void onCompleted(Object sender, DownloadArgs e) {
				if (callback != null)
					callback.onCompleted(sender, (File) e.getResult(), e.isFromCache());
			}

			@Override
			public void onError(Object sender, Exception e) {
				if (callback != null)
					callback.onError(sender, e);
			}

			@Override
			public void onCanceled(Object sender) {
				if (callback != null)
					callback.onCanceled(sender);
			}
		});
	}

	public static void requestFile(String url, File fileName, long cacheDuration, boolean tryCache, RequestCallback<File> callback) {
		requestFile(url, METHOD_GET, fileName, cacheDuration, tryCache, callback);
	}

	public static void requestFileAndOpen(final Context context, final String url, final File filePath, final long cacheDuration, final boolean tryCache) throws Exception {
		// Downloads synchronously, then launches a viewer with the Android package-archive MIME
		// type if the file exists.
		requestFile(url, filePath, cacheDuration, tryCache);

		if (filePath.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(filePath), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public static String requestString(String url, String method, File cacheFile, long cacheDuration, boolean tryCache) throws Exception {
		InputStream in = requestStream(url, method, cacheFile, cacheDuration, tryCache);
		String s = Converter.toString(in);
		// The stream is closed here after conversion.
		in.close();
		return s;
	}

	public static String requestString(String url, File cacheFile, long cacheDuration, boolean tryCache) throws Exception {
		return requestString(url, METHOD_GET, cacheFile, cacheDuration, tryCache);
	}

	public static void requestString(final String url, final String method, final File cacheFile, final long cacheDuration, final boolean tryCache, final RequestCallback<String> callback) {
		Downloader down = new Downloader(new DownloadArgs(url, method, cacheFile, cacheDuration, tryCache)) {
			protected Object onRead(InputStream in) {
				// On a conversion error the callback receives an empty string rather than null.
				String s = "";
				try {
					s = Converter.toString(in);
				} catch (Exception ex) {
					setLastError(ex);
				}
				return s;
			}
		};

		down.execute(new CallbackEventHandler<DownloadArgs>() {

			@Override
			public void onCompleted(Object sender, DownloadArgs e) {
				if (callback != null)
					callback.onCompleted(sender, (String) e.getResult(), e.isFromCache());
			}

			@Override
			public void onError(Object sender, Exception e) {
				if (callback != null)
					callback.onError(sender, e);
			}

			@Override
			public void onCanceled(Object sender) {
				if (callback != null)
					callback.onCanceled(sender);
			}

		});
	}

	public static void requestString(String url, File cacheFile, long cacheDuration, boolean tryCache, RequestCallback<String> callback) {
		requestString(url, METHOD_GET, cacheFile, cacheDuration, tryCache, callback);
	}

	public static XmlDocument requestXml(String url, String method, File cacheFile, long cacheDuration, boolean tryCache) throws Exception {
		return new XmlDocument(requestString(url, method, cacheFile, cacheDuration, tryCache));
	}

	public static XmlDocument requestXml(String url, File cacheFile, long cacheDuration, boolean tryCache) throws Exception {
		return requestXml(url, METHOD_GET, cacheFile, cacheDuration, tryCache);
	}

	public static void requestXml(final String url, final String method, final File cacheFile, final long cacheDuration, final boolean tryCache, final RequestCallback<XmlDocument> callback) {
		Downloader down = new Downloader(new DownloadArgs(url, method, cacheFile, cacheDuration, tryCache)) {
			protected Object onRead(InputStream in) {
				XmlDocument doc = null;
				try {
					// Newlines are removed before parsing in this callback form. The synchronous
					// requestXml parses the raw text.
					String s = Converter.toString(in).replace("\n", "");
					doc = new XmlDocument(s);
				} catch (Exception ex) {
					setLastError(ex);
				}
				return doc;
			}
		};
		down.execute(new CallbackEventHandler<DownloadArgs>() {
			@Override
			public void onCompleted(Object sender, DownloadArgs e) {
				if (callback != null)
					callback.onCompleted(sender, (XmlDocument) e.getResult(), e.isFromCache());
			}

			@Override
			public void onError(Object sender, Exception e) {
				if (callback != null)
					callback.onError(sender, e);
			}

			@Override
			public void onCanceled(Object sender) {
				if (callback != null)
					callback.onCanceled(sender);
			}
		});
	}

	public static void requestXml(String url, File cacheFile, long cacheDuration, boolean tryCache, RequestCallback<XmlDocument> callback) {
		requestXml(url, METHOD_GET, cacheFile, cacheDuration, tryCache, callback);
	}

	/**
	 * - Url: {service_url}?[m=method_name|method=method_name]&[p1=params1]...&[pn=paramsn]
	 */
	public static WebMethod accessMethod(String url, long duration) {
		Uri u = Uri.parse(url);
		String serviceUrl = url.replace("?" + u.getQuery(), "").replace(u.getUserInfo() + "@", "");
		String methodName = u.getQueryParameter("m");
		// "m" takes precedence; "method" is read only when "m" is absent or empty.
		if (StringHelper.isNullOrEmpty(methodName))
			methodName = u.getQueryParameter("method");

		WebMethod m = new WebMethod(serviceUrl, methodName, duration);

		if (!StringHelper.isNullOrEmpty(u.getUserInfo())) {
			for (String s : u.getUserInfo().split(":")) {
				String[] split = s.split("=");
				// User info is split on ":" into name=value pairs that become headers; pieces
				// without exactly one "=" are ignored.
				if (split.length == 2) {
					m.addHeader(split[0].trim(), split[1].trim());
				}
			}
		}
		if (!StringHelper.isNullOrEmpty(u.getQuery())) {
			for (String s : u.getQuery().split("&")) {
				String[] split = s.split("=");
				// Pairs must split into exactly two parts, so "flag", "a=" and "a=b=c" are
				// skipped. "m" and "method" are left out because they name the method, not a
				// parameter.
				if (split.length == 2 && !split[0].equals("m") && !split[0].equals("method")) {
					m.addParam(split[0].trim(), split[1].trim());
				}
			}
		}
		return m;
	}

	public static void upload(final String url, final File f, final CallbackEventHandler<InputStream> callback) {
		// A null or missing file, or a path that is not a regular file, returns at once without
		// running the task or calling the callback.
		if (f == null)
			return;
		if (!f.exists() || !f.isFile())
			return;

		// The request runs inside RunTask.onRun and sends a single multipart part named
		// "uploaded_file", framed by the "*****" boundary.
		new RunTask<String, InputStream>() {

			@Override
			protected InputStream onRun(String... params) {
				String lineEnd = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";
				int maxBufferSize = 1024 * 1024;
				InputStream in = null;
				try {
					URL connectionUrl = new URL(url);

					FileInputStream fileInputStream = new FileInputStream(f);

					HttpURLConnection conn = (HttpURLConnection) connectionUrl.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);

					conn.setRequestMethod(METHOD_POST);
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("ENCTYPE", "multipart/form-data");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					conn.setRequestProperty("File-Name", f.getName());
					conn.setRequestProperty("File-Path", f.getPath());
					conn.setRequestProperty("File-Extention", f.getExtension());

					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + f.getName() + "\"" + lineEnd);
					dos.writeBytes(lineEnd);
					// Each read is sized from available(), capped at 1 MiB. A 3 MiB file therefore
					// gets a 1 MiB buffer, and the loop ends once a read returns 0 or less.
					int bytesAvailable = fileInputStream.available();
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					while (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
						bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}

					// Closes the part with a CRLF and then the final "--*****--" boundary line.
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

					// getResponseCode sends the body and waits for the reply. Only 200 yields the
					// response stream; any other code becomes "code - message" in the last error,
					// and the result is null.
					int serverResponseCode = conn.getResponseCode();
					if (serverResponseCode == HttpURLConnection.HTTP_OK) {
						in = conn.getInputStream();
					} else {
						setLastError(new Exception(serverResponseCode + " - " + conn.getResponseMessage()));
					}

					fileInputStream.close();
					dos.flush();
					dos.close();

				} catch (Exception e) {
					e.printStackTrace();
					setLastError(e);
				}
				return in;
			}

		}.execute(callback);
	}

	public static RunTask<String, String> postString(String url, String content, final CallbackEventHandler<String> callback) {
		// Sends the content as a single form field named "string".
		return postString(url, "string", content, callback);
	}

	public static RunTask<String, String> postString(String url, String fieldName, String content, final CallbackEventHandler<String> callback) {
		// Wraps a single field so it can share the list-based post.
		ArrayList<BasicNameValuePair> contents = new ArrayList<BasicNameValuePair>(1);
		contents.add(new BasicNameValuePair(fieldName, content));
		return post(url, contents, callback);
	}

	public static RunTask<String, String> post(final String url, final List<BasicNameValuePair> contents, final CallbackEventHandler<String> callback) {
		// The body is UTF-8 URL-encoded form data. BasicResponseHandler returns the body as text
		// and throws for statuses of 300 or above; that exception is recorded and the result stays
		// "".
		RunTask<String, String> r = new RunTask<String, String>() {
			@Override
			protected String onRun(String... params) {
				String s = "";
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					httppost.setEntity(new UrlEncodedFormEntity(contents, "UTF-8"));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					s = httpclient.execute(httppost, responseHandler);

				} catch (Exception e) {
					e.printStackTrace();
					setLastError(e);
				}
				return s;
			}
		};
		// The task is started before being returned, so callers get a handle to a request that is
		// already running.
		r.execute(callback);
		return r;
	}

	public static RunTask<String, String> post(final String url, final ArrayList<BasicNameValuePair> contents, final CallbackEventHandler<String> callback) {
		// The cast selects the List overload; without it this method would call itself.
		return post(url, (List<BasicNameValuePair>) contents, callback);
	}

	/**
	 * Carries request settings into a Downloader and its outcome back out. The first constructor
	 * builds the input with no result or error; the second holds the outcome, including whether
	 * the data came from the cache.
	 */
	public static class DownloadArgs extends CallbackEventArgs<Object> {
		private boolean mFromCache = false;
		private boolean mTryCache = false;
		private String mUrl;
		private String mMethod;
		private File mCacheFile;
		private long mCacheDuration;


		DownloadArgs(String url, String method, File cacheFile, long cacheDuration, boolean tryCache) {
			super(null, null);
			mUrl = url;
			mMethod = method;
			mCacheFile = cacheFile;
			mCacheDuration = cacheDuration;
			mTryCache = tryCache;
		}

		DownloadArgs(String url, String method, Object result, Exception lastError, File cacheFile, long cacheDuration, boolean fromCache, boolean tryCache) {
			super(result, lastError);
			mUrl = url;
			mMethod = method;
			mCacheFile = cacheFile;
			mCacheDuration = cacheDuration;
			mFromCache = fromCache;
			mTryCache = tryCache;
		}

		/**
		 * Whether a non-200 response may fall back to an existing cache file, however old.
		 */
		public boolean isTryCache() {
			return mTryCache;
		}

		public boolean canTryCache() {
			// Adds to useCache the need for the cache file to already exist as a regular file.
			return useCache() && mCacheFile.exists() && mCacheFile.isFile();
		}

		public boolean useCache() {
			// True when a cache file is given, the duration is not 0, and the file is either
			// absent (it will be created) or both readable and writable.
			return mCacheFile != null && (!mCacheFile.exists() || mCacheFile.canRead() && mCacheFile.canWrite()) && mCacheDuration != CACHE_DURATION_NEVER;
		}

		public boolean isFromCache() {
			return mFromCache;
		}

		public boolean isCacheFresh() {
			// Example: with a duration of 60000, a file written 30 s ago is fresh and one written
			// 90 s ago is not. Durations below -1 are never fresh but still enable writing the
			// cache.
			return canTryCache() && (mCacheDuration == CACHE_DURATION_UNLIMITED || (mCacheDuration > CACHE_DURATION_NEVER && System.currentTimeMillis() - mCacheFile.lastModified() < mCacheDuration));
		}

		public File getCacheFile() {
			return mCacheFile;
		}

		public long getCacheDuration() {
			return mCacheDuration;
		}

		public String getUrl() {
			return mUrl;
		}

		public String getMethod() {
			return mMethod;
		}
	}

	/**
	 * onRun works from the DownloadArgs passed to the constructor, not from execute's parameters.
	 * Subclasses override onRead to turn the stream into their result type.
	 */
	public static class Downloader extends RunTask<DownloadArgs, DownloadArgs> {
		private DownloadArgs mArgs;

		public Downloader(DownloadArgs args) {
			super();
			mArgs = args;
		}

		public DownloadArgs getArgument() {
			return mArgs;
		}

		@Override
		protected DownloadArgs onRun(DownloadArgs... params) {
			Object result = null;
			boolean fromCache = false;
			boolean tryCache = false;

			HttpURLConnection conn = null;
			try {
				// A fresh cache is read through gunzip with no network access, and the result is
				// flagged fromCache.
				if (mArgs.isCacheFresh()) {
					result = onRead(new GZIPInputStream(new FileInputStream(mArgs.getCacheFile())));
					fromCache = true;
				} else {
					Log.i(mArgs.getMethod() + ":" + mArgs.getUrl() + " from network.");
					URL connectionUrl = new URL(mArgs.getUrl());
					conn = (HttpURLConnection) connectionUrl.openConnection();
					conn.setRequestMethod(mArgs.getMethod());
					conn.setUseCaches(false);
					// Credentials in the URL, such as "user:pass@host", are sent as a Basic
					// Authorization header encoded with the NO_WRAP flag.
					String userInfo = connectionUrl.getUserInfo();
					if (!StringHelper.isNullOrEmpty(userInfo)) {
						conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(), android.util.Base64.NO_WRAP));
					}
					// Only 200 counts as success; any other status goes to the stale-cache
					// fallback or becomes an error.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = new BOMInputStream(conn.getInputStream());
						// When caching, the whole body is first written gzip-compressed to the
						// cache file and then reopened. onRead then reads from the file, and the
						// file's modification time becomes the freshness reference.
						if (mArgs.useCache()) {
							GZIPOutputStream output = new GZIPOutputStream(new FileOutputStream(mArgs.getCacheFile()));
							byte[] buffer = new byte[1024];
							int n = 0;
							while (-1 != (n = in.read(buffer))) {
								output.write(buffer, 0, n);
							}
							in.close();
							output.flush();
							output.close();
							Log.i("Puted cache file: " + mArgs.getCacheFile().getAbsolutePath());
							in = new GZIPInputStream(new FileInputStream(mArgs.getCacheFile()));
						}
						result = onRead(in);
					} else {
						// The fallback serves a cache file of any age and marks both fromCache and
						// tryCache, so callers can tell stale data from a fresh hit.
						if (mArgs.isTryCache() && mArgs.canTryCache()) {
							result = onRead(new GZIPInputStream(new FileInputStream(mArgs.getCacheFile())));
							fromCache = tryCache = true;
						} else
							setLastError(new Exception(conn.getResponseCode() + " - " + conn.getResponseMessage()));
					}
				}
			} catch (Exception ex) {
				setLastError(ex);
			} finally {
				// A stream result may still be backed by the connection, so it is left open for
				// the consumer; every other result type is read fully first, so the connection can
				// be released.
				if (conn != null && !(result instanceof InputStream)) {
					conn.disconnect();
				}
			}
			// The result is returned in a new DownloadArgs, leaving mArgs unchanged;
			// getLastError() includes errors recorded by onRead.
			return new DownloadArgs(mArgs.getUrl(), mArgs.getMethod(), result, getLastError(), mArgs.getCacheFile(), mArgs.getCacheDuration(), fromCache, tryCache);
		}

		/**
		 * The default returns the stream unchanged, which the synchronous requestStream relies on.
		 */
		protected Object onRead(InputStream in) {
			return in;
		}
	}


	/**
	 * Each method writes under LOG_TAG only while LOG_ENABLED is true.
	 */
	public static class Log {
		public static void d(String msg) {
			if (LOG_ENABLED)
				android.util.Log.d(LOG_TAG, msg);
		}

		public static void e(String msg) {
			if (LOG_ENABLED)
				android.util.Log.e(LOG_TAG, msg);
		}

		public static void i(String msg) {
			if (LOG_ENABLED)
				android.util.Log.i(LOG_TAG, msg);
		}

		public static void w(String msg) {
			if (LOG_ENABLED)
				android.util.Log.w(LOG_TAG, msg);
		}
	}
}
