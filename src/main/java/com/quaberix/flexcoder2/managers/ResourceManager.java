/*
 * Keeps the app's cached images in a list keyed by integer resource id, filled from XML by readXml
 * or from bitmaps by addResource, and written back out by writeXml. ImageManager looks images up
 * here through findResource.
 */
package com.quaberix.flexcoder2.managers;

import android.graphics.Bitmap;

import com.quaberix.flexcoder2.datasource.CachedImage;
import com.quaberix.flexcoder2.datasource.ResourceBitmap;
import com.quaberix.flexcoder2.tools.Logger;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceManager {

	private Vector resources = new Vector();
	
	public ResourceManager(){
		resources = new Vector();
	}
	
	/**
	 * Returns the first CachedImage with that id, or null.
	 */
	public final CachedImage findResource(int id) {
		Logger.debug(ResourceManager.class.getName(), "getResource", "resID => " + id,1);
		if(resources!=null){
			for(int i=0; i<resources.size(); i++){
				CachedImage ri = (CachedImage)resources.elementAt(i);
				if(ri.resourceId == id)
					return ri;
			}
		}
		return null;
	}
	
	/**
	 * Appends without checking for an existing id; since findResource returns the first match, an
	 * older entry with the same id keeps winning lookups.
	 */
	public final CachedImage addResource(int id, Bitmap bm) {
		if (resources == null) {
			resources = new Vector();
		}
		CachedImage resource = new CachedImage(id);
		ResourceBitmap rb = new ResourceBitmap(id, bm, resource);
		resource.setResourceBitmap(rb);
		resources.add(resource);
		return resource;
	}
	
	/**
	 * Writes one RESOURCES element under elem, or directly under doc when elem is null, and each
	 * image then writes its own child in list order.
	 */
	public final void writeXml(Document doc, Element elem){
		Element resources_elem = doc.createElement("RESOURCES");
		if(elem==null)
			doc.appendChild(resources_elem);
		else
			elem.appendChild(resources_elem);
		
		if(resources !=null){
			for(int i=0;i<resources.size();i++){
				CachedImage ri = (CachedImage)resources.elementAt(i);
				ri.writeXml(doc, resources_elem);
			}
		}
	}

	/**
	 * IsDeleted absent or 0 reads the node into the existing or a new CachedImage and moves it to
	 * the end of the list; any other value removes it. A child without Id ends the loop, since
	 * that read sits outside the try.
	 */
	public final void readXml(Node n){
		NodeList nl = n.getChildNodes(); 
		for (int j = 0; j < nl.getLength(); j++) { 
			Node n1 = nl.item(j);
			
			String idStr = n1.getAttributes().getNamedItem("Id").getNodeValue();
			int id = Integer.parseInt(idStr);
			
			String name = "";
			if(n1.getAttributes().getNamedItem("Name")!=null) {
				name = n1.getAttributes().getNamedItem("Name").getNodeValue(); 
			}
			
			String isDeleted = "0";
			if(n1.getAttributes().getNamedItem("IsDeleted")!=null) {
				isDeleted = n1.getAttributes().getNamedItem("IsDeleted").getNodeValue(); 
			}
			
			try{
				CachedImage ri = findResource(id);
				if(isDeleted.compareTo("0") == 0){
					if(ri == null){
						ri = new CachedImage(id);
					}
					ri.readXml(n1);
					
					if(resources == null)
						resources = new Vector();
					
					CachedImage oldResource = findResource(ri.resourceId);
					if(oldResource!=null)
						resources.remove(oldResource);
						
					resources.add(ri);
					
				} else{
					if(ri!=null)
						this.resources.remove(ri);
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
