/*
 * Builds SOAP 1.1 or SOAP 1.2 request envelopes from a method name, an XML namespace, header
 * members and parameter members, posts them to a service URL, and pulls the method's Result
 * element out of the reply. Invoker does the work for one WebMethod. It first tries a static disk
 * cache keyed by the method's toString text. On a miss it can probe the host to follow redirects,
 * rewrites the URL, posts the envelope, caches a 200 reply and parses it. The outcome travels as
 * InvokeArgs, which execute(callback) turns into RequestCallback calls.
 */
package com.elrilio.web;

import android.util.Log;

import com.elrilio.Converter;
import com.elrilio.RunTask;
import com.elrilio.StringHelper;
import com.elrilio.caching.IDiskCache;
import com.elrilio.events.CallbackEventArgs;
import com.elrilio.events.CallbackEventHandler;
import com.elrilio.xml.XmlDocument;
import com.elrilio.xml.XmlElement;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class WebMethod {
	public static final int FORMAT_SOAP11 = 0;
	public static final int FORMAT_SOAP12 = 1;
	public static final String DEFAULT_XML_NAMESPACE = "http://tempuri.org/";
	public static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=utf-8";

	/**
	 * Carries the parsed Result element, the last error, and whether the body was read from the
	 * disk cache rather than a live reply.
	 */
	public static class InvokeArgs extends CallbackEventArgs<XmlElement> {
		private boolean fromCache = false;

		public InvokeArgs(XmlElement result, boolean fromCache, Exception lastError) {
			super(result, lastError);
			this.fromCache = fromCache;
		}

		public boolean isFromCache() {
			return this.fromCache;
		}

	}

	/**
	 * Only params[0] is used, so each run handles exactly one WebMethod.
	 */
	public static class Invoker extends RunTask<WebMethod, InvokeArgs> {
		public Invoker() {
			super(new WebMethod[0]);
		}

		@Override
		protected InvokeArgs onRun(WebMethod... params) {
			// Starts true and is cleared only when the network path is taken; the non-200 branches
			// set it back to true, so a failed request reports a null result with fromCache true.
			boolean fromCache = true;
			WebMethod method = params[0];

			HttpURLConnection conn = null;
			InputStream in = null;
			XmlElement result = null;

			String key = method.toString();
			try {
				long d = 0;
				if (mDiskCache != null)
					d = mDiskCache.durationOf(key);

				// A cached body is used only when durationOf is positive and below the method's
				// cache duration: with a duration of 60000 and d = 1000 it is read, while with a
				// cache duration of 0 no d can pass both tests.
				if (d > 0 && d < method.getCacheDuration()) {
					in = mDiskCache.get(key);
				}
				if (in == null) {
					fromCache = false;
					String sendData = method.getRequestData();
					URL url = new URL(method.getServiceUrl());
					if (method.isRedirect()) {
						String host = url.getProtocol() + "://" + url.getAuthority();
						conn = (HttpURLConnection) new URL(host).openConnection();
						conn.setReadTimeout(method.readTimeOut);
						conn.setConnectTimeout(method.connectionTimeOut);
						conn.setRequestMethod("POST");
						conn.setInstanceFollowRedirects(true);
						HttpURLConnection.setFollowRedirects(true);
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							String redirectURL = conn.getURL().toString();
							if (redirectURL.equals(host))
								url = new URL(method.getServiceUrl());
							else {
								String newURL = method.getServiceUrl().replaceAll(host, redirectURL);
								url = new URL(newURL);
							}
						} else {
							// A non-200 probe leaves conn set with that code, so the check below
							// skips the real request and the result stays null.
							setLastError(new Exception("Connection result code " + (conn.getResponseCode()
									+ ": " + conn.getResponseMessage())));
							fromCache = true;
						}
					}
					// without a redirect probe there is no connection yet
					if (conn == null || conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(method.readTimeOut);
						conn.setConnectTimeout(method.connectionTimeOut);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", method.contentType);
						// The length counts UTF-8 bytes, not Java chars, so a non-ASCII character
						// such as é adds two.
						conn.setRequestProperty("Content-Length",
								String.valueOf(sendData.getBytes("UTF-8").length));
						conn.setRequestProperty("SOAPAction", method.getAction());
						conn.setInstanceFollowRedirects(true);
						conn.setDoOutput(true);

						OutputStream out = conn.getOutputStream();
						out = conn.getOutputStream();
						out.write(sendData.getBytes("UTF-8"));
						out.flush();
						out.close();

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							in = conn.getInputStream();
							if (mDiskCache != null) {
								// When put reports a positive length the body is re-read from the
								// cache; otherwise the network stream is kept as the input.
								long len = mDiskCache.put(key, in);
								if (len > 0)
									in = mDiskCache.get(key);
							}
						} else {
							setLastError(new Exception("Connection result code " + (conn.getResponseCode()
									+ ": " + conn.getResponseMessage())));
							fromCache = true;
						}
					}
				}
				// in is still null when the cache missed and the request did not return 200;
				// result then stays null.
				if (in != null) {
					result = parse(method, in);
					in.close();
				}
			} catch (Exception e) {
				// Any exception during cache access, connection, writing or parsing is recorded,
				// not thrown, so callers see it only through InvokeArgs.
				setLastError(e);
			} finally {
				// Runs on every path, including after exceptions, closing whichever connection was
				// opened last.
				if (conn != null)
					conn.disconnect();
			}
			return new InvokeArgs(result, fromCache, getLastError());
		}

		/**
		 * Looks up the path "Body/<name>Response/<name>Result", e.g.
		 * "Body/GetUserResponse/GetUserResult" for name GetUser; any exception while loading or
		 * looking up yields null.
		 */
		XmlElement parse(WebMethod method, InputStream in) {
			XmlElement element = null;
			try {
				XmlDocument doc = new XmlDocument();
				doc.load(Converter.toString(in));
				String path = "Body/" + method.getName() + "Response/" + method.getName() + "Result";
				element = doc.getRootNode().getChildren().get(path);
			} catch (Exception e) {

			}
			return element;

		}
	}

	/**
	 * Inner (non-static) class holding one name and value pair, with the value kept as text.
	 */
	public class Member {
		private String name;
		private String value;

		public Member(String name, Object value) {
			this.name = name;
			this.value = value.toString();
		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}

		public void setValue(Object value) {
			// A null value is stored as an empty string, so toXml and toString never see null.
			this.value = value == null ? "" : value.toString();
		}

		public String toXml() {
			return StringHelper.tag(this.name, this.value, true);
		}

		public String toString() {
			return this.name + "=" + this.value;
		}
	}

	public class MemberCollection implements Iterable<Member> {

		ArrayList<Member> list = new ArrayList<Member>();
		private WebMethod method;

		MemberCollection(WebMethod method) {
			this.method = method;
		}

		public WebMethod getAccessMethod() {
			return this.method;
		}

		/**
		 * Names are unique: adding an existing name overwrites its value in place and keeps its
		 * position; a new name goes to the end with null stored as "".
		 */
		public MemberCollection add(String name, Object value) {
			for (Member m : list) {
				if (m.getName().equals(name)) {
					m.setValue(value);
					return this;
				}
			}
			list.add(new Member(name, value == null ? "" : value.toString()));
			return this;
		}

		/**
		 * Removes only the first member with the given name; an unknown name leaves the list
		 * unchanged.
		 */
		public MemberCollection remove(String name) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equals(name)) {
					list.remove(i);
					break;
				}
			}
			return this;
		}

		public void clear() {
			this.list.clear();
		}

		public int size() {
			return this.list.size();
		}

		public int getCount() {
			return this.list.size();
		}

		public Member get(int index) {
			return this.list.get(index);
		}

		public String toString() {
			return toString(", ");
		}

		/**
		 * Joins each member's "name=value" text with the separator, e.g. members a=1 and b=2 with
		 * "&" give "a=1&b=2"; an empty collection gives "".
		 */
		public String toString(String space) {
			String result = "";
			for (Member p : this.list) {
				if (StringHelper.isNullOrEmpty(result))
					result += p.toString();
				else
					result += space + p.toString();
			}
			return result;
		}

		@Override
		public Iterator<Member> iterator() {
			return this.list.iterator();
		}
	}

	/**
	 * Static, so one cache is shared by every WebMethod and Invoker; when it is null, caching is
	 * skipped both for reading and for writing.
	 */
	private static IDiskCache mDiskCache;

	private String serviceUrl;
	public String getServiceUrl() {
		return serviceUrl;
	}

	private int format = FORMAT_SOAP11;
	private String xmlNamespace = DEFAULT_XML_NAMESPACE;
	private String contentType = DEFAULT_CONTENT_TYPE;
	private String name;
	/**
	 * Both timeouts are in milliseconds: 30 seconds to read and 10 seconds to connect.
	 */
	private int readTimeOut = 30000;
	private int connectionTimeOut = 10000;
	private long mCacheDuration;
	private MemberCollection params = new MemberCollection(this);
	private MemberCollection headers = new MemberCollection(this);
	private Exception lastError;
	/**
	 * Element name that wraps all header members in the SOAP Header block.
	 */
	private String mAuthenticationName = "Authentication";
	private boolean mRedirect = true;

	public String getXmlNamespace() {
		return xmlNamespace;
	}

	public String getName() {
		return name;
	}

	public long getCacheDuration() {
		return mCacheDuration;
	}

	public WebMethod setCacheDuration(long v) {
		mCacheDuration = v;
		return this;

	}

	public WebMethod setName(String v) {
		this.name = v;
		return this;
	}

	public Exception getLastError() {
		return lastError;
	}

	public int getFormat() {
		return format;
	}

	public WebMethod setFormat(int v) {
		this.format = v;
		return this;
	}

	public MemberCollection getParams() {
		return this.params;
	}

	public WebMethod addHeader(String name, String value) {
		this.getHeaders().add(name, value);
		return this;
	}

	public WebMethod addParam(String name, String value) {
		this.getParams().add(name, value);
		return this;
	}

	public MemberCollection getHeaders() {
		return headers;
	}

	public WebMethod(String serviceUrl, String xmlNamespace, String name, int format, long cacheDuration) {
		this.serviceUrl = serviceUrl;
		this.name = name;
		this.format = format;
		this.xmlNamespace = xmlNamespace;
		this.mCacheDuration = cacheDuration;
	}

	public WebMethod(String serviceUrl, String name, long cacheDuration) {
		this(serviceUrl, DEFAULT_XML_NAMESPACE, name, FORMAT_SOAP11, cacheDuration);
	}

	public WebMethod(String serviceUrl, String name, int format, long cacheDuration) {
		this(serviceUrl, DEFAULT_XML_NAMESPACE, name, format, cacheDuration);
	}

	/**
	 * A cache duration of 0 means cached bodies are never read, though replies are still written
	 * to the cache when one is set.
	 */
	public WebMethod(String serviceUrl, String name, int format) {
		this(serviceUrl, DEFAULT_XML_NAMESPACE, name, format, 0);
	}

	/**
	 * Any format other than the two constants yields an empty body.
	 */
	protected String getRequestData() {
		String result = "";
		switch (format) {
		case FORMAT_SOAP11:
			result = makeSOAP11();
			break;

		case FORMAT_SOAP12:
			result = makeSOAP12();
			break;
		}
		return result;
	}

	/**
	 * The Header block is written only when headers exist; members appear in insertion order
	 * inside the authentication element, which carries the method's namespace.
	 */
	private String makeSOAP11() {
		StringBuilder data = new StringBuilder();
		// Header
		data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		data.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		if (headers.size() > 0) {
			data.append("<soap:Header>");

			data.append("<" + mAuthenticationName + " xmlns=\"" + getXmlNamespace() + "\">");
			for (int i = 0; i < headers.size(); i++) {
				data.append(headers.get(i).toXml());
			}
			data.append("</" + mAuthenticationName + ">");

			data.append("</soap:Header>");

		}
		// Body
		data.append("<soap:Body>");
		// Method
		data.append("<" + getName() + " xmlns=\"" + getXmlNamespace() + "\">");
		for (int i = 0; i < params.size(); i++) {
			data.append(params.get(i).toXml());
		}
		data.append("</" + getName() + ">");
		// End
		data.append("</soap:Body>");
		data.append("</soap:Envelope>");
		return data.toString();
	}

	public String getAuthenticationName() {
		return mAuthenticationName;
	}

	public void setAuthenticationName(String authenticationName) {
		this.mAuthenticationName = authenticationName;
	}

	/**
	 * Same layout as makeSOAP11 but with the SOAP 1.2 envelope namespace and the soap12 prefix.
	 */
	private String makeSOAP12() {
		StringBuilder data = new StringBuilder();
		// Header
		data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		data.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		if (headers.size() > 0) {
			data.append("<soap12:Header>");

			data.append("<" + mAuthenticationName + " xmlns=\"" + getXmlNamespace() + "\">");
			for (int i = 0; i < headers.size(); i++) {
				data.append(headers.get(i).toXml());
			}
			data.append("</" + mAuthenticationName + ">");

			data.append("</soap12:Header>");

		}
		// Body
		data.append("<soap12:Body>");
		// Method
		data.append("<" + getName() + " xmlns=\"" + getXmlNamespace() + "\">");
		for (int i = 0; i < params.size(); i++) {
			data.append(params.get(i).toXml());
		}
		data.append("</" + getName() + ">");
		// End
		data.append("</soap12:Body>");
		data.append("</soap12:Envelope>");
		return data.toString();
	}

	public String getAction() {
		return getXmlNamespace() + getName();
	}

	public String toString() {
		String rs = getServiceUrl() + "?m=" + getName();
		String h = headers.toString(":");
		String p = params.toString("&");
		if (!StringHelper.isNullOrEmpty(h))
			rs = rs.replace("://", "://" + h + "@");
		if (!StringHelper.isNullOrEmpty(p))
			rs += "&" + p;
		return rs;
	}

	public boolean isRedirect() {
		return mRedirect;
	}

	public void setRedirect(boolean redirect) {
		this.mRedirect = redirect;
	}

	/**
	 * Logs when Web logging is on, runs a new Invoker on this method and returns the result it
	 * yields.
	 */
	public XmlElement execute() throws Exception {
		if (Web.LOG_ENABLED)
			Log.i("com.velnozo.web", "WebMethod.ExecuteAndWait()\n" + toString());
		return new Invoker().execute(this).getResult();

	}

	/**
	 * A completed run with a null result goes to onError with the recorded error; a null callback
	 * makes every outcome a no-op, and cancellation is ignored.
	 */
	public void execute(final Web.RequestCallback<XmlElement> callback) {
		if (Web.LOG_ENABLED)
			Log.i("com.velnozo.web", "WebMethod.excute(WebMethodCallback)\n" + toString());
		// create and execute invoker
		new Invoker().execute(new CallbackEventHandler<InvokeArgs>() {

			@Override
			public void onCompleted(Object sender, InvokeArgs e) {
				if (callback != null) {
					if (e.getResult() != null)
						callback.onCompleted(sender, e.getResult(), e.isFromCache());
					else
						callback.onError(sender, e.getLastError());
				}

			}

			@Override
			public void onError(Object sender, Exception e) {
				if (callback != null)
					callback.onError(sender, e);

			}

			@Override
			public void onCanceled(Object sender) {
			}

		}, this);
	}
}
