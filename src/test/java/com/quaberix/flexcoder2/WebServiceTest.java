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

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	@Test
	public void restRowsFillTheTableAndA404FiresOnError() throws Exception {
		// a REST service on a free loopback port: /cities answers a JSON array, any other path a 404 (with a JSON body)
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/cities");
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
			Files.write(definition.toPath(), xml.replace("PORT", "" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
			AppHost.installDefinition(definition.getPath());
			ActivityStarter activity = AppHost.start();
			AppHost.tap(activity, 4);
			AppHost.waitFor("the service rows", () -> TableManager.getTable(2).getRowCount() > 0);
			assertEquals(2, TableManager.getTable(2).getRowCount());
			assertEquals("Ankara 21", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
			AppHost.tap(activity, 5);
			AppHost.waitFor("On Error", () -> "Hata".equals(AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT)));
			assertEquals("Hata", AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT));
		} finally {
			server.stop(0);
		}
	}
}
