/*
 * Holds the app's DataSource objects in one shared list, filled from XML and searched by numeric
 * id.
 */
package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder2.datasource.DataSource;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ObjectManager {
	private static ObjectManager instance;
	
	private ObjectManager() { } 
	
	public static synchronized ObjectManager getInstance(){
		if(Utilities.isNull(instance)){
			instance = new ObjectManager();
		}
		return instance;
	}	

	protected Vector<DataSource> objects = new Vector<DataSource>();
	
	/**
	 * Linear search that returns the first DataSource with that id, or null.
	 */
	public final DataSource findById(int id) {
		if (objects != null) { 
			for (int i = 0; i < objects.size(); i++) { 
				DataSource ds = objects.elementAt(i);
				if (ds.id == id) return ds; 
			} 
		} 
		return null;
	}
	
	/**
	 * Each child of node must carry an integer Id attribute, read outside the try, so a child
	 * without one ends the whole load. An existing DataSource with that id is updated in place by
	 * readXml, then removed and appended, so reloaded entries move to the end of the list. Name is
	 * used only when a new one is created.
	 */
	public final void loadFromXml(Node node){
		NodeList nl = node.getChildNodes(); 
		for (int j = 0; j < nl.getLength(); j++) { 
			Node n = nl.item(j);
			String idStr = n.getAttributes().getNamedItem("Id").getNodeValue();
			int id = Integer.parseInt(idStr);
			
			String name = "";
			if(n.getAttributes().getNamedItem("Name")!=null) {
				name = n.getAttributes().getNamedItem("Name").getNodeValue(); 
			}

			try{
				DataSource ds = findById(id);
				if(ds == null)
					ds = new DataSource(id, name);
				
				ds.readXml(n);
				
				if(objects == null)
					objects = new Vector<DataSource>();
				
				DataSource oldDS = findById(ds.id);
				if(oldDS!=null)
					objects.remove(oldDS);
				
				objects.add(ds);
				
			} catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}
}
