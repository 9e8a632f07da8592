/*
 * Starts a local HTTP server that answers SOAP Squares calls and writes its URL into a copy of the
 * definition, which app_server.py serves. The user sets 4 in widget 3 and taps widget 4. The test
 * then waits until table 20 holds four rows, checks that the last Square is 16, and checks that
 * label 2 shows "1 x 1 = 1".
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.JsonTableParser;
import com.quaberix.flexcoder2.managers.TableManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * WEB SERVICE with a SOAP service: the app server (stand-in stubs/servers/app_server.py) calls it
 * and the result rows land in the table a label is bound to.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerSoapTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theServiceRowsLandInTheTableAndTheBoundLabelShowsThem() throws Exception {
		// Port 0 lets the system choose a free port, read back below to build the service URL.
		HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		soap.createContext("/squares.asmx", AppServerSoapTest::squares);
		soap.start();
		Path definition = folder.getRoot().toPath().resolve("soap.xml");
		// SOAP_SERVICE_URL in the resource is replaced with this run's port; the same rewritten
		// file is both served and installed.
		Files.write(definition, new String(Files.readAllBytes(Paths.get("src/test/resources/app-server-soap.xml")), StandardCharsets.UTF_8)
				.replace("SOAP_SERVICE_URL", "http://127.0.0.1:" + soap.getAddress().getPort() + "/squares.asmx")
				.getBytes(StandardCharsets.UTF_8));
		try (StandIn server = StandIn.start("app_server.py", "--definition", definition.toString())) {
			JsonTableParser.setBaseUrl(server.url());
			AppHost.installDefinition(definition.toString());
			ActivityStarter activity = AppHost.start();

			// The count is set straight on the inner EditText, so no settle runs before the tap.
			EditText count = (EditText) AppHost.widget(activity, 3).getChildAt(0);
			count.setText("4");
			AppHost.tap(activity, 4);
			WidgetBase result = AppHost.widget(activity, 2);
			// Rows arrive asynchronously, so the test polls; row index 3 is the fourth row, N 4
			// with Square 16.
			AppHost.waitFor("the service rows", () -> TableManager.getTable(20).getRowCount() == 4);
			assertEquals("16", TableManager.getTable(20).getRow(3).getValue("Square"));
			assertEquals("1 x 1 = 1", result.getProperty(WidgetBase.KEY_TEXT));
		} finally {
			soap.stop(0);
		}
	}

	/** A SOAP service: Squares(count) answers the rows N, Square for N = 1..count. */
	private static void squares(HttpExchange exchange) throws java.io.IOException {
		// If parsing fails, the catch rethrows, so no reply is written for an unparsable request.
		String items = "";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			int n = Integer.parseInt(request.getElementsByTagNameNS("http://tempuri.org/", "count").item(0).getTextContent());
			for (int i = 1; i <= n; i++) {
				items += "<Item><N>" + i + "</N><Square>" + i * i + "</Square></Item>";
			}
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<SquaresResponse xmlns=\"http://tempuri.org/\"><SquaresResult>" + items
				+ "</SquaresResult></SquaresResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
