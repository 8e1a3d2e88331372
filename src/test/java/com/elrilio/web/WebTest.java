/*
 * Runs the Web helper against a real HTTP server on a loopback port picked by the OS, started
 * fresh before each test. One handler records each request body and SOAPAction header in bodies by
 * path, then answers by path: "/" redirects to base + "/v2", "/x" sends small XML, "/v2/svc" sends
 * a SOAP reply, "/png" sends a 3x2 PNG, "/t" sends "ok" with the code held in status, and any
 * other path sends "ok" with 200. Tests change status between calls to force failures, and
 * asynchronous results land in a Box that is polled while the Robolectric main looper is drained.
 */
package com.elrilio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrilio.Converter;
import com.elrilio.events.CallbackEventHandler;
import com.elrilio.io.File;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	HttpServer server;
	String base;
	/**
	 * Written by the test thread and read by the server's handler thread, so volatile makes a
	 * change visible to the next request.
	 */
	volatile int status = 200;
	/**
	 * Shared between the handler thread and the test thread. The key path + "#action" holds the
	 * SOAPAction header, or the text "null" when the request had none.
	 */
	final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir());

	/**
	 * Collects every callback in arrival order. The three-argument onCompleted stores "fromCache
	 * result" as one string so a test can check where the result came from, while errors are
	 * stored as the exception itself.
	 */
	static class Box<A> implements Web.RequestCallback<A>, CallbackEventHandler<A> {
		final List<Object> got = new Vector<Object>();

		public void onCompleted(Object sender, A result, boolean fromCache) {
			got.add(fromCache + " " + result);
		}

		public void onCompleted(Object sender, A result) {
			got.add(result);
		}

		public void onError(Object sender, Exception e) {
			got.add(e);
		}

		public void onCanceled(Object sender) {}

		/**
		 * Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so
		 * callbacks posted there run. It returns the first entry, and Vector.get throws if nothing
		 * arrived.
		 */
		Object await() throws Exception {
			for (int i = 0; i < 500 && got.isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return got.get(0);
		}
	}

	@Before
	public void start() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the OS choose a free port, and base is built from the real port once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			bodies.put(p, new String(IOUtils.toByteArray(ex.getRequestBody()), "UTF-8"));
			bodies.put(p + "#action", "" + ex.getRequestHeaders().getFirst("SOAPAction"));
			// base is already set here, because the handler only runs for requests made after
			// start() has returned.
			if (p.equals("/"))
				ex.getResponseHeaders().add("Location", base + "/v2");
			byte[] out = (p.equals("/x") ? "<r><v>5</v></r>" : p.equals("/v2/svc") ? "<s:Envelope xmlns:s='urn:s'><s:Body>"
					+ "<SumResponse xmlns='http://tempuri.org/'><SumResult>3</SumResult></SumResponse></s:Body></s:Envelope>"
					: "ok").getBytes();
			// "/" answers 302 but still sends the "ok" body. The length passed must match the
			// bytes written next, which is why "/png" uses the image length.
			ex.sendResponseHeaders(p.equals("/t") ? status : p.equals("/") ? 302 : 200, p.equals("/png") ? image.length : out.length);
			ex.getResponseBody().write(p.equals("/png") ? image : out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getDownloadsReadTheBodyAndFallBackToTheirCache() throws Exception {
		// The expected text ends in a newline that the server never sent, so the string readers
		// return text with one added.
		assertEquals("ok\n", Converter.toString(Web.requestStream(base + "/t", null, 0, false)));
		File cache = new File(dir, "t.gz");
		assertEquals("ok\n", Web.requestString(base + "/t", cache, Web.CACHE_DURATION_TRY, true));
		status = 500;
		// With the last flag true, the 500 reply is replaced by the text cached in t.gz by the
		// previous call.
		assertEquals("ok\n", Web.requestString(base + "/t", cache, Web.CACHE_DURATION_TRY, true));
		try {
			// The same failure with the flag false reaches the caller as an exception whose
			// message starts with the status code.
			Web.requestString(base + "/t", cache, Web.CACHE_DURATION_TRY, false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("500"));
		}
		status = 200;
		Box<String> fresh = new Box<String>();
		// A cache file that does not exist yet forces a network read, so the callback reports
		// fromCache false.
		Web.requestString(base + "/t", new File(dir, "fresh.gz"), Web.CACHE_DURATION_UNLIMITED, false, fresh);
		assertEquals("false ok\n", fresh.await());
		Box<String> box = new Box<String>();
		// t.gz now exists, and with an unlimited duration it is served from the cache, reported as
		// "true ok\n".
		Web.requestString(base + "/t", cache, Web.CACHE_DURATION_UNLIMITED, false, box);
		assertEquals("true ok\n", box.await());
		assertEquals("5", Web.requestXml(base + "/x", null, 0, false).getRootNode().getValue("v"));
		assertEquals(3, Web.requestBitmap(base + "/png", null, 0, false).getWidth());
	}

	@Test
	public void fileDownloadsWriteThePlainFile() throws Exception {
		File f = new File(dir, "d/a.txt");
		// Unlike the string readers, the file gets the body exactly as sent, with no added
		// newline.
		Web.requestFile(base + "/x", f, Web.CACHE_DURATION_UNLIMITED, true);
		assertEquals("<r><v>5</v></r>", f.getAllText());
		Box<File> box = new Box<File>();
		// Asking again for a file that already exists still downloads: the callback reports false
		// and the content is replaced by "ok".
		Web.requestFile(base + "/t", f, Web.CACHE_DURATION_UNLIMITED, true, box);
		assertEquals("false " + f, box.await());
		assertEquals("ok", f.getAllText());
	}

	@Test
	public void postSendsUtf8FormAndUploadPostsTheFileOnce() throws Exception {
		Box<String> box = new Box<String>();
		Web.post(base + "/post", Collections.singletonList(new BasicNameValuePair("q", "héllo ✓")), box);
		assertEquals("ok", box.await());
		// Decoding the raw body as UTF-8 gives back the accented and check-mark characters, which
		// shows the form was encoded as UTF-8.
		assertEquals("q=héllo ✓", URLDecoder.decode(bodies.get("/post"), "UTF-8"));
		File f = new File(dir, "u.txt");
		f.setAllText("file body");
		assertEquals(1, upload("/up", f).size());
		// The multipart body ends with the file text, then the closing "*****" boundary.
		assertTrue(bodies.get("/up").contains("filename=\"u.txt\"\r\n\r\nfile body\r\n--*****--"));
		status = 500;
		List<Object> failed = upload("/t", f);
		assertEquals(1, failed.size());
		assertTrue(((Exception) failed.get(0)).getMessage().startsWith("500"));
	}

	/** Uploads f and gives every callback that reached the caller, once the upload has ended. */
	List<Object> upload(String path, File f) throws Exception {
		Box<InputStream> up = new Box<InputStream>();
		Web.upload(base + path, f, up);
		up.await();
		// Waiting after the first callback and idling again lets any second callback arrive, so
		// size() == 1 shows exactly one callback per upload.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return up.got;
	}

	@Test
	public void soapMethodFollowsTheRedirectOfItsHostAndPort() throws Exception {
		// The user-info part carries name=value pairs split at ':', and the query gives the method
		// name m and its arguments. The asserts show the call ends up posted to "/v2/svc", after
		// the redirect served by "/".
		WebMethod m = Web.accessMethod(base.replace("//", "//user=me:k=v@") + "/svc?m=Sum&a=1&b=2", 0);
		assertEquals("3", m.execute().getInnerText());
		// Each user-info pair becomes an element in the Authentication SOAP header, and the
		// arguments become children of the method element in the tempuri namespace.
		assertTrue(bodies.get("/v2/svc").contains("<user>me</user><k>v</k></Authentication></soap:Header><soap:Body>"
				+ "<Sum xmlns=\"http://tempuri.org/\"><a>1</a><b>2</b></Sum>"));
		assertEquals("http://tempuri.org/Sum", bodies.get("/v2/svc#action"));
	}
}
