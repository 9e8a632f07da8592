/*
 * Runs one chat exchange from end to end against a StandIn started from chat_server.py. A Peer
 * websocket client plays the other party, and the app is started through AppHost from
 * chat-server.xml after every CHAT_SERVER in it is rewritten to the server's port. The test sends
 * text and waits for the Peer's reply and receipt, then attaches a picture and checks that the
 * Peer receives an image message whose URL serves the same bytes the app wrote into MediaStand.
 * The Peer must be connected and the push id stored before AppHost.start, because the app
 * registers with the server as soon as it runs.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elrorix.chat.Message;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.activities.MediaViewerActivity;
import com.quaberix.flexcoder2.items.ImageButtonItem;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The chat widget talks through the chat server (stand-in stubs/servers/chat_server.py) with another
 * client: text with its ack and receipt, a reply, and an image attachment uploaded and sent by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
	/**
	 * Holds the rewritten definition, the server's store, the media folder and the picture; JUnit
	 * deletes it after the test, even when the test fails.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void textGoesBothWaysWithItsStatusAndAnImageGoesAsItsUploadedUrl() throws Exception {
		Path definition = folder.getRoot().toPath().resolve("chat.xml");
		// Try-with-resources closes the StandIn on every exit, including a failed assertion, so no
		// server process outlives the test; its store lives in the temporary folder.
		try (StandIn server = StandIn.start("chat_server.py", "--store", folder.newFolder("store").toString())) {
			Files.write(definition, new String(Files.readAllBytes(Paths.get("src/test/resources/chat-server.xml")), StandardCharsets.UTF_8)
					.replace("CHAT_SERVER", "127.0.0.1:" + server.port).getBytes(StandardCharsets.UTF_8));
			// The Peer identifies itself through its own deviceToken and apiKey query parameters,
			// which differ from the app's "telefon" token, so the two are separate chat parties.
			Peer station = new Peer(new URI("ws://127.0.0.1:" + server.port + "/chat?deviceToken=istasyon&apiKey=hava-durumu"));
			// connectBlocking returns false when the handshake fails, so a server that did not
			// come up stops the test here instead of at a later timeout.
			assertTrue(station.connectBlocking());
			// The device registered for push on an earlier run: its push id is the chat's device token.
			RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE)
					.edit().putString("regId", "telefon").commit();
			// Both storage permissions are granted up front, so no permission request interrupts
			// the attachment flow further down.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// The static folder must be set before the provider exists, because openFile and
			// delete resolve every URI against it.
			MediaStand.folder = folder.newFolder("media");
			// Registers MediaStand under the authority "media", so the app's media-store inserts
			// and file opens go to it.
			Robolectric.setupContentProvider(MediaStand.class, "media");
			AppHost.installDefinition(definition.toString());
			ActivityStarter activity = AppHost.start();
			// Widget 2 is the chat widget; widget 3 is the status label and widget 4 the reply
			// label that the definition's events fill.
			WidgetBase chat = AppHost.widget(activity, 2);
			// The label only reads "bağlı" after the definition's On Connected event has run, so
			// sending before this point could go out before the socket is up.
			AppHost.waitFor("On Connected", () -> "bağlı".equals(AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT)));

			// The chat widget holds exactly two ImageButtonItems; the test tells them apart by
			// position instead of by child order.
			List<View> buttons = children(chat, ImageButtonItem.class);
			// The leftmost button (smaller getLeft) is attach, and the other one is send; this
			// needs the chat widget to be laid out already.
			View attach = buttons.get(0).getLeft() < buttons.get(1).getLeft() ? buttons.get(0) : buttons.get(1);
			View send = attach == buttons.get(0) ? buttons.get(1) : buttons.get(0);
			EditText input = (EditText) children(chat, EditText.class).get(0);
			input.setText("Merhaba");
			AppHost.tap(activity, send);
			// The Peer answers every TXT message with "Cevap: " plus its text, so this label text
			// proves the message travelled there and back.
			AppHost.waitFor("the reply", () -> "Cevap: Merhaba".equals(AppHost.widget(activity, 4).getProperty(WidgetBase.KEY_TEXT)));
			// Sent (ACK), then delivered (the station's receipt).
			AppHost.waitFor("the receipt", () -> "2".equals(ownMessage(chat, "Merhaba").getStatus()));

			// A 40x30 PNG with all pixels left at zero; its content does not matter, only that the
			// same bytes come back from the server.
			File picture = folder.newFile("picture.png");
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
			AppHost.tap(activity, attach);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Galeriden Seç
			ShadowActivity host = shadowOf(activity);
			// The first activity started for a result is the gallery picker; answering it with the
			// picture's file URI takes the place of the user choosing the file.
			host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			// After the pick, the app starts MediaViewerActivity for a result; its intent is kept
			// so the viewer's result can be routed back to the right request.
			Intent viewerIntent = host.getNextStartedActivityForResult().intent;
			// Robolectric does not launch activities that the app starts, so the viewer is built
			// by hand from the recorded intent.
			MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, viewerIntent).setup().get();
			AppHost.tap(viewer, children(viewer.getWindow().getDecorView(), Button.class).get(1)); // Gönder
			// Hands the viewer's result code back to the chat activity with no data, which
			// continues the upload and the send.
			host.receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), null);
			// Image is set only by a non-TXT MSG_SEND that reaches the Peer, so this waits for the
			// attachment message itself.
			AppHost.waitFor("the image message", () -> station.image != null);

			assertEquals("IMG", station.image.get("type").getAsString());
			String url = station.image.get("value").getAsString();
			assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port + "/attachment/"));
			try (InputStream served = new URL(url).openStream()) {
				// The media folder is expected to hold exactly one file, the one the app wrote
				// through openFile; the bytes served at the URL must match it.
				assertArrayEquals(Files.readAllBytes(MediaStand.folder.listFiles()[0].toPath()), served.readAllBytes());
			}
			// Closes the Peer's socket before the try block closes the StandIn.
			station.closeBlocking();
		}
	}

	/** The own message with this text as the chat widget lists it. */
	private static Message ownMessage(WidgetBase chat, String text) {
		// Takes the first ListView inside the chat widget as its message list.
		ListView list = (ListView) children(chat, ListView.class).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Message message = (Message) list.getAdapter().getItem(i);
			// build() is called on each item before getValue and getSender are read; own messages
			// are the ones whose sender is empty.
			message.build();
			if (text.equals(message.getValue()) && message.getSender().isEmpty()) {
				return message;
			}
		}
		// Fails when no matching own message is listed.
		throw new AssertionError("no own message " + text);
	}

	/**
	 * Walks the view tree depth first and returns every view of the given type, the root included,
	 * with parents before their children and children in index order.
	 */
	private static List<View> children(View view, Class<?> type) {
		List<View> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(children(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The other chat client: it confirms each message it gets, answers text and keeps the last image message. */
	private static final class Peer extends WebSocketClient {
		/**
		 * Volatile because onMessage runs on the websocket client's thread while the test thread
		 * polls this field.
		 */
		volatile JsonObject image;

		Peer(URI uri) {
			super(uri);
		}

		@Override
		public void onMessage(String text) {
			JsonObject message = JsonParser.parseString(text).getAsJsonObject();
			// Frames whose code is not MSG_SEND, such as acks and receipts, are ignored.
			if (!"MSG_SEND".equals(message.get("code").getAsString())) {
				return;
			}
			// The receipt echoes the incoming ack_s; this is what moves the app's own message to
			// status "2".
			send("{\"code\":\"MSG_RECEIVED\",\"ack_s\":\"" + message.get("ack_s").getAsString() + "\"}");
			if ("TXT".equals(message.get("type").getAsString())) {
				JsonObject reply = new JsonObject();
				reply.addProperty("code", "MSG_SEND");
				// The reply goes back to whoever sent the message, so it reaches the app's chat.
				reply.addProperty("receiver", message.get("sender").getAsString());
				// Each reply gets a fresh random ack_s.
				reply.addProperty("ack_s", UUID.randomUUID().toString());
				reply.addProperty("type", "TXT");
				reply.addProperty("value", "Cevap: " + message.get("value").getAsString());
				send(reply.toString());
			} else {
				// Any non-TXT message replaces the last one kept, so the last image wins.
				image = message;
			}
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	/** The device's media store: images inserted into it are files of a folder. */
	public static final class MediaStand extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets this
		 * field before registering it.
		 */
		static File folder;
		/**
		 * Shared by every instance and never reset, so the first insert in the JVM gets id 1, the
		 * next one 2, and so on.
		 */
		private static int count;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, ++count);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Maps a content URI whose last segment is an id, for example 1, to the file "1.jpg"
			// in the folder, opened in the mode the caller asked for.
			return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment() + ".jpg"), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Reports one row updated without storing anything.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Returns 1 only when the matching id.jpg file existed and was deleted.
			return new File(folder, uri.getLastPathSegment() + ".jpg").delete() ? 1 : 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports image/jpeg, even though the test writes a PNG.
			return "image/jpeg";
		}
	}
}
