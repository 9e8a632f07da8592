/*
 * Feeds a ListView with the chat messages stored for one receiver id, and picks one of ten row
 * layouts for each message by whether it is remote and by its type. The constructor records the
 * receiver id, which isRemote later compares against, and fetches the message list from
 * ChatDatabase. getItemViewType and getView both classify a message through viewTypeOf, so the
 * layout chosen for a row matches the view type reported to the ListView. getView inflates and
 * styles the balloon only for new rows. On every call it then fills in the text, links, picture,
 * upload progress, sender name and status icon from the message.
 */
package com.elrorix.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.ViewIds;
import com.quaberix.flexcoder2.activities.LayoutIds;
import com.quaberix.flexcoder2.interfaces.ImageLoadListener;
import com.quaberix.flexcoder2.items.ChatView;
import com.quaberix.flexcoder2.managers.ImageManager;

import java.util.Vector;

public final class MessageListAdapter extends BaseAdapter implements ImageLoadListener {

	private Context context;
	private Vector<Message> messages;
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value viewTypeOf can return, which is 0 to 9, because ListView expects
		// getItemViewType to stay below this count.
		return 10;
	}
	
	@Override
	public int getItemViewType(int position) {
		Message message = messages.get(position);
		// build() is called on the message before its type is read, as getView also does for each
		// message it touches.
		message.build();
		return viewTypeOf(message);
	}
	 
	public MessageListAdapter(Context context, String chatId) {
	    this.context = context;
	    loadMessages(chatId);
	}
	 
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The previous message is needed only for grouping, where the sender name is hidden when
		// the sender repeats.
		Message prevMessage = null;
		if (position > 0){
			prevMessage = messages.get(position-1);
			prevMessage.build();
		}
		
		Message message = messages.get(position);
		message.build();
		
		LayoutInflater inflater = (LayoutInflater) this.context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// ListView hands back a recycled row only from the same view type, so inflation and
		// balloon styling run just for new rows. Everything after this block is set again on each
		// call, because a reused row still shows its previous message.
		if (convertView == null){
			
			switch (viewTypeOf(message)){
			case 0: // remote text or unknown type
				convertView = inflater.inflate(LayoutIds.remoteTextItem, null);
				break;
			case 1: // remote image or map
				convertView = inflater.inflate(LayoutIds.remoteImageItem, null);
				break;	
			case 2: // remote video
				convertView = inflater.inflate(LayoutIds.remoteMediaItem, null);
				break;	
			case 3: // remote audio
				convertView = inflater.inflate(LayoutIds.remoteMediaItem, null);
				break;	
			case 4: // remote contact
				convertView = inflater.inflate(LayoutIds.remoteContactItem, null);
				break;	
			case 5: // text
				convertView = inflater.inflate(LayoutIds.ownTextItem, null);
				
				break;	
			case 6: // image or map
				convertView = inflater.inflate(LayoutIds.ownImageItem, null);
				break;	
			case 7: // video
				convertView = inflater.inflate(LayoutIds.ownMediaItem, null);
				break;	
			case 8: // audio
				convertView = inflater.inflate(LayoutIds.ownMediaItem, null);
				break;	
			case 9: // contact
				convertView = inflater.inflate(LayoutIds.ownContactItem, null);
				break;	
				 
			}
			
			LinearLayout body = (LinearLayout) convertView.findViewById(ViewIds.messageBody);
			boolean remote = true;
			// Types 5 to 9 are the own-message layouts, so the balloon side always follows the
			// layout bucket.
			if (viewTypeOf(message) >= 5){
				remote = false;
			}
			if (body != null){
				int cornerRadius = DynamicActivity.activityInstance.scaleWidth(15);
				GradientDrawable shape = (GradientDrawable) body.getBackground();
				// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
				// so own balloons get a square bottom-right corner and remote ones a square
				// bottom-left corner. The stored balloon colors are hex digits without the leading
				// #, and Color.parseColor throws if the result is not a valid color.
				if (!remote) {	 
					// rounded corners
					shape.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
						    0, 0, cornerRadius, cornerRadius }); 
					// background color
					shape.setColor(Color.parseColor("#" + ChatView.instance.senderBalloonColor));
				
				}else{
					// rounded corners
					shape.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
							cornerRadius, cornerRadius, 0, 0 });
					// background color
					shape.setColor(Color.parseColor("#" + ChatView.instance.receiverBalloonColor));
				}
			}
			
		}
		
		TextView time = (TextView) convertView.findViewById(ViewIds.messageTime);
		TextView messageText = (TextView) convertView.findViewById(ViewIds.messageText);
		TextView displayName = (TextView) convertView.findViewById(ViewIds.senderName);
		ImageView statusIcon = (ImageView) convertView.findViewById(ViewIds.statusIcon);
		ImageView picture = (ImageView) convertView.findViewById(ViewIds.messagePicture);
		 
		if (messageText != null){
			 if (message.getType().compareTo(MessageType.TXT.getValue()) == 0) {
			        SpannableString linkedText = new SpannableString( message.getValue() );  
			        // addLinks returns true only when it turned some part of the text into a link
			        // span.
			        boolean isLinkFound = Linkify.addLinks(linkedText, Linkify.ALL);  
			        if (!isLinkFound) {
			        	// Cleared for plain text so that a recycled row which earlier held links
			        	// stops handling link touches.
			        	messageText.setMovementMethod(null);
			            messageText.setText(message.getValue());
			        } else { 	       
			        	messageText.setMovementMethod(LinkMovementMethod.getInstance());
			        	// a zero-width space is appended after the linkified text
			            CharSequence finalText    = TextUtils.concat(linkedText, "\u200B");	
			        	messageText.setText(finalText); 
			        } 
			 } else if (message.getType().compareTo(MessageType.CON.getValue()) == 0) {
				 String contactStr = message.getValue();
				 if (contactStr != null){
					 // Only the part before the first ";" is shown, so "name;number" shows "name",
					 // and a value without ";" is shown whole.
					 String[] parts = contactStr.split(";");
					 contactStr = parts[0];
				 }
				 messageText.setText(contactStr);
			 }
		}
		
		if (picture != null){
			
			if (message.getType().compareTo(MessageType.IMG.getValue()) == 0) {
				// Both target dimensions use the same scaled width of 480. This adapter is passed
				// as the load listener, and its callbacks do nothing.
				ImageManager.loadImageInto(picture, message.getValue(), null, DynamicActivity.activityInstance.scaleWidth(480), DynamicActivity.activityInstance.scaleWidth(480), true, this);
			}else if (message.getType().compareTo(MessageType.MAP.getValue()) == 0) {
				// Each ";" in the stored value becomes "," before the value is appended as the
				// markers parameter of a static map request, so "a;b" is sent as "a,b".
				ImageManager.loadImageInto(picture, "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=640x320&maptype=roadmap&markers="+message.getValue().replace(";", ","), null,  DynamicActivity.activityInstance.scaleWidth(480), DynamicActivity.activityInstance.scaleWidth(480), true, this);
			}else { 
				 if (message.getType().compareTo(MessageType.VID.getValue()) == 0) {
					 picture.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.videoIcon));
				 }if (message.getType().compareTo(MessageType.AUD.getValue()) == 0) {

						// The playing icon goes to the message whose activeMessage field equals
						// it. Every other audio row gets the plain audio icon, which also resets a
						// recycled row.
						if (message.activeMessage!=null && message.activeMessage.equals(message)){
							picture.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.audioPlayingIcon));
						}else{
							picture.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.audioIcon));	
						}		
						 
				 }
				 ProgressBar pb = (ProgressBar) convertView.findViewById(ViewIds.uploadProgress);
				 if (pb != null){
					 
					 // The bar shows only while the status is "0" and the upload status is "1".
					 // Every other combination hides it, so a recycled row does not keep a spinner
					 // from its earlier message.
					 if (message.getStatus().compareTo("0") == 0){
						 //is it uploading?
						 if (message.getUploadStatus().compareTo("1") == 0){
							 pb.setVisibility(ProgressBar.VISIBLE);
						 }else{
							 pb.setVisibility(ProgressBar.GONE);
						 }
					 }else{
						 pb.setVisibility(ProgressBar.GONE);
					 }
					 
					 
				 }
			 }
		}
		
		if (time != null){
			time.setText(message.getTime());
		}
		 
		//group messages
		
		if (message.receiver.startsWith("G")){
			// For receiver ids starting with "G", a run of messages from one sender shows the name
			// once. With senders A, A, B at positions 0 to 2, the name appears at 0 and 2.
			if (message.getSender().compareTo("") != 0){
				if (prevMessage != null && prevMessage.getSender().compareTo(message.getSender()) == 0){
					if (displayName != null){
						displayName.setVisibility(TextView.GONE);
					}
				}else{
					if (displayName != null){
						displayName.setVisibility(TextView.VISIBLE);
						// Unlike the balloon colors, the sender color goes to parseColor as
						// stored, so it must already include the leading #.
						displayName.setTextColor(Color.parseColor(message.getSenderColor()));
						displayName.setText(message.getSenderName());
					}
				}
			}
		}else{
			if (displayName != null){
				displayName.setVisibility(TextView.GONE);
			}
		}
		 
		
		if (statusIcon != null){
			// Status "0" is the same value that gates the upload bar above.
			if (message.getStatus().compareTo("-1") == 0) {
				statusIcon.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.statusFailedIcon));
			}else if (message.getStatus().compareTo("0") == 0) {
				statusIcon.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.statusPendingIcon));
			}else if (message.getStatus().compareTo("1") == 0) {
				statusIcon.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.statusSentIcon));
			}else if (message.getStatus().compareTo("2") == 0) {
				statusIcon.setBackgroundDrawable(DynamicActivity.activityInstance.getResources().getDrawable(DrawableIds.statusDeliveredIcon));
			}
		}
		  
	    return convertView;
	}
	
	/**
	 * Sets receiver before fetching so that isRemote compares against the id whose messages are
	 * listed. Calling it again swaps the list, and the ListView shows the change only after
	 * notifyDataSetChanged.
	 */
	public void loadMessages(String receiverId){
		this.receiver = receiverId;
		messages = ChatDatabase.getInstance().getMessages(receiverId);
	}
	
	/**
	 * For receiver ids starting with "G", a message is remote whenever its sender is non-empty.
	 * For any other receiver it is remote when its receiver differs from the adapter's id, so a
	 * message whose receiver equals the listed id counts as own.
	 */
	public boolean isRemote(Message message){
		boolean remote = false;
		if (message.receiver.startsWith("G")){
			if (message.getSender().compareTo("") != 0){
				remote = true;
			}
		}else{
			if (message.receiver.compareTo(this.receiver) != 0){
				remote = true;
			}
		}
		return remote;
	}
	
	/**
	 * Remote messages map to 0 to 4 and own ones to 5 to 9, with IMG and MAP sharing a slot. A
	 * type outside the six known ones yields 0 even for an own message, so it gets the remote text
	 * layout. For example, an own AUD message gives 8 and a remote MAP message gives 1.
	 */
	private int viewTypeOf(Message message){
		
		//remote unknown
		int viewType = 0;
		
		if (isRemote(message)){
			if (message.getType().compareTo(MessageType.TXT.getValue()) == 0) {
				viewType = 0;
			}else if (message.getType().compareTo(MessageType.IMG.getValue()) == 0) {
				viewType = 1;
			}else if (message.getType().compareTo(MessageType.MAP.getValue()) == 0) {
				viewType = 1;
			}else if (message.getType().compareTo(MessageType.VID.getValue()) == 0) {
				viewType = 2;
			}else if (message.getType().compareTo(MessageType.AUD.getValue()) == 0) {
				viewType = 3;
			}else if (message.getType().compareTo(MessageType.CON.getValue()) == 0) {
				viewType = 4;
			}
			
		}else{
			
			if (message.getType().compareTo(MessageType.TXT.getValue()) == 0) {
				viewType = 5;
			}else if (message.getType().compareTo(MessageType.IMG.getValue()) == 0) {
				viewType = 6;
			}else if (message.getType().compareTo(MessageType.MAP.getValue()) == 0) {
				viewType = 6;
			}else if (message.getType().compareTo(MessageType.VID.getValue()) == 0) {
				viewType = 7;
			}else if (message.getType().compareTo(MessageType.AUD.getValue()) == 0) {
				viewType = 8;
			}else if (message.getType().compareTo(MessageType.CON.getValue()) == 0) {
				viewType = 9;
			}
			
		}
		
		return viewType;
		
	}

	@Override
	public int getCount() {
		
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id points to a different message once the list
		// changes.
		return position;
	}

	
	/**
	 * The image-load callbacks are empty, so finishing, cancelling or failing a load in
	 * ImageManager changes nothing here.
	 */
	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onImageLoaded(Bitmap obj) {
	}

	@Override
	public void onLoadCancelled() {
	}

	@Override
	public void onLoadFailed() {
	}

 
	/**
	 * Receiver id from the last loadMessages call; the constructor sets it before any row is
	 * built.
	 */
	private String receiver;
	 
}
