/*
 * Holds one web service call: its id, name, the owning service's id, a content id, and lists of
 * input and output ParamItem objects. readXml fills the lists, copy makes an independent
 * duplicate, and findParam looks up outputs by name. appendToXml writes an OBJ request element
 * that carries only the inputs and looks up the owning service through ServiceRegistry.
 */
package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.managers.ServiceRegistry;
import com.quaberix.flexcoder2.tools.Logger;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebServiceMethod
{
	private int id;
	
	private String name;
	
	/**
	 * Id of the owning WebService, used as the key for ServiceRegistry.findById in appendToXml.
	 */
	private int wsIndex;
	
	public String contentId = "";
	
	public Vector inputs = new Vector();
	
	public Vector outputs = new Vector();
	
	public final int getId()
	{
		return id;
	}
	
	public WebServiceMethod(int wsIndex, int id, String name, String contentId)
	{
		this.wsIndex = wsIndex;
		this.id = id;
		this.name = name;
		this.contentId = contentId;
	}
	
	/**
	 * Replaces outputs with a new Vector of ParamItem copies, so the copy shares no list or item
	 * with the source.
	 */
	private void setOutputs(Vector vect)
	{
		outputs = new Vector();
		if (vect != null)
		{
			for (int i = 0; i < vect.size(); i++)
			{
				ParamItem tmp = (ParamItem) vect.elementAt(i);
				outputs.add(new ParamItem(tmp));
			}
		}		
	}
	
	/**
	 * Inputs and outputs are copied item by item with the ParamItem copy constructor, so changing
	 * a parameter on the copy leaves this method unchanged.
	 */
	public final WebServiceMethod copy()
	{
		WebServiceMethod method = new WebServiceMethod(wsIndex, id, name, contentId);
		
		Vector vect = this.inputs;
		method.inputs = new Vector();
		if (vect != null)
		{
			for (int i = 0; i < vect.size(); i++)
			{
				ParamItem tmp = (ParamItem) vect.elementAt(i);
				method.inputs.add(new ParamItem(tmp));
			}
		}
		
		method.setOutputs(this.outputs);
		
		return method;
	}
	
	/**
	 * Searches outputs only, by exact name; the first match wins, and null means not found.
	 */
	public final ParamItem findParam(String ws_name)
	{
		Logger.debug(WebServiceMethod.class.getName(), "getWebServiceMethodParam", "ws_name = " + ws_name, 0);
		if (outputs != null && outputs.size() > 0)
		{
			for (int i = 0; i < outputs.size(); i++)
			{
				ParamItem param = (ParamItem) outputs.elementAt(i);
				if (param.getName().compareTo(ws_name) == 0)
				{
					return param;
				}
			}
		}
		return null;
	}
	
	public final void appendToXml(Document doc, Element elemDataSources, int objectNumber)
	{
		// WSTableId carries the caller's objectNumber, not this method's id.
		Element elemParams = doc.createElement("OBJ");
		elemParams.setAttribute("WSTableId", "" + objectNumber);
		elemParams.setAttribute("ContentId", contentId);
		
		// findById(wsIndex) must return a service, because its description and isSoap() are
		// read directly.
		elemParams.setAttribute("WSUrl", ServiceRegistry.getInstance().findById(wsIndex).getDescription());
		elemParams.setAttribute("IsSoap", ServiceRegistry.getInstance().findById(wsIndex).isSoap() ? "1" : "0");
		// Without a parent element, the OBJ element becomes the document root.
		if (elemDataSources == null)
		{
			doc.appendChild(elemParams);
		}
		else
		{
			elemDataSources.appendChild(elemParams);
		}
		
		// Only the inputs are written into the request element; the outputs are not.
		if (inputs != null && inputs.size() > 0)
		{
			for (int i = 0; i < inputs.size(); i++)
			{
				ParamItem tmp = (ParamItem) inputs.elementAt(i);
				tmp.writeXml(doc, elemParams);
			}
		}
	}
	
	public final void readXml(org.w3c.dom.Node nodeParams)
	{
		Logger.debug(WebServiceMethod.class.getName(), "readParamsXML", "", 0);
		NodeList elemDataSources = nodeParams.getChildNodes();
		// Expects two levels: each child of nodeParams is a group, and each child of a group is a
		// parameter. A group named INPUT feeds inputs, and any other name feeds outputs. Entries
		// are appended, so reading twice doubles the lists.
		for (int i = 0; i < elemDataSources.getLength(); i++)
		{
			Node elemDataSource = elemDataSources.item(i);
			String paramType = elemDataSource.getNodeName();
			NodeList elemParams = elemDataSource.getChildNodes();
			for (int j = 0; j < elemParams.getLength(); j++)
			{
				Node elemParam = elemParams.item(j);
				
				ParamItem param = new ParamItem();
				param.readXml(elemParam);
				
				boolean input = (paramType.compareTo("INPUT") == 0);
				
				if (input)
				{
					inputs.add(param);
				}
				else
				{
					outputs.add(param);
				}
			}
		}
	}
	
	public String toString()
	{
		if (name == null)
		{
			return "WSM - " + id;
		}
		else
		{
			return name;
		}
	}
}
