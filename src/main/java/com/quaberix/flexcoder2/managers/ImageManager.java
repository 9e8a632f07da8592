/*
 * Supplies bitmaps to the UI from three places: images held by the activity's resource manager, an
 * in-memory cache of images fetched over HTTP by key, and the activity's image loader for
 * ImageView targets. The static helpers depend on DynamicActivity.activityInstance being set,
 * while downloadBitmap uses the cache of the single instance from getInstance.
 */
package com.quaberix.flexcoder2.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.CachedImage;
import com.quaberix.flexcoder2.interfaces.ImageLoadListener;
import com.quaberix.flexcoder2.tools.Utilities;

import java.io.InputStream;
import java.net.URI;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageManager {
	private static ImageManager instance;
	
	private ImageManager() { 
	} 
	
	public static synchronized ImageManager getInstance(){
		if(Utilities.isNull(instance)){
			instance = new ImageManager();
		}
		return instance;
	}	

	private Hashtable keyCache = new Hashtable();
	public Hashtable<String, String> properties = new Hashtable<String, String>();
	private Hashtable<String,Bitmap> bitmapCache = new Hashtable<String, Bitmap>();
	private PlaceholderHolder placeholder = new PlaceholderHolder();
   
   /**
    * Both lookups go through DynamicActivity.activityInstance.resourceManager and return null for
    * an unknown resource id.
    */
   public static Bitmap getBitmap(int resId) {
	   CachedImage ri = DynamicActivity.activityInstance.resourceManager.findResource(resId);
	   return ri!=null ? ri.getBitmap() : null;
   }
   
   public static Drawable getDrawable(int resId) {
	   CachedImage ri = DynamicActivity.activityInstance.resourceManager.findResource(resId);
	   return ri!=null ? ri.getDrawable() : null;
   }
   
   public final Bitmap downloadBitmap(String key){
	    Bitmap bitmap= null;
		try{
			bitmap = bitmapCache.get(key);
			if(bitmap==null){
				String uri = key.replace('\\', '/');
				HttpGet httpRequest = new HttpGet(URI.create(uri));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);	 	
                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole response body into memory before it is
                // decoded.
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
      	        InputStream is = bufferedEntity.getContent();
	            // decodeStream returns null for data it cannot decode; Hashtable refuses null
	            // values, so the put then throws, the catch swallows it, and nothing is cached for
	            // that key.
	            bitmap = BitmapFactory.decodeStream(is);
	            bitmapCache.put(key, bitmap);
            }
	   } catch(Exception ex){
	   }
	   return bitmap;
   }
   
   /**
    * Sets the target size on the activity's image loader before asking it to load imageId into iv;
    * bm, convertToResource and l are passed on unchanged, and any exception is only printed.
    */
   public static void loadImageInto(ImageView iv, String imageId, Bitmap bm, int width, int height, boolean convertToResource, ImageLoadListener l){
	   try{
		   DynamicActivity.activityInstance.getImageLoaderInstance().setImageSize(width, height);
		   DynamicActivity.activityInstance.getImageLoaderInstance().loadImage(imageId, iv, convertToResource, bm,l);
	   }
	   catch(Exception ex){
		   ex.printStackTrace();
	   }
   }
   
  
}
