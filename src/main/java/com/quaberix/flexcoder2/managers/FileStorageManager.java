/*
 * Saves and loads serialized Java objects and PNG bitmaps as private files in the app's internal
 * storage, through one shared instance. Each public method is synchronized, opens its streams into
 * instance fields, does its single read or write, and calls closeStreams in finally, so calls
 * cannot interleave on those fields. Failures are not thrown: reads return null and writes return
 * false or simply stop. Bitmap paths are reduced to their last path segment on both write and
 * read, so the two agree on the file name.
 */
package com.quaberix.flexcoder2.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaberix.flexcoder2.tools.ExceptionUtils;
import com.quaberix.flexcoder2.tools.Logger;
import com.quaberix.flexcoder2.tools.Utilities;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileStorageManager {
	private static FileStorageManager instance;
    public Context context;
    
    private FileStorageManager(Context c){
    	context = c;
    }
	
	/**
	 * Only the Context passed on the first call is kept; later calls return the existing instance
	 * and ignore their argument.
	 */
	public static synchronized FileStorageManager getInstance(Context c){
        if(Utilities.isNull(instance)){
        	instance = new FileStorageManager(c);
        }
        return instance;
    }	
	
	/**
	 * Streams live in fields so closeStreams can close whatever the current call opened. Every
	 * public method closes them in finally and is synchronized, so no other call opens them meanwhile.
	 */
	private FileOutputStream outputStream;
	private ObjectOutputStream objectOutputStream;
	
	private FileInputStream inputStream;
	private ObjectInputStream objectInputStream;
	
	private BufferedInputStream bufferedInputStream;
	
	/**
	 * Closes each stream field that is non-null, each in its own try so one failing close does not
	 * stop the rest.
	 */
	private void closeStreams(){
		Logger.debug("closing streams");
		try{
			if(outputStream!=null)
				outputStream.close();
		} catch(Exception ex){};
		
		try{
			if(objectOutputStream!=null)
				objectOutputStream.close();
		} catch(Exception ex){};
		
		try{
			if(inputStream!=null)
				inputStream.close();
		} catch(Exception ex){};
		
		try{
			if(objectInputStream!=null)
				objectInputStream.close();
		} catch(Exception ex){};
	
		try{
			if(bufferedInputStream!=null)
			bufferedInputStream.close();
		} catch(Exception ex){};
		
	}
	
	/**
	 * Returns the object deserialized from the private file, or null if the file is missing,
	 * unreadable or holds a class that cannot be loaded. A stored null also reads back as null.
	 */
	public final synchronized Object readObject(String fileName) {
		Logger.debug(FileStorageManager.class.getName(), "readObject", "fileName = " + fileName, 0);
		Object obj = null;
		try {
			inputStream = context.openFileInput(fileName);
			objectInputStream = new ObjectInputStream(inputStream);
			obj = objectInputStream.readObject();
		} catch (Exception ex) {
			// Returning from catch still runs finally, so the streams are closed on this path too.
			return null;
		} finally {
			closeStreams();
		}
		return obj;
	}
	
	public final synchronized void writeObject(String fileName,Object obj) {
		Logger.debug(FileStorageManager.class.getName(), "writeObject", "fileName = " + fileName, 0);
		try {
			// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
			outputStream = context.openFileOutput(fileName, context.MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(outputStream);
			objectOutputStream.writeObject(obj);
		} catch (Exception ex) { 
			return;
		} finally {
			closeStreams();
		}
	}
	
	public final synchronized boolean writeBitmap(String fileName, Bitmap bmp) {
		Logger.debug(FileStorageManager.class.getName(), "writeBitmap",
				"fileName = " + fileName, 0);
		boolean result = false;
		try {
			
			// Only the part after the last slash names the file: images/icons/a.png is stored as
			// a.png, so two paths ending in the same name share one file.
			String[] path = fileName.split("/");
			
			
			outputStream = context.openFileOutput(path[path.length-1],	context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 90 does not change the output; compress
			// returns false if the bitmap could not be written.
			result = bmp.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			System.out.println(fileName + " : " + result);
			return result;
		} catch (Exception ex) {
			System.out.println("file exception : " + fileName);
			Logger.debug(FileStorageManager.class.getName(), "writeBitmap",
					"exception = "
							+ ExceptionUtils.convertToString(ex), 0);
			return false;
		} finally {
			closeStreams();
		}
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public final synchronized Bitmap readBitmap(String fileName) {
		 
		Logger.debug(FileStorageManager.class.getName(), "readBitmap", "fileName = " + fileName, 0);
		try {
			
			String[] fileSplit = fileName.split("/");
			
			// Uses the same last-segment rule as writeBitmap, so a bitmap written under a path
			// reads back under that same path.
			inputStream = context.openFileInput(fileSplit[fileSplit.length-1]);
			 
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and keeps no alpha, so transparent areas of a
			// stored PNG lose their transparency when read.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeStream(inputStream, null, options);
		} catch (Exception ex) {

			return null;
		} finally {
			
			closeStreams();
		}
	}

}
