/*
 * Keeps the app's ReportSettings in one shared list, loaded from XML and found by setting id or by
 * owner object type. The static key strings name property entries such as a control's text color
 * or icon size. loadFromXml adds, replaces or removes settings per child node according to its
 * IsDeleted attribute.
 */
package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder2.datasource.ReportSettings;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PropertyManager { 
	private static PropertyManager instance;
	
	private PropertyManager() { } 
	public static String textColorKey = "Text Color";
	public static String textFontKey  = "Text Font";
	public static String bgResourceKey  = "Bg Resource";
	
	public static String iconResourceKey  = "Icon Resource";
	public static String iconMarginKey  = "Icon Margin";
	public static String iconAlignmentKey  = "Icon Alignment";
	public static String iconWidthKey  = "Icon Width";
	public static String iconHeightKey  = "Icon Height";
	
	public static synchronized PropertyManager getInstance(){
		if(Utilities.isNull(instance)){
			instance = new PropertyManager();
		}
		return instance;
	}	

	protected Vector<ReportSettings> properties = new Vector<ReportSettings>();
	
	public final ReportSettings findById(int id) {
		if (properties != null) { 
			for (int i = 0; i < properties.size(); i++) { 
				ReportSettings ds = properties.elementAt(i);
				if (ds.settingId == id) return ds; 
			} 
		} 
		return null;
	}
	
	/**
	 * Returns the first setting whose scope equals ownId in list order; because reloaded settings
	 * move to the end, the earliest loaded match wins.
	 */
	public final ReportSettings findByOwnerType(String ownId) {
		if (properties != null) { 
			for (int i = 0; i < properties.size(); i++) { 
				ReportSettings ds = properties.elementAt(i);
				if (ds.scope.compareTo(ownId) == 0) return ds; 
			} 
		} 
		return null;
	}
	
	/**
	 * For each child whose IsDeleted is absent or 0, the setting with its Id is reused or created,
	 * filled from PROPERTY children inside a PROPERTIES child, then moved to the end of the list.
	 * A PROPERTY named OwnerObjectType sets scope; every other Name and Value pair goes through
	 * putSetting. For example, Id 7 with OwnerObjectType Button and Text Color red gives setting 7
	 * with scope Button and one Text Color entry. Any other IsDeleted value removes the existing
	 * setting.
	 */
	public final void loadFromXml(Node node){
		NodeList nl = node.getChildNodes();
		for (int j = 0; j < nl.getLength(); j++) { 
			Node n = nl.item(j);
			// Id is read outside the try, so a child without it ends the whole loop, while errors
			// inside the try skip only that child.
			String idStr = n.getAttributes().getNamedItem("Id").getNodeValue();
			int id = Integer.parseInt(idStr);
			
			String name = "";
			if(n.getAttributes().getNamedItem("Name")!=null) {
				name = n.getAttributes().getNamedItem("Name").getNodeValue(); 
			}
			String isDeleted = "0";
			if(n.getAttributes().getNamedItem("IsDeleted")!=null) {
				isDeleted = n.getAttributes().getNamedItem("IsDeleted").getNodeValue(); 
			}
			
			try{
				ReportSettings ds = findById(id);
				
				if(isDeleted.compareTo("0") == 0){
					if(ds == null)
						ds = new ReportSettings(id);
					
					NodeList propertiesNodes = n.getChildNodes();
					for (int i = 0; i < propertiesNodes.getLength(); i++) { 
						Node propertyNodes = propertiesNodes.item(i);
						if(propertyNodes.getNodeName().compareTo("PROPERTIES") == 0){
							NodeList propertyNodeList = propertyNodes.getChildNodes();
							for (int j1 = 0; j1 < propertyNodeList.getLength(); j1++) { 
								Node propertyNode = propertyNodeList.item(j1);
								if(propertyNode.getNodeName().compareTo("PROPERTY") == 0){
									String propName = propertyNode.getAttributes().getNamedItem("Name").getNodeValue();
									String propValue = propertyNode.getAttributes().getNamedItem("Value").getNodeValue();
									if(propName.compareTo("OwnerObjectType") == 0){
										ds.scope = propValue;
									} else
										ds.putSetting(propName, propValue);
								} 
							}
						} 
					}
					if(properties == null)
						properties = new Vector<ReportSettings>();
					else{
						try{
							properties.remove(findById(ds.settingId));
						} catch(Exception e){ };
					}
					properties.add(ds);
				} else{
					if(ds!=null)
						instance.properties.remove(ds);
				}
			} catch(Exception ex){ }
			
		}
	}
}
