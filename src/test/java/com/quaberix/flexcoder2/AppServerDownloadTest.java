/*
 * Runs app_server.py with a copy of a definition and points the app at it, then taps widget 3
 * twice. The first download is cached as the app's definition, and label 2 reads "güncellendi".
 * After the served file is deleted, the same tap reaches On Error and the label reads "hata". A
 * fresh start then shows the cached definition's pages.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.AppDataLoader;
import com.quaberix.flexcoder2.managers.FileStorageManager;
import com.quaberix.flexcoder2.managers.JsonTableParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** HTTP REQUEST downloads the app definition from the app server (stand-in stubs/servers/app_server.py). */
@RunWith(RobolectricTestRunner.class)
public class AppServerDownloadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theDownloadedDefinitionIsCachedAndShownAndAServerErrorFiresOnError() throws Exception {
		// The served file is a temporary copy, so deleting it later leaves the test resource in
		// place.
		Path served = folder.getRoot().toPath().resolve("served.xml");
		Files.copy(Paths.get("src/test/resources/app-server-download-served.xml"), served);
		try (StandIn server = StandIn.start("app_server.py", "--definition", served.toString())) {
			JsonTableParser.setBaseUrl(server.url());
			AppHost.installDefinition("src/test/resources/app-server-download.xml");
			ActivityStarter activity = AppHost.start();
			WidgetBase status = AppHost.widget(activity, 2);

			AppHost.tap(activity, 3);
			AppHost.waitFor("On Return", () -> "güncellendi".equals(status.getProperty(WidgetBase.KEY_TEXT)));
			// The cache must hold exactly the served bytes, read back under the same key that
			// installDefinition writes.
			assertEquals(new String(Files.readAllBytes(served), StandardCharsets.UTF_8),
					FileStorageManager.getInstance(RuntimeEnvironment.getApplication()).readObject(AppDataLoader.DEFINITION_FILE));

			// With the served file gone, the second tap must end in On Error.
			Files.delete(served);
			AppHost.tap(activity, 3);
			AppHost.waitFor("On Error", () -> "hata".equals(status.getProperty(WidgetBase.KEY_TEXT)));

			// The next start shows the downloaded definition's pages.
			ActivityStarter next = AppHost.start();
			AppHost.tap(next, 4);
			assertEquals("Yeni tahmin: güneşli", AppHost.widget(next, 5).getProperty(WidgetBase.KEY_TEXT));
		}
	}
}
