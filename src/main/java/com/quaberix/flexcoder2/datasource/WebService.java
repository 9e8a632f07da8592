/*
 * Describes one web service by id, name, description and SOAP flag, and owns its methods. readXml
 * builds the methods from child nodes, and findMethod looks them up by id. Each method is created
 * with this service's id, which WebServiceMethod later uses to fetch the service again for its
 * description and SOAP flag.
 */
package com.quaberix.flexcoder2.datasource;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebService
{
	private int id;
	
	private String name;
	
	private String description = "";
	
	private Vector methods = new Vector();
	
	private boolean soap = true;
	
	public final int getId()
	{
		return id;
	}
	
	/**
	 * Linear scan where the first method with the id wins; null means there is none.
	 */
	public final WebServiceMethod findMethod(int methodId)
	{
		for (int i = 0; i < methods.size(); i++)
		{
			WebServiceMethod method = (WebServiceMethod) methods.elementAt(i);
			if (method.getId() == methodId)
			{
				return method;
			}
		}
		return null;
	}
	
	public WebService(int id, String name, String description, boolean soap)
	{
		this.id = id;
		this.name = name;
		this.soap = soap;
		this.description = description;
	}
	
	public final void readXml(org.w3c.dom.Node nodeParams)
	{
		NodeList elemMethods = nodeParams.getChildNodes();
		for (int i = 0; i < elemMethods.getLength(); i++)
		{
			Node elemMethod = elemMethods.item(i);
			
			// Each child must carry Id and Name attributes; ContentId is optional and defaults to
			// "".
			int methodId = Integer.parseInt(elemMethod.getAttributes().getNamedItem("Id").getNodeValue());
			String methodName = elemMethod.getAttributes().getNamedItem("Name").getNodeValue();
			String contentId = "";
			if (elemMethod.getAttributes().getNamedItem("ContentId") != null)
			{
				contentId = elemMethod.getAttributes().getNamedItem("ContentId").getNodeValue();
			}
			
			// The service id, not a list position, is passed as the method's wsIndex.
			WebServiceMethod method = new WebServiceMethod(id,methodId, methodName, contentId);
			method.readXml(elemMethod);
			
			if (methods == null)
			{
				methods = new Vector();
			}
			methods.add(method);
		}
	}
	
	/**
	 * Written out as the WSUrl attribute by WebServiceMethod.appendToXml; isSoap() is written
	 * as IsSoap.
	 */
	public final String getDescription()
	{
		return description;
	}
	
	public final boolean isSoap()
	{
		return soap;
	}
	
	/**
	 * Falls back to "WS - " plus the id when no name is set.
	 */
	public String toString()
	{
		if (name == null)
		{
			return "WS - " + id;
		}
		else
		{
			return name;
		}		
	}
}
