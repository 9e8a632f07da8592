/*
 * Keeps a name and its InputBinding as a two-element Vector, with the name at index 0 and the
 * binding at index 1. readXml fills the pair from a node's Name attribute and its DATA child, and
 * toString shows the name.
 */
package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.items.InputBinding;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NamedData extends Vector
{
	
	public NamedData()
	{
		setNameAndData("", new InputBinding(""));
	}
	
	/**
	 * Clears the Vector first, so it holds exactly the pair and never grows into a list.
	 */
	private void setNameAndData(String name, InputBinding data)
	{
		super.removeAllElements();
		super.add(name);
		super.add(data);
	}
	
	public final String getName()
	{
		return (String) elementAt(0);
	}
	
	public final void readXml(org.w3c.dom.Node nodeData)
	{
		String name = nodeData.getAttributes().getNamedItem("Name").getNodeValue();
		
		NodeList elemDatas = nodeData.getChildNodes();
		for (int i = 0; i < elemDatas.getLength(); i++)
		{
			Node elemData = elemDatas.item(i);
			// With several DATA children, each one replaces the pair and the last one wins; with
			// none, the earlier name and binding stay.
			if (elemData.getNodeName().compareTo("DATA") == 0)
			{
				InputBinding data = new InputBinding();
				data.readXml(elemData);
				setNameAndData(name, data);
			}
		}
	}
	
	public final InputBinding getData()
	{
		Object data = elementAt(1);
		// A String at index 1 is wrapped in a new InputBinding on every call, so edits to the
		// returned object are not kept.
		if (data instanceof String)
		{
			return new InputBinding((String) data);
		}
		return (InputBinding) data;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
