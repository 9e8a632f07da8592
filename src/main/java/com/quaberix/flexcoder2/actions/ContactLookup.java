/*
 * Lets the user pick a device contact and stores its name, mobile number and email in ContactItem.
 * execute hands this object to DynamicActivity as an ActivityCallback. onContactPicked queries the
 * contacts provider, then fires onSuccess, or onError on any exception. The cancel, video, audio
 * and file callbacks do nothing here.
 */
package com.quaberix.flexcoder2.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ActivityCallback;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.ContactItem;

import java.io.File;

public final class ContactLookup extends Action implements ActivityCallback {
	
	public ContactLookup(Context anContext) {
		super(anContext, 0, TITLE_CONTACT_LOOKUP);
	}

	@Override
	public final void registerListeners() {
		
		
		EventList onSuccessEvent = new EventList(itemContext, EventList.onSuccess);
		this.events.add(onSuccessEvent);
		
		EventList onErrorEvent = new EventList(itemContext, EventList.onError);
		this.events.add(onErrorEvent);
		
	}

	@Override
    public final String execute() {
		
		try {
			
			// The picked contact arrives later through onContactPicked, so this returns null at once.
			// A failure here is only printed, and no event fires.
			DynamicActivity.activityInstance.requestContactPick(this);
		
		}
		catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
		 
		return null;
	}

	@Override
    public final String toString()  {
		 
		String viewValue = this.displayName;
		
		if (viewValue.compareTo("") == 0)
			viewValue = super.toString();
		
		return viewValue;
	}

	@Override
    public final void onPickCancelled() {
		
		
		
	}

	@Override
	public void onVideoPicked(Uri newUri) {
		
	}

	@Override
	public void onContactPicked(Uri selectedContactUri) {
			
		try {
			
			// With no projection the query returns every column of the picked contact row. The
			// first row supplies the display name and the _ID used below to look up phones and
			// emails.
			Cursor cData = DynamicActivity.activityInstance.managedQuery(selectedContactUri, null, null, null, null);
			
			// These stay empty strings when the cursor has no row, and setContact still runs with
			// them before onSuccess fires.
			String userName = "";
			String phoneNumber = "";
			String emailAddress = "";
			
			ContentResolver cResolver = DynamicActivity.activityInstance.getContentResolver();
			
			if (cData.moveToFirst()) {
				
				userName = cData.getString(cData .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

				String contactId = cData .getString(cData .getColumnIndex(ContactsContract.Contacts._ID));

				// Get Phone Number
				Cursor phones = cResolver.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

				// Only a mobile-type number is kept and other types are ignored; if there are
				// several mobile numbers, the last one read wins.
				while (phones.moveToNext()) {
					
					String number = phones.getString(phones .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					
					switch (type) {
					
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						break;
						
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						
						phoneNumber = number;
						
						break;
						
					}
					
				}
				
				phones.close();
				
				// Get Email
				
				Cursor emails = cResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
				
				// Each row overwrites the previous value, so the last email the query returns is
				// the one stored.
				while (emails.moveToNext()) {
					emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				}
				
				emails.close();
				
			
			}
			
			ContactItem.setContact(userName, emailAddress, phoneNumber);
			
			this.fireEvent(EventList.onSuccess);
			
		}
		
		catch (Exception ex) {
			
			this.fireEvent(EventList.onError);
			
		}
	
		
	}

	@Override
	public void onAudioPicked(Uri uri) {
		
	}
	
	@Override
	public void onFileSelected(File imageFile, boolean isPrivate) {
		
		
		
	}
	
}
