/*
 * Runs a REST service on a loopback HttpServer and drives the web-service definition against it.
 * The definition file has its PORT placeholder replaced by the server's real port and is written
 * to a temporary copy before the app starts. Each tap starts a service run in the background, so
 * every check first waits on AppHost.waitFor for a row count or for an On Error label to read
 * "Hata". The test covers rows filling table 2 and a bound label, a 404 firing On Error, table 4
 * keeping its rows when a slower call fails, and an unsupported method failing the run.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.TableManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	@Test
	public void restRowsFillTheTableAndA404FiresOnError() throws Exception {
		// a REST service on a free loopback port: /cities (and /towns, for a FORM-DATA post of id 3000000000) answers a
		// JSON array, /slow drops the connection after half a second, any other path a 404 (with a JSON body)
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool lets /slow sleep on its own thread while other requests are answered.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/slow")) {
				// Half a second passes, then the exchange closes without any response headers, so
				// the client sees the connection drop.
				LockSupport.parkNanos(500_000_000L);
				exchange.close();
				return;
			}
			String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = "" + exchange.getRequestHeaders().getFirst("Content-Type");
			// && binds tighter than ||, so /cities always answers the array, while /towns does so
			// only when the body's last part holds 3000000000 followed by the closing boundary
			// from the Content-Type header.
			boolean found = path.equals("/cities") || path.equals("/towns")
					&& sent.endsWith("\r\n\r\n3000000000\r\n--" + type.substring(type.indexOf("boundary=") + 9) + "--\r\n");
			byte[] body = (found ? "[{\"name\":\"Ankara\",\"temp\":21},{\"name\":\"İzmir\",\"temp\":27}]" : "{\"message\":\"not found\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String xml = new String(Files.readAllBytes(Paths.get("src/test/resources/web-service.xml")), StandardCharsets.UTF_8);
			File definition = File.createTempFile("web-service", ".xml");
			definition.deleteOnExit();
			// Port 0 lets the system pick a free port; writing that port into the XML points the
			// app at this server.
			Files.write(definition.toPath(), xml.replace("PORT", "" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
			AppHost.installDefinition(definition.getPath());
			ActivityStarter activity = AppHost.start();
			AppHost.tap(activity, 4);
			// Rows arrive on a background thread; waiting for the first row, then checking for
			// exactly 2, matches the two objects in the JSON array.
			AppHost.waitFor("the service rows", () -> TableManager.getTable(2).getRowCount() > 0);
			assertEquals(2, TableManager.getTable(2).getRowCount());
			// "Ankara 21" is built from the first array element, name Ankara and temp 21.
			assertEquals("Ankara 21", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
			AppHost.tap(activity, 5);
			AppHost.waitFor("On Error", () -> "Hata".equals(AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT)));
			assertEquals("Hata", AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT));
			// The towns' rows are kept when the slow service, answering last, fails the run.
			AppHost.tap(activity, 8);
			AppHost.waitFor("On Error", () -> "Hata".equals(AppHost.widget(activity, 7).getProperty(WidgetBase.KEY_TEXT)));
			// Table 4 still holds both towns rows even though the run ended in On Error.
			assertEquals(2, TableManager.getTable(4).getRowCount());
			// A method other than GET, POST, PUT or DELETE fails the run.
			AppHost.tap(activity, 10);
			AppHost.waitFor("On Error", () -> "Hata".equals(AppHost.widget(activity, 9).getProperty(WidgetBase.KEY_TEXT)));
		} finally {
			// Stopping with delay 0 frees the port at once, whether the checks passed or threw.
			server.stop(0);
		}
	}
}
