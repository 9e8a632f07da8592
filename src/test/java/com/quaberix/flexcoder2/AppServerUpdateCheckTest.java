/*
 * Serves a copy of a definition through app_server.py and downloads it by tapping widget 3. It
 * then runs widget 4's update check. The check reports "güncel" while the served file matches the
 * download, and "yeni sürüm var" once a comment is appended to the served file.
 */
package com.quaberix.flexcoder2;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.JsonTableParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** UPDATE CHECK asks the app server (stand-in stubs/servers/app_server.py) whether its definition changed. */
@RunWith(RobolectricTestRunner.class)
public class AppServerUpdateCheckTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void onFalseWhileTheServedDefinitionIsTheDownloadedOneAndOnTrueOnceItChanged() throws Exception {
		Path served = folder.getRoot().toPath().resolve("served.xml");
		Files.copy(Paths.get("src/test/resources/app-server-update-check.xml"), served);
		try (StandIn server = StandIn.start("app_server.py", "--definition", served.toString())) {
			JsonTableParser.setBaseUrl(server.url());
			// The served copy and the installed definition come from the same resource file.
			AppHost.installDefinition("src/test/resources/app-server-update-check.xml");
			ActivityStarter activity = AppHost.start();
			WidgetBase status = AppHost.widget(activity, 2);

			AppHost.tap(activity, 3);
			AppHost.waitFor("the download", () -> "güncellendi".equals(status.getProperty(WidgetBase.KEY_TEXT)));
			AppHost.tap(activity, 4);
			AppHost.waitFor("On False", () -> "güncel".equals(status.getProperty(WidgetBase.KEY_TEXT)));

			// Appending an XML comment changes the served bytes while leaving the described pages
			// alone, and that alone makes the next check report a new version.
			Files.write(served, "<!-- a new version -->".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			AppHost.tap(activity, 4);
			AppHost.waitFor("On True", () -> "yeni sürüm var".equals(status.getProperty(WidgetBase.KEY_TEXT)));
		}
	}
}
