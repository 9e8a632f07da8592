/*
 * Runs a chat widget that keeps a WebSocket open to a configured host, sends text, contact,
 * location and media messages to one receiver, and stores every sent message in a local database
 * before refreshing the list on the UI thread. The connection starts on show; once connected, a
 * periodic timer pings the server and reconnects whenever the socket is found closed, and socket
 * callbacks are moved onto a Handler through the post methods. Sending uses one pattern
 * throughout: build a MSG_SEND message, send it if the socket is open, store it locally, otherwise
 * reconnect and drop the send. Widget configuration goes through string keys (setProperty,
 * getProperty) and XML PROPERTY nodes, which also reload the button and panel images.
 */
package com.quaberix.flexcoder2.items;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.elrorix.chat.ChatDatabase;
import com.elrorix.chat.Message;
import com.elrorix.chat.MessageCode;
import com.elrorix.chat.MessageListAdapter;
import com.elrorix.chat.MessageType;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.MediaViewerActivity;
import com.quaberix.flexcoder2.interfaces.ActivityCallback;
import com.quaberix.flexcoder2.interfaces.ChangeListener;
import com.quaberix.flexcoder2.interfaces.ResponseListener;
import com.quaberix.flexcoder2.interfaces.TickListener;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Chat page widget; the constructor publishes itself in the static instance field, so the most
 * recently built ChatView is the one other code reaches through instance.
 */
public final class ChatView extends WidgetBase implements ResponseListener, ActivityCallback, TickListener, ChangeListener {

	public String host = "";
	public String apiKey = "";
	public String receiver = "";
	/**
	 * -1 means no CSS id has been set, and appendPropertiesXml then writes no property for it.
	 */
	public int editboxCssId = -1;
	/**
	 * Seconds between timer ticks; multiplied by 1000 when the timer is restarted in
	 * onSocketConnected, so a change only takes effect on the next connection.
	 */
	public int refreshSeconds = defaultPingPeriod;
	public String senderBalloonColor = "ffffff";
	public String receiverBalloonColor = "ffffff";

	boolean pendingSave = false;
	boolean pendingLoad = false;

	TextItem inputBox;
	public ImageSource sendNormalImage;
	public ImageSource sendSelectedImage;
	public ImageSource chatboxImage;
	public ImageSource attachNormalImage;
	public ImageSource attachSelectedImage;
	ImageButtonItem attachButton;
	ImageButtonItem sendButton;
	ImageItem chatBox;
	ListView messageList;
	MessageListAdapter adapter;

	int rowHeight = 97;
	int bubbleMargin = 77;
	int bubbleMarginSmall = 77;
	int avatarSize = 71;
	int avatarMargin = 71;

	int iconSize = 72;

	int spacing = 10;

	/**
	 * Static and shared by every instance; getProperty reads it for KEY_SELECTED_VALUE and returns
	 * an empty string while it is null.
	 */
	static Message lastMessage = null;
	/**
	 * Created lazily in connect on the calling thread, so the post methods must not run before
	 * connect has been called once.
	 */
	Handler handler;
	WebSocket socket;
	PeriodicTimer timer;
	public static int defaultPingPeriod = 10;

	/**
	 * Message to forward on the next sendPendingMessage; only its value and type are copied into a
	 * fresh message for the current receiver.
	 */
	private Message pendingMessage;
	private Ringtone ringtone;
	private Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	
	private Runnable refreshTask;
	private Runnable reloadInPlaceTask;

	public static ChatView instance = null;
	/**
	 * Static and persisted under the Chat preferences by loadKeyboardHeight and
	 * saveKeyboardHeight, defaulting to 0 when nothing was saved.
	 */
	static int keyboardHeight = 0;

	public ChatView(Context context, PageView page, int id) {
		super(context, page, id);
		type = TYPE_CHAT;
		int logicalScreenWidth, logicalScreenHeight;

		// Set first so that code reached through the layout task can already find this widget
		// through instance.
		instance = this;
		sendNormalImage = new ImageSource(-1);
		sendSelectedImage = new ImageSource(-1);
		chatboxImage = new ImageSource(-1);
		attachNormalImage = new ImageSource(-1);
		attachSelectedImage = new ImageSource(-1);

		logicalScreenWidth = DynamicActivity.activityInstance.updateWidth();
		// The width comes from the activity's logical screen width; the height is passed as -2,
		// which setSize receives unchanged.
		logicalScreenHeight = -2;
		this.setSize(logicalScreenWidth, logicalScreenHeight);

		// Layout is built later on the UI thread, so inputBox, the buttons and the list can still
		// be null right after the constructor returns.
		DynamicActivity.activityInstance.runOnUiThread(new InitLayoutTask(this));

		timer = new PeriodicTimer();
		refreshTask = new RefreshTask(this);

		reloadInPlaceTask = new ReloadInPlaceTask(this);
	}

	/**
	 * Copies the pending value and type into a new MSG_SEND message addressed to receiver, stamps
	 * a create date and ACK, sends it and stores it as local; with no open socket it reconnects
	 * instead.
	 */
	final void sendPendingMessage() {
		if (pendingMessage != null) {
			if (socket != null && socket.isOpen()) {
				final Message message = new Message();
				message.code = MessageCode.MSG_SEND;
				message.receiver = receiver;
				message.generateCreateDate();
				message.generateACK();

				final String text = pendingMessage.getValue();
				message.setValue(text);
				message.setType(pendingMessage.getType());
				socket.send(message.toString());

				storeMessage(message, true);
			} else
				reconnect();
			// Cleared in both branches, so a message that could not be sent here is not retried by
			// the reconnect.
			pendingMessage = null;
		}
	}

	/**
	 * With no socket, opens one asynchronously and finishes in onSocketConnected through
	 * SocketConnectCallback; with an existing socket it only flushes the pending message.
	 */
	public void connect() {
		if (handler == null)
			handler = new Handler();
		if (socket == null) {
			final SocketConnectCallback callback = new SocketConnectCallback(this);
			final String url = "ws://" + host + "/chat?deviceToken=" + DynamicActivity.activityInstance.getPushId()
					+ "&apiKey=" + apiKey;
			AsyncHttpClient.getDefaultInstance().websocket(url, (String) null, callback);
		} else
			sendPendingMessage();
	}

	/**
	 * Called once the socket opens; the order below matters: callbacks are attached before any
	 * send, the timer is restarted, unread messages are requested, and the pending message goes
	 * out last.
	 */
	void onSocketConnected(WebSocket webSocket) {
		socket = webSocket;
		socket.setStringCallback(new MessageCallback(this));
		socket.setClosedCallback(new SocketClosedCallback(this));
		socket.setEndCallback(new SocketEndCallback(this));
		// Restart ping timer
		try {
			// Cancelling first keeps a reconnect from leaving two timers pinging; a failure to
			// cancel is ignored so the restart still runs.
			timer.cancelTimer();
		} catch (Exception ex) {
		}
		try {
			if (timer == null)
				timer = new PeriodicTimer();
			// Both the first delay and the period equal refreshSeconds, e.g. 10 seconds gives a
			// first tick after 10000 ms and one every 10000 ms after that.
			timer.startTimer(refreshSeconds * 1000, refreshSeconds * 1000, this);
		} catch (Exception ex) {
		}
		fireEvent(EventList.onConnected);
		// Request unread messages
		if (socket != null && socket.isOpen()) {
			// UNREAD_LIST carries no receiver or value; it only asks the server to send messages
			// that arrived while disconnected.
			Message message = new Message();
			message.code = MessageCode.UNREAD_LIST;
			socket.send(message.toString());
		} else
			reconnect();
		// Input is enabled only after a connection exists, then the soft keyboard is hidden; a
		// failure to hide is printed and does not stop the flush below.
		inputBox.setEnabled(true);
		try {
			((InputMethodManager) DynamicActivity.activityInstance.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sendPendingMessage();
	}

	void postMessageReceived() {
		// Each post method runs its task through the Handler with zero delay, moving work from the
		// socket's callback thread onto the thread that created the Handler in connect.
		handler.postDelayed(new MessageReceivedTask(this), 0L);
	}

	void postConnectionClosed() {
		handler.postDelayed(new ConnectionClosedTask(this), 0L);
	}

	void postConnectionEnded() {
		handler.postDelayed(new ConnectionEndedTask(this), 0L);
	}

	/**
	 * The server ended this device's session: the ping timer stops, the socket is closed without
	 * reconnecting, and On Logout runs.
	 */
	void handleLogout() {
		timer.cancelTimer();
		if (socket != null) {
			// The closed callback is removed before closing, so this deliberate close is not
			// reported through the callback set in onSocketConnected.
			socket.setClosedCallback(null);
			socket.close();
		}
		socket = null;
		fireEvent(EventList.onLogout);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Showing the page is what opens the socket; a page that is never shown never connects.
		connect();
	}

	@Override
	public void onHttpConnect(String url) {
	}

	@Override
	public void onReturn(byte[] bytesReturned) {
		
	}

	@Override
	public void onError(Exception ex, boolean refreshJson) {
		
	}

	/**
	 * Detaches and closes any current socket before clearing it, so the following connect always
	 * opens a new socket instead of only flushing.
	 */
	final void reconnect() {
		if (socket != null) {
			socket.setClosedCallback(null);
			socket.close();
		}
		socket = null;
		connect();
	}

	/**
	 * Confirms delivery by echoing the incoming message's ack_s in a MSG_RECEIVED message; it
	 * checks only for a null socket, not whether it is open.
	 */
	public void sendReceipt(Message msg) {
		if (socket != null) {
			Message message = new Message();
			message.code = MessageCode.MSG_RECEIVED;
			message.ack_s = msg.ack_s;
			socket.send(message.toString());
		}
	}

	/**
	 * Sound and notification happen only while the activity is not resumed; in the foreground a
	 * previously playing ringtone is still stopped.
	 */
	public void notifyMessage(Message msg) {
		try {
			if (ringtone == null)
				ringtone = RingtoneManager.getRingtone(appContext, defaultSoundUri);
			else
				ringtone.stop();
			if (!DynamicActivity.isResumed)
				ringtone.play();
			if (!DynamicActivity.isResumed) {
				String senderName = msg.getSenderName();
				String text = msg.getValue();
				NotificationManager notificationManager;
				notificationManager = (NotificationManager) DynamicActivity.activityInstance
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = DynamicActivity.activityInstance.getLaunchIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The launch intent's flags bring an existing activity to the front instead of
				// stacking a new one, and FLAG_UPDATE_CURRENT refreshes the extras of any earlier
				// PendingIntent with request code 0.
				PendingIntent pIntent = PendingIntent.getActivity(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder(appContext);
				builder.setSmallIcon(DrawableIds.notificationIcon);
				builder.setTicker("");
				builder.setContentTitle(senderName);
				builder.setContentText(text);
				builder.setWhen(System.currentTimeMillis());
				builder.setDefaults(Notification.DEFAULT_ALL);
				builder.setContentIntent(pIntent);
				Notification notification = builder.build();
				// The fixed id 10 makes each new notification replace the previous one, so at most
				// one chat notification is shown.
				notificationManager.notify(10, notification);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onAudioPicked(Uri uri) {
		// A null uri means nothing was picked and nothing is sent.
		if (uri != null)
			sendAttachment(uri, MessageType.AUD.getValue());
	}

	@Override
	public void onVideoPicked(Uri uri) {
		if (uri != null)
			sendAttachment(uri, MessageType.VID.getValue());
	}

	@Override
	public void onFileSelected(File file, boolean openViewer) {
		// With openViewer the file is shown in MediaViewerActivity under the "url" extra;
		// otherwise it is scaled, rotated and sent as an image by sendImage.
		if (openViewer) {
			Intent intent = new Intent(appContext, MediaViewerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", file.getAbsolutePath());
			intent.putExtras(bundle);
			DynamicActivity.activityInstance.startActivityForResult(intent, 0);
		} else
			sendImage(file.getAbsolutePath());
	}

	@Override
	public void onPickCancelled() {
	}

	public void showMessageMenu(int position) {
		final Message message = (Message) adapter.getItem(position);
		final String[] items;
		// Text messages get a three-entry menu and every other type a two-entry one;
		// ItemMenuListener receives the list position to act on.
		if (message != null && message.getType().compareTo(MessageType.TXT.getValue()) == 0)
			items = new String[] { "Mesajı Sil", "Yönlendir", "Panoya Kopyala" };
		else
			items = new String[] { "Mesajı Sil", "Yönlendir" };
		final ItemMenuListener onSelect = new ItemMenuListener(this, position);
		DynamicActivity.activityInstance.showItemsList(items, "", onSelect);
	}

	/**
	 * Needs inputBox to exist, so it must run after the layout task; it ends with a refresh so the
	 * list is populated right away.
	 */
	public void bindListeners() {
		// Touch listener for the input field
		inputBox.editText.setOnTouchListener(new InputTouchListener(this));
		// Keyboard height listener
		inputBox.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
		// Populate list
		requestRefresh();
	}

	/**
	 * The database write happens on the calling thread and only the list refresh is posted to the
	 * UI thread.
	 */
	public void storeMessage(Message message, boolean isLocal) {
		// Add to local database
		ChatDatabase.getInstance().addMessage(message, isLocal);
		requestRefresh();
	}

	private void sendAttachment(Uri uri, String type) {
		final String url = "http://" + host + "/attachment/upload";
		if (socket != null && socket.isOpen()) {
			Message message = new Message();
			message.code = MessageCode.MSG_SEND;
			message.receiver = receiver;
			message.generateCreateDate();
			message.generateACK();

			message.setType(type);

			Message.webSocketClient = socket;
			message.sendAttachment(url, uri);

			storeMessage(message, true);
		} else
			reconnect();
	}

	@Override
	public void onContactPicked(Uri contactData) {
		// Reads the contact's display name and id, then collects phone and email through separate
		// queries keyed by that id.
		if (contactData != null) {
			Cursor c = DynamicActivity.activityInstance.managedQuery(contactData, null, null, null, null);
			String name = "";
			String phone = "";
			String email = "";
			ContentResolver cr = DynamicActivity.activityInstance.getContentResolver();
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
				while (pCur.moveToNext()) {
					String n = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					// Only the mobile number is kept
					switch (type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						// Only TYPE_MOBILE numbers are kept, and with several mobile numbers the
						// last row read wins.
						phone = n;
						break;
					}
				}
				pCur.close();
				Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
				while (emailCur.moveToNext()) {
					// The last email address is kept
					email = emailCur.getString(emailCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				}
				emailCur.close();
			}
			// A contact row that could not be read still sends with empty fields, giving the text
			// ";;".
			if (socket != null && socket.isOpen()) {
				final Message message = new Message();
				message.code = MessageCode.MSG_SEND;
				message.receiver = receiver;
				message.generateCreateDate();
				message.generateACK();

				final String text = name + ";" + phone + ";" + email;
				message.setValue(text);
				message.setType(MessageType.CON.getValue());
				socket.send(message.toString());

				storeMessage(message, true);
			} else
				reconnect();
		}
	}

	/**
	 * An empty geoCode sends nothing; any other string is sent unchanged as a MAP message.
	 */
	public void sendLocation(String geoCode) {
		// Check data for validity
		if (geoCode.compareTo("") != 0) {
			// Send message if socket exists
			if (socket != null && socket.isOpen()) {
				// Populate message
				final Message message = new Message();
				message.code = MessageCode.MSG_SEND;
				message.receiver = receiver;
				message.generateCreateDate();
				message.generateACK();

				// Assign message entries
				final String text = geoCode;
				message.setValue(text);
				message.setType(MessageType.MAP.getValue());
				// Send and add to local
				socket.send(message.toString());
				storeMessage(message, true);
			} else
				reconnect();
		}
	}

	/**
	 * The second argument is true for messages the adapter does not mark as remote, i.e. ones this
	 * device sent; the list is then reloaded in place on the UI thread.
	 */
	public void deleteMessage(Message message) {
		// Remove from local database
		ChatDatabase.getInstance().deleteMessage(message, !adapter.isRemote(message));
		if (reloadInPlaceTask != null)
			DynamicActivity.activityInstance.runOnUiThread(reloadInPlaceTask);
		fireEvent(EventList.onMessageDelete);
	}

	/**
	 * Nothing is sent here; the message waits for the next sendPendingMessage, which connect or
	 * onSocketConnected calls.
	 */
	public void setPendingMessage(Message message) {
		pendingMessage = message;
		fireEvent(EventList.onMessageRedirect);
	}

	/**
	 * Only the exact strings VIDEO, IMAGE, CONTACT and AUDIO are handled; null or any other value
	 * does nothing, and results return through the ActivityCallback methods of instance.
	 */
	public void onAttachmentType(String type) {
		if (type != null) {
			if (type.compareTo("VIDEO") == 0)
				showAttachmentPicker(false);
			else if (type.compareTo("IMAGE") == 0)
				showAttachmentPicker(true);
			else if (type.compareTo("CONTACT") == 0)
				DynamicActivity.activityInstance.requestContactPick(instance);
			else if (type.compareTo("AUDIO") == 0)
				DynamicActivity.activityInstance.requestAudioRecord(instance);
		}
	}

	/**
	 * Offers two choices; ChoiceDialogListener keeps isImage so the chosen source is applied to
	 * images or to video.
	 */
	private void showAttachmentPicker(boolean isImage) {
		final String[] items = new String[] { "Kameradan Çek", "Galeriden Seç" };
		final ChoiceDialogListener onSelect = new ChoiceDialogListener(this, isImage);
		DynamicActivity.activityInstance.showItemsList(items, "", onSelect);
	}

	@Override
	public void onChanged(WidgetBase view) {
		// Not valid view?
		if (view != null) {
			// Send message button clicked?
			if (view.equals(sendButton)) {
				// Check inputed data
				final String text = inputBox.getText();
				// Empty input sends nothing; when the socket is closed the text stays in the box
				// while reconnecting, and it is cleared only after a successful send.
				if (text.compareTo("") != 0) {
					// Send message if socket exists
					if (socket != null && socket.isOpen()) {
						// Populate message
						final Message message = new Message();
						message.code = MessageCode.MSG_SEND;
						message.receiver = receiver;
						message.generateCreateDate();
						message.generateACK();

						// Assign message entries
						message.setValue(text);
						message.setType(MessageType.TXT.getValue());
						// Send and add to local
						socket.send(message.toString());
						storeMessage(message, true);
						inputBox.setText("");
					} else
						reconnect();
				}
			}
			// Add button clicked?
			else if (view.equals(attachButton))
				fireEvent(EventList.onAttachmentSelected);
		}
	}

	/**
	 * Only a cached image yields its cache key; null or any other input type serializes as 0.
	 */
	private static int valueOf(ImageSource imageSource) {
		// Not valid image?
		if (imageSource == null || imageSource.inputType != ImageSource.TYPE_CACHED)
			return 0;
		// Has valid cached image
		return imageSource.cacheKey;
	}

	/**
	 * Appends chat properties, including cached image sources, to the XML element
	 */
	@Override
	public Element appendPropertiesXml(Document propertyDocument, Element parent) {
		// Add inherited properties
		parent = super.appendPropertiesXml(propertyDocument, parent);
		// Url property
		if (host != null && host.compareTo("") != 0) {
			// Host, API key and receiver are written only when non-empty, and the CSS id only when
			// not -1, so unset values leave no PROPERTY node.
			Element element = propertyDocument.createElement("PROPERTY");
			element.setAttribute("Name", KEY_URL);
			element.setAttribute("Value", host);
			parent.appendChild(element);
		}
		// Api key property
		if (apiKey != null && apiKey.compareTo("") != 0) {
			Element element = propertyDocument.createElement("PROPERTY");
			element.setAttribute("Name", KEY_API_KEY);
			element.setAttribute("Value", apiKey);
			parent.appendChild(element);
		}
		// Receiver property
		if (receiver != null && receiver.compareTo("") != 0) {
			Element element = propertyDocument.createElement("PROPERTY");
			element.setAttribute("Name", KEY_RECEIVER_ID);
			element.setAttribute("Value", receiver);
			parent.appendChild(element);
		}
		// Edit box css id property
		if (editboxCssId != -1) {
			Element element = propertyDocument.createElement("PROPERTY");
			element.setAttribute("Name", KEY_EDITBOX_CSS_ID);
			element.setAttribute("Value", editboxCssId + "");
			parent.appendChild(element);
		}
		// Send button normal image property
		Element element = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		element.setAttribute("Name", KEY_SEND_BUTTON_NORMAL);
		CacheManager.getInstance();
		element.setAttribute("Value", valueOf(sendNormalImage) + "");
		// Set image source properties
		if (sendNormalImage != null)
			sendNormalImage.toXml(element);
		parent.appendChild(element);
		// Send button selected image property
		Element downButtonProperty = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		downButtonProperty.setAttribute("Name", KEY_SEND_BUTTON_SELECTED);
		CacheManager.getInstance();
		downButtonProperty.setAttribute("Value", valueOf(sendSelectedImage) + "");
		// Set image source properties
		if (sendSelectedImage != null)
			sendSelectedImage.toXml(downButtonProperty);
		parent.appendChild(downButtonProperty);
		// Chat panel resource property
		Element chatPanelResourceProperty = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		chatPanelResourceProperty.setAttribute("Name", KEY_CHATBOX_RESOURCE);
		CacheManager.getInstance();
		chatPanelResourceProperty.setAttribute("Value", valueOf(chatboxImage) + "");
		// Set image source properties
		if (chatboxImage != null)
			chatboxImage.toXml(chatPanelResourceProperty);
		parent.appendChild(chatPanelResourceProperty);
		// Attachment button normal image property
		Element attachUpButtonProperty = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		attachUpButtonProperty.setAttribute("Name", KEY_ATTACHMENT_BUTTON_NORMAL);
		CacheManager.getInstance();
		attachUpButtonProperty.setAttribute("Value", valueOf(attachNormalImage) + "");
		// Set image source properties
		if (attachNormalImage != null)
			attachNormalImage.toXml(attachUpButtonProperty);
		parent.appendChild(attachUpButtonProperty);
		// Attachment button selected image property
		Element attachDownButtonProperty = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		attachDownButtonProperty.setAttribute("Name", KEY_ATTACHMENT_BUTTON_SELECTED);
		CacheManager.getInstance();
		attachDownButtonProperty.setAttribute("Value", valueOf(attachSelectedImage) + "");
		// Set image source properties
		if (attachSelectedImage != null)
			attachSelectedImage.toXml(attachDownButtonProperty);
		parent.appendChild(attachDownButtonProperty);
		// Sender balloon color property
		Element listBgProperty = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		listBgProperty.setAttribute("Name", KEY_SENDER_BALLOON_COLOR);
		CacheManager.getInstance();
		// Both balloon colors are always written, even when they still hold the "ffffff" default.
		listBgProperty.setAttribute("Value", senderBalloonColor);
		parent.appendChild(listBgProperty);
		// Receiver balloon color property
		Element userColor = propertyDocument.createElement("PROPERTY");
		CacheManager.getInstance();
		userColor.setAttribute("Name", KEY_RECEIVER_BALLOON_COLOR);
		CacheManager.getInstance();
		userColor.setAttribute("Value", receiverBalloonColor);
		parent.appendChild(userColor);
		// Ping period property
		if (refreshSeconds != defaultPingPeriod) {
			Element pingPeriod = propertyDocument.createElement("PROPERTY");
			pingPeriod.setAttribute("Name", KEY_PING_PERIOD);
			pingPeriod.setAttribute("Value", refreshSeconds + "");
			parent.appendChild(pingPeriod);
		}
		// Return inherited
		return parent;
	}

	@Override
	public void readPropertyNode(Node eventNode) {
		// Check children
		NodeList propertyNodes = eventNode.getChildNodes();
		// Each PROPERTY child is also handed to the superclass, so shared keys are read there and
		// chat keys here; non-PROPERTY nodes are skipped.
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			// Property node?
			Node currentItem = propertyNodes.item(i);
			if (currentItem.getNodeName().compareTo("PROPERTY") == 0) {
				// Extract key and value
				String key = currentItem.getAttributes().getNamedItem("Name").getNodeValue();
				String value = currentItem.getAttributes().getNamedItem("Value").getNodeValue();
				super.readPropertyNode(currentItem);
				// Url property?
				if (key.compareTo(KEY_URL) == 0)
					host = value;
				// Api key property?
				else if (key.compareTo(KEY_API_KEY) == 0)
					apiKey = value;
				// Receiver property?
				else if (key.compareTo(KEY_RECEIVER_ID) == 0)
					setReceiver(value);
				// Buton normal image property?
				else if (key.compareTo(KEY_SEND_BUTTON_NORMAL) == 0) {
					// Image keys need an integer Value; the cache key is set before readXml and
					// the button bitmap is reloaded last, so sendButton, chatBox and attachButton
					// must already exist.
					sendNormalImage.setCacheKey(Integer.parseInt(value));
					sendNormalImage.readXml(currentItem);
					sendButton.loadNormalBitmap();
				}
				// Buton selected image property?
				else if (key.compareTo(KEY_SEND_BUTTON_SELECTED) == 0) {
					sendSelectedImage.setCacheKey(Integer.parseInt(value));
					sendSelectedImage.readXml(currentItem);
					sendButton.loadSelectedBitmap();
				}
				// Chat resource
				else if (key.compareTo(KEY_CHATBOX_RESOURCE) == 0) {
					chatboxImage.setCacheKey(Integer.parseInt(value));
					chatboxImage.readXml(currentItem);
					chatBox.loadImage();
				}
				// Edit box css id
				else if (key.compareTo(KEY_EDITBOX_CSS_ID) == 0)
					setEditboxCssId(Integer.parseInt(value));
				// Buton normal image property?
				else if (key.compareTo(KEY_ATTACHMENT_BUTTON_NORMAL) == 0) {
					attachNormalImage.setCacheKey(Integer.parseInt(value));
					attachNormalImage.readXml(currentItem);
					attachButton.loadNormalBitmap();
				}
				// Buton selected image property?
				else if (key.compareTo(KEY_ATTACHMENT_BUTTON_SELECTED) == 0) {
					attachSelectedImage.setCacheKey(Integer.parseInt(value));
					attachSelectedImage.readXml(currentItem);
					attachButton.loadSelectedBitmap();
				}
				// Sender balloon color
				else if (key.compareTo(KEY_SENDER_BALLOON_COLOR) == 0)
					senderBalloonColor = value;
				// Receiver balloon color
				else if (key.compareTo(KEY_RECEIVER_BALLOON_COLOR) == 0)
					receiverBalloonColor = value;
				// Ping period
				else if (key.compareTo(KEY_PING_PERIOD) == 0)
					setPingPeriod(value);
			}
		}
		// Reset buttons to normal image
		sendButton.showNormalImage();
	}

	@Override
	public String getProperty(String name) {
		// Property parseable by superclass?
		String value = super.getProperty(name);
		// No value returned by super method?
		if (value == null) {
			// Url property
			if (name.compareTo(KEY_URL) == 0)
				value = host;
			// ApiKey property
			else if (name.compareTo(KEY_API_KEY) == 0)
				value = apiKey;
			// Receiver property
			else if (name.compareTo(KEY_RECEIVER_ID) == 0)
				value = receiver;
			// Send buton normal image property?
			else if (name.compareTo(KEY_SEND_BUTTON_NORMAL) == 0)
				value = sendNormalImage.serialize();
			// Send buton selected image property?
			else if (name.compareTo(KEY_SEND_BUTTON_SELECTED) == 0)
				value = sendSelectedImage.serialize();
			// Chat widget resource
			else if (name.compareTo(KEY_CHATBOX_RESOURCE) == 0)
				value = chatboxImage.serialize();
			// Edit box css id property?
			else if (name.compareTo(KEY_EDITBOX_CSS_ID) == 0)
				value = editboxCssId + "";
			// Integer time interval property
			else if (name.compareTo(KEY_PING_PERIOD) == 0)
				value = refreshSeconds + "";
			// Sender balloon color
			else if (name.compareTo(KEY_SENDER_BALLOON_COLOR) == 0)
				value = senderBalloonColor;
			// Receiver balloon color
			else if (name.compareTo(KEY_RECEIVER_BALLOON_COLOR) == 0)
				value = receiverBalloonColor;
			// Last message value
			else if (name.compareTo(KEY_SELECTED_VALUE) == 0) {
				// With no lastMessage the result is an empty string, never null.
				value = "";
				if (lastMessage != null)
					value = lastMessage.getValue();
			}
		}
		// Return value
		return value;
	}

	/**
	 * When the adapter exists it reloads messages for the new receiver before the list refresh is
	 * posted.
	 */
	private void setReceiver(String value) {
		receiver = value;
		if (adapter != null)
			adapter.loadMessages(value);
		requestRefresh();
	}

	@Override
	public boolean setProperty(String key, String value) {
		// Property parseable by superclass?
		if (!super.setProperty(key, value)) {
			// Url property?
			if (key.compareTo(KEY_URL) == 0)
				host = value;
			// Api key property?
			else if (key.compareTo(KEY_API_KEY) == 0)
				apiKey = value;
			// Receiver property?
			else if (key.compareTo(KEY_RECEIVER_ID) == 0)
				setReceiver(value);
			// Buton normal image property?
			else if (key.compareTo(KEY_SEND_BUTTON_NORMAL) == 0) {
				// Image keys parse the serialized value and recompute the layout at once, unlike
				// readPropertyNode, which reloads individual bitmaps.
				sendNormalImage.parse(value);
				recomputeLayout();
			}
			// Buton selected image property?
			else if (key.compareTo(KEY_SEND_BUTTON_SELECTED) == 0) {
				sendSelectedImage.parse(value);
				recomputeLayout();
			}
			// Chat background resource
			else if (key.compareTo(KEY_CHATBOX_RESOURCE) == 0) {
				chatboxImage.parse(value);
				recomputeLayout();
			}
			// Edit box css id property?
			else if (key.compareTo(KEY_EDITBOX_CSS_ID) == 0)
				setEditboxCssId(Integer.parseInt(value));
			// Attachment buton normal image property?
			else if (key.compareTo(KEY_ATTACHMENT_BUTTON_NORMAL) == 0) {
				attachNormalImage.parse(value);
				recomputeLayout();
			}
			// Buton selected image property?
			else if (key.compareTo(KEY_ATTACHMENT_BUTTON_SELECTED) == 0) {
				attachSelectedImage.parse(value);
				recomputeLayout();
			}
			// Sender balloon color
			else if (key.compareTo(KEY_SENDER_BALLOON_COLOR) == 0)
				senderBalloonColor = value;
			// Receiver balloon color
			else if (key.compareTo(KEY_RECEIVER_BALLOON_COLOR) == 0)
				receiverBalloonColor = value;
			// Ping period
			else if (key.compareTo(KEY_PING_PERIOD) == 0)
				setPingPeriod(value);
			// Not a chat property
			else
				return false;
			// Reached only for one of the chat keys handled above; an unmatched key returns false
			// from the else branch.
			return true;
		}
		return false;
	}

	/**
	 * The value is stored even when inputBox does not exist yet, and applied to it only when it
	 * does.
	 */
	private void setEditboxCssId(int value) {
		editboxCssId = value;
		// Bind value to editbox if exists
		if (inputBox != null)
			inputBox.setCssId(value);
	}

	/**
	 * A non-integer value leaves refreshSeconds unchanged; the new period takes effect at the next
	 * timer restart in onSocketConnected.
	 */
	private void setPingPeriod(String value) {
		try {
			refreshSeconds = Integer.parseInt(value);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Posting through runOnUiThread lets this be called from any thread; RefreshTask does the list
	 * update.
	 */
	public void requestRefresh() {
		if (refreshTask != null)
			DynamicActivity.activityInstance.runOnUiThread(refreshTask);
	}

	/**
	 * Decodes the image twice: first bounds only to size it, then the sampled pixels, then rotates
	 * to its EXIF orientation and sends the result as an IMG attachment.
	 */
	public void sendImage(String path) {
		File file = new File(path);
		InputStream is = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			is = new FileInputStream(file);
			BitmapFactory.decodeStream(is, null, option);
			int height = option.outHeight;
			int width = option.outWidth;
			// scale is the larger side as a percentage of the width parsed from "480%w"; e.g.
			// 1920x1080 with a 480 reference gives max(400, 225) = 400, shrinking the target to
			// 480x270.
			int scale = (Math.max(width * 100 / DynamicActivity.activityInstance.parseDimension("480%w"), height * 100
					/ DynamicActivity.activityInstance.parseDimension("480%w")));
			// Images already within the reference keep their size, since scale is then 100 or
			// less.
			if (scale > 100) {
				height = (height * 100) / scale;
				width = (width * 100) / scale;
			}
			// The sample size is computed for the reduced target, so the second decode loads fewer
			// pixels than the full image.
			option.inSampleSize = AppUtils.calculateInSampleSize(option, width, height);
			option.inJustDecodeBounds = false;
			is = new FileInputStream(file);
			Bitmap bmpTemp = BitmapFactory.decodeStream(is, null, option);
			Uri uri = Uri.fromFile(file);
			Bitmap bitmap = null;
			try {
				ExifInterface exif = new ExifInterface(uri.getPath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int rotate = 0;
				// Only the three rotation tags map to an angle; every other orientation, including
				// mirrored ones, leaves rotate at 0.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					rotate = 90;
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					rotate = 180;
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					rotate = 270;
				Matrix mat = new Matrix();
				if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
					mat.preRotate(rotate);
				}
				// The bitmap is redrawn through the matrix with filtering; if reading EXIF or
				// drawing throws, bitmap stays null.
				bitmap = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), mat, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The bitmap is written to the media store first, because sendAttachment uploads from
			// a Uri.
			sendAttachment(saveBitmapToUri(bitmap), MessageType.IMG.getValue());
		} catch (FileNotFoundException fileNotFound) {

		}
	}
	
	/**
	 * Inserts the bitmap into the media store titled with the current date and time and returns
	 * the Uri of the new entry, or null when anything fails.
	 */
	private static Uri saveBitmapToUri(Bitmap bitmap) {
		Uri result = null;
		try {
			String path = MediaStore.Images.Media.insertImage(
					DynamicActivity.activityInstance.getContentResolver(),
					bitmap,
					AppUtils.getDateString() + " " + AppUtils.getTimeHourMinute(),
					"Flexcoder tmp");
			result = Uri.parse(path);
		} catch (Exception ex) {
		}
		return result;
	}
	
	public String getReceiver() {
		return receiver;
	}

	@Override
	public void onTick() {
		if (socket == null || !socket.isOpen()) {
			reconnect();
			return;
		}
		Message message = new Message();
		message.code = MessageCode.PING;
		socket.send(message.toString());
	}
	
	/**
	 * Re-runs getView on each visible child with its existing view, updating rows in place without
	 * notifying the adapter of a data change.
	 */
	public void rebindVisibleRows() {
		int firstPosition = messageList.getFirstVisiblePosition();
		int lastPosition = messageList.getLastVisiblePosition();
		// Rebind every visible row to its current data
		for (int i = firstPosition; i <= lastPosition; i++) {
			// Children are indexed from the first visible row, so position i maps to child i -
			// firstPosition.
			View view = messageList.getChildAt(i - firstPosition);
			messageList.getAdapter().getView(i, view, messageList);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Any audio message still playing is stopped whenever the page refreshes or hides.
		Message.stopPlaying();
	}

	@Override
	public void onHide() {
		super.onHide();
		Message.stopPlaying();
	}

	/**
	 * Reads the height saved by saveKeyboardHeight, or 0 if none was saved.
	 */
	public static void loadKeyboardHeight() {
		SharedPreferences sharedPrefs = DynamicActivity.activityInstance.getSharedPreferences("Chat",
				Context.MODE_PRIVATE);
		keyboardHeight = sharedPrefs.getInt("keyBoardHeight", 0);
	}

	public static void saveKeyboardHeight() {
		SharedPreferences.Editor editor = DynamicActivity.activityInstance.getSharedPreferences("Chat",
				Context.MODE_PRIVATE).edit();
		editor.putInt("keyBoardHeight", keyboardHeight);
		// commit writes synchronously, so the height is on disk when the method returns.
		editor.commit();
	}
}
