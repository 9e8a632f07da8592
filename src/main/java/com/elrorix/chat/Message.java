package com.elrorix.chat;

import android.media.MediaPlayer;
import android.net.Uri;

import com.google.gson.Gson;
import com.koushikdutta.async.http.WebSocket;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.ChatView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * One chat message. Its JSON form (toString) is both the websocket frame and the stored DATA:
 * {"code":"MSG_SEND","receiver":"..","ack_s":"..","sender":"..","senderName":"..",
 * "senderColor":"#rrggbb","type":"TXT","value":"..","createDate":"<ms since 1970>",
 * "status":"0","uploadStatus":"0"}. Only code, and ack_s for ACK/MSG_RECEIVED, are needed; the
 * server fills sender, senderName and senderColor when it relays a message. status: "-1" failed,
 * "0" pending, "1" sent (ACK), "2" delivered (MSG_RECEIVED). uploadStatus "1" while an attachment
 * uploads.
 */
public final class Message {
	private static final Gson GSON = new Gson();

	/** The audio message now playing, if any. */
	public static Message activeMessage = null;
	/** The socket that attachment messages are sent on once their upload is done. */
	public static WebSocket webSocketClient = null;

	public String code = "";
	public String receiver = "";
	public String ack_s = "";
	private String sender = "";
	private String senderName = "";
	private String senderColor = "#000000";
	private String type = MessageType.TXT.getValue();
	private String value = "";
	private String createDate = "";
	private String status = "0";
	private String uploadStatus = "0";

	/** Stored JSON not parsed yet; build() parses it. */
	private transient String data;

	public Message() {
	}

	public Message(String data) {
		this.data = data;
	}

	/**
	 * Parses one frame; null when it is not a message.
	 */
	public static Message build(String payload) {
		try {
			Message message = GSON.fromJson(payload, Message.class);
			if (message == null || message.code == null)
				return null;
			return message;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Parses the JSON given to the constructor, once.
	 */
	public void build() {
		if (data == null)
			return;
		Message parsed = build(data);
		data = null;
		if (parsed != null) {
			code = parsed.code;
			receiver = parsed.receiver;
			ack_s = parsed.ack_s;
			sender = parsed.sender;
			senderName = parsed.senderName;
			senderColor = parsed.senderColor;
			type = parsed.type;
			value = parsed.value;
			createDate = parsed.createDate;
			status = parsed.status;
			uploadStatus = parsed.uploadStatus;
		}
	}

	@Override
	public String toString() {
		build();
		return GSON.toJson(this);
	}

	public void generateCreateDate() {
		createDate = String.valueOf(System.currentTimeMillis());
	}

	public void generateACK() {
		ack_s = UUID.randomUUID().toString();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender() {
		return sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderColor() {
		return senderColor;
	}

	public String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	/**
	 * Hour and minute of the creation date, e.g. "14:05".
	 */
	public String getTime() {
		try {
			return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(createDate)));
		} catch (Exception ex) {
			return createDate;
		}
	}

	/**
	 * Uploads the file at uri to url on a new thread (multipart/form-data, one part "file"; the
	 * response body is the attachment's address), then sends this message with that address as its
	 * value on webSocketClient. A failed upload or send marks the message failed.
	 */
	public void sendAttachment(String url, Uri uri) {
		uploadStatus = "1";
		new Thread(new AttachmentUpload(this, url, uri)).start();
	}

	/**
	 * Plays this audio message (its value is the attachment's address); it is activeMessage until
	 * it ends or stopPlaying is called.
	 */
	public void play() {
		stopPlaying();
		activeMessage = this;
		player = new MediaPlayer();
		Playback playback = new Playback();
		player.setOnPreparedListener(playback);
		player.setOnCompletionListener(playback);
		player.setOnErrorListener(playback);
		try {
			player.setDataSource(value);
			player.prepareAsync();
		} catch (Exception ex) {
			ex.printStackTrace();
			stopPlaying();
		}
	}

	public static void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
		activeMessage = null;
	}

	/** Messages are the same message when their ack_s are equal. */
	@Override
	public boolean equals(Object other) {
		return other instanceof Message && ack_s != null && ack_s.equals(((Message) other).ack_s);
	}

	@Override
	public int hashCode() {
		return ack_s == null ? 0 : ack_s.hashCode();
	}

	private static MediaPlayer player = null;

	private static final class Playback implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp == player)
				mp.start();
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			finished(mp);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			finished(mp);
			return true;
		}

		/** The playing icon goes back to the idle one. */
		private void finished(MediaPlayer mp) {
			if (mp != player)
				return;
			stopPlaying();
			if (ChatView.instance != null)
				ChatView.instance.rebindVisibleRows();
		}
	}

	private static final class AttachmentUpload implements Runnable {
		final Message message;
		final String url;
		final Uri uri;

		AttachmentUpload(Message message, String url, Uri uri) {
			this.message = message;
			this.url = url;
			this.uri = uri;
		}

		@Override
		public void run() {
			try {
				message.value = upload();
				message.uploadStatus = "0";
				webSocketClient.send(message.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				message.uploadStatus = "0";
				message.status = "-1";
			}
			ChatDatabase.getInstance().addMessage(message, true);
			if (ChatView.instance != null)
				ChatView.instance.requestRefresh();
		}

		private String upload() throws IOException {
			String boundary = "----ChatAttachment" + System.currentTimeMillis();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			InputStream in = DynamicActivity.activityInstance.getContentResolver().openInputStream(uri);
			if (in == null)
				throw new IOException("cannot read " + uri);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ uri.getLastPathSegment() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				copy(in, out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				in.close();
				out.close();
			}
			int responseCode = connection.getResponseCode();
			if (responseCode / 100 != 2)
				throw new IOException("upload failed: HTTP " + responseCode);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream response = connection.getInputStream();
			try {
				copy(response, body);
			} finally {
				response.close();
			}
			return body.toString("UTF-8").trim();
		}

		private static void copy(InputStream in, OutputStream out) throws IOException {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
	}
}
