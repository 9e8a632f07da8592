/*
 * A form widget that gets a video from the camera, the gallery, or a choice between the two, and
 * exposes the chosen file through its property, XML and JSON interfaces. An action starts the flow
 * with setCallback. The activity reports back through onVideoPicked or onPickCancelled, which fire
 * onSuccess or onError on that action. Source settings and choice labels round-trip through
 * readPropertyNode and appendPropertiesXml. The picked path is kept in mediaPath and is published
 * to the cache under a prefixed key whenever the data is read.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.actions.CaptureVideoAction;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ActivityCallback;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.CacheManager;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VideoCaptureItem extends WidgetBase implements ActivityCallback {
	public CaptureVideoAction callback;
	public String durationLimit;
	public String cameraText, galleryText;
	/**
	 * Limit in kilobytes; the default 100*1024 = 102400 KB allows files up to 104857600 bytes.
	 */
	public int maxSizeKb;
	public Boolean useCamera;
	public Boolean useGallery;
	private String mediaPath;
	
	/**
	 * Reference to this item that SourceChoiceCallback passes to the activity's capture and pick
	 * requests.
	 */
	VideoCaptureItem self;
	
	public VideoCaptureItem(Context context, PageView parent, int id) {
		super(context, parent, id);
		type = TYPE_VIDEO_RECORD;
		self = this;
		
		mediaPath = null;
		maxSizeKb = 100*1024;
		durationLimit = "10";
		useCamera = true;
		useGallery = false;
		cameraText = "";
		galleryText = "";
		
		setSize(DynamicActivity.activityInstance.updateWidth(), LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Stores the path in the cache under the key "[*!" plus the path and returns that key. For a
	 * null or empty path it stores nothing and returns "".
	 */
	private String registerCachedPath() {
		if (mediaPath != null && mediaPath.compareTo("") != 0){
			CacheManager.getInstance().put("[*!" + mediaPath, mediaPath);
			return "[*!" + mediaPath;
		}
		else{
			return "";
		}
	}
	
	/**
	 * The base class answers first. Only keys it returns null for fall through to these fields,
	 * and an unknown key stays null.
	 */
	@Override
	public final String getProperty(String key) {
		String seValue = super.getProperty(key);
		if (seValue == null) {
			if (key.compareTo(KEY_DATA) == 0) {
				// Data reads return the prefixed cache key, while URL reads return the bare path.
				seValue = registerCachedPath();
			}
			else if (key.compareTo(KEY_URL) == 0) {
				seValue = mediaPath;
			}
			else if (key.compareTo(KEY_DURATION_LIMIT) == 0) {
				seValue = durationLimit;
			}
			else if (key.compareTo(KEY_USE_CAMERA) == 0) {
				seValue = useCamera + "";
			}
			else if (key.compareTo(KEY_USE_GALLERY) == 0) {
				seValue = useGallery + "";
			}
			else if (key.compareTo(KEY_CAMERA_STRING) == 0) {
				seValue = cameraText;
			}
			else if (key.compareTo(KEY_GALLERY_STRING) == 0) {
				seValue = galleryText;
			}
		}
		return seValue;
	}
	
	/**
	 * Adds one PROPERTY element per setting after the base properties. Names and values match what
	 * readPropertyNode expects; mediaPath is not written.
	 */
	@Override
	public final Element appendPropertiesXml(Document dom, Element element) {
		Element rootNode = super.appendPropertiesXml(dom, element);
		
		Element durationLimitElm = dom.createElement("PROPERTY");
		durationLimitElm.setAttribute("Name", "DurationLimit");
		durationLimitElm.setAttribute("Value", durationLimit);
		rootNode.appendChild(durationLimitElm);
		
		Element cameraElm = dom.createElement("PROPERTY");
		cameraElm.setAttribute("Name", "UseCamera");
		cameraElm.setAttribute("Value", useCamera + "");
		rootNode.appendChild(cameraElm);
		
		Element galleryElm = dom.createElement("PROPERTY");
		galleryElm.setAttribute("Name", "UseGallery");
		galleryElm.setAttribute("Value", useGallery + "");
		rootNode.appendChild(galleryElm);
		
		Element cameraStringElm = dom.createElement("PROPERTY");
		cameraStringElm.setAttribute("Name", "CameraString");
		cameraStringElm.setAttribute("Value", cameraText);
		rootNode.appendChild(cameraStringElm);
		
		Element galleryStringElm = dom.createElement("PROPERTY");
		galleryStringElm.setAttribute("Name", "GalleryString");
		galleryStringElm.setAttribute("Value", galleryText);
		rootNode.appendChild(galleryStringElm);
		
		return rootNode;
	}

	/**
	 * A null Uri does nothing and fires no event. An oversized file is reported as cancelled and a
	 * size toast is shown. An accepted file's real path becomes mediaPath, and onSuccess fires.
	 */
	@Override
	public void onVideoPicked(Uri videoUri) {
		if (videoUri != null) {
			File f = new File(AppUtils.getRealPathFromUri(videoUri));
			long sizeInBytes = f.length();
			if (sizeInBytes > maxSizeKb * 1024){
				onPickCancelled();
				
				// The text after the dot is the leftover kilobytes (0 to 1023), so 1572864 bytes
				// displays as "1.512".
				long MegaBytes = sizeInBytes / (1024 * 1024);
				long remainder = (sizeInBytes / 1024) % 1024;
				
		        Toast toast = Toast.makeText(DynamicActivity.activityInstance, "Video size : " + MegaBytes + "." + remainder + " MB\n\n", Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			else{
				mediaPath = AppUtils.getRealPathFromUri(videoUri);
				if (callback != null){
					callback.fireEvent(EventList.onSuccess);
				}
			}
		}
	}
	
	/**
	 * Both sources enabled shows a list of the two labels, and SourceChoiceCallback handles the
	 * answer. A single enabled source is requested directly. With neither enabled, only the
	 * callback is stored.
	 */
	public final void setCallback(CaptureVideoAction callback) {
		this.callback = callback;
		
		if (useCamera && useGallery){
			String[] choices = {cameraText, galleryText};
			ChoiceListener listener = new SourceChoiceCallback(this);
			DynamicActivity.activityInstance.showItemsList(choices, "", listener);
		}
		else if (useCamera){
			DynamicActivity.activityInstance.requestVideoCapture(this);
		}
		else if (useGallery){
			DynamicActivity.activityInstance.requestVideoPick(this);
		}
	}
	
	/**
	 * Only PROPERTY children are read, and each one must carry Name and Value attributes. Names
	 * this item does not know go to the base class one node at a time.
	 */
	@Override
	public final void readPropertyNode(Node node) {
		NodeList childList = node.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node currentNode = childList.item(i);
			if (currentNode.getNodeName().compareTo("PROPERTY") == 0) {
				String key = currentNode.getAttributes().getNamedItem("Name").getNodeValue();
				String value = currentNode.getAttributes().getNamedItem("Value").getNodeValue();
				
				if (key.compareTo("DurationLimit") == 0){
					this.durationLimit = value;
				}
				else if (key.compareTo("UseCamera") == 0){
					// parseBoolean gives true only for "true" in any letter case; any other text
					// gives false.
					this.useCamera = Boolean.parseBoolean(value);
				}
				else if (key.compareTo("UseGallery") == 0){
					this.useGallery = Boolean.parseBoolean(value);
				}
				else if (key.compareTo("CameraString") == 0){
					this.cameraText = value;
				}
				else if (key.compareTo("GalleryString") == 0){
					this.galleryText = value;
				}
				else {
					super.readPropertyNode(currentNode);
				}
			}
		}
	}

	/**
	 * Keys the base class rejects are matched here, and true means one of these fields was set.
	 * Setting data stores a bare path, unlike the prefixed key that getProperty returns.
	 */
	@Override
	public final boolean setProperty(String key, String value) {
		if (!super.setProperty(key, value)) {
			if (key.compareTo(KEY_DATA) == 0) {
				mediaPath = value;
				return true;
			}
			else if (key.compareTo(KEY_DURATION_LIMIT) == 0) {
				durationLimit = value;
				return true;
			}
			else if (key.compareTo(KEY_USE_CAMERA) == 0) {
				useCamera = Boolean.parseBoolean(value);
				return true;
			}
			else if (key.compareTo(KEY_USE_GALLERY) == 0) {
				useGallery = Boolean.parseBoolean(value);
				return true;
			}
			else if (key.compareTo(KEY_CAMERA_STRING) == 0) {
				cameraText = value;
				return true;
			}
			else if (key.compareTo(KEY_GALLERY_STRING) == 0) {
				galleryText = value;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reading the data also registers the path in the cache. The prefix is then stripped back to a
	 * file path, and the file's bytes are Base64-encoded into "content".
	 */
	@Override
	public final JsonObject toJson(){
		JsonObject jsonResult = new JsonObject();
		
		String path = registerCachedPath();
		String result = "";
		if (path != null){
			if (path.startsWith("[*!") == true){
				path = path.substring(3);
			}
			try
			{
				byte[] data = AppUtils.readFileBytes(new File(path));
				byte[] endocoded = com.quaberix.flexcoder2.datasource.Base64.encode(data);
				result = new String(endocoded);
			}
			catch (Exception ex)
			{
				// Any failure while reading or encoding leaves the content as an empty string, so
				// the JSON is still produced.
				result = "";
			}
		}

		jsonResult.addProperty("name", "video.mp4");
		jsonResult.addProperty("content", result);
		return jsonResult;
	}
	
	/**
	 * Only the data key is handled here, returning the same prefixed cache key as getProperty.
	 */
	@Override
	public final String getPropertyText(String key) {
		if (key.compareTo(KEY_DATA) == 0) {
			return registerCachedPath();
		}
		return super.getPropertyText(key);
	}

	/**
	 * Called for a user cancel and also for a file that is too large, so the action sees onError
	 * in both cases.
	 */
	@Override
	public void onPickCancelled() {
		if (callback != null){
			callback.fireEvent(EventList.onError);
		}
	}

	@Override
	public void onContactPicked(Uri contactUri) {
		
	}

	@Override
	public void onAudioPicked(Uri audioUri) {
		
	}

	@Override
	public void onFileSelected(File file, boolean isFolder) {
		
	}
}
