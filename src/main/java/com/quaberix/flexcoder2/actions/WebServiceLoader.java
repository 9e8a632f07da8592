/*
 * Runs the web service calls described by a cached XML service table and collects their JSON
 * responses as record sets. execute reads the IsForced binding and calls loadData, which fetches
 * the table from CacheManager and fires onStart before parseServiceTable builds and sends one HTTP
 * request per table entry, each with its own WebServiceResponseHandler. The handlers call back
 * into onRequestResult or onRequestComplete, which share pendingHandlers, results and failed; when
 * the last handler is removed, the results go to TableManager and either onError or onFinish
 * fires.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.flexcoder.http.AsyncHttpResponseHandler;
import com.quaberix.flexcoder.http.HTTPManager;
import com.quaberix.flexcoder.http.PostRequestParams;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ResponseListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.RecordSet;
import com.quaberix.flexcoder2.items.TextItem;
import com.quaberix.flexcoder2.managers.AppDataLoader;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.CacheManager;
import com.quaberix.flexcoder2.managers.TableManager;
import com.quaberix.flexcoder2.datasource.ParamItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebServiceLoader extends Action implements ResponseListener
{
	/**
	 * Multipart boundary shared by the FORM-DATA Content-Type header in buildHeaders and the body
	 * written in parseServiceTable; both uses must stay identical for the server to split the
	 * parts.
	 */
	private static String formBoundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
	private static String forcedKey = "IsForced";
	/**
	 * Optional receiver of the forwarded onError, onHttpConnect and onReturn callbacks; stays null
	 * unless setListener is called.
	 */
	ResponseListener listener = null;
	/**
	 * Maps each request's handler to the WSTableId of its table; entries are removed as responses
	 * arrive, and an empty map marks the end of the run.
	 */
	Hashtable<AsyncHttpResponseHandler, Integer> pendingHandlers;
	/**
	 * Record sets keyed by WSTableId; a duplicate id keeps only the last set to arrive.
	 */
	Hashtable<Integer, RecordSet> results;
	/**
	 * Set when a request or the table parse fails; WebServiceResponseHandler writes it directly as
	 * well.
	 */
	boolean failed = false;
	
	public WebServiceLoader(Context iContext, int Id) 
	{
		super(iContext, Id, TYPE_WEB_SERVICE);
	}
	
	/**
	 * Every request gets the fixed User-Agent and an Accept of application/json; Content-Type is
	 * added only for JSON or FORM-DATA, so any other content type sends none. Header parameters
	 * follow in table order with the ParamItem's own value, so the cached-file substitution in
	 * parseServiceTable does not reach them.
	 */
	private static Header[] buildHeaders(Vector jParams, String contentType)
	{
		Vector jHeaders = new Vector();
		jHeaders.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36"));
		jHeaders.add(new BasicHeader("Accept", "application/json"));
		if (contentType.compareTo("JSON")==0)
		{
			jHeaders.add(new BasicHeader("Content-Type", "application/json"));
		}
		else if (contentType.compareTo("FORM-DATA")==0)
		{
			jHeaders.add(new BasicHeader("Content-Type", "multipart/form-data; boundary=" + formBoundary));
		}
		for (int i = 0; i < jParams.size(); i++)
		{
			ParamItem p = (ParamItem) jParams.elementAt(i);
			if (p.getType().compareTo("Header")==0)
			{
				jHeaders.add(new BasicHeader(p.getName(), p.getValue()));
			}
		}
		
		Header[] headers = new Header[jHeaders.size()];
		
		for (int i = 0; i < jHeaders.size(); i++)
		{
			headers[i] = (Header) jHeaders.elementAt(i);
		}
		
		return headers;
	}
	
	/**
	 * Resetting failed, results and pendingHandlers starts a new run, so handlers left from an
	 * earlier run are no longer found by onRequestResult. Returns false only at the first table
	 * with IsSoap "1", after requests for earlier tables were already sent; otherwise it returns
	 * true, even after a caught error.
	 */
	private boolean parseServiceTable(String serviceTable)
	{
		failed = false;
		results = new Hashtable();
		pendingHandlers = new Hashtable();
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Refuse DOCTYPE declarations so no external entity gets resolved; parsers lacking the feature keep their defaults
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ex)
		{
		}
		
		try 
		{
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new ByteArrayInputStream(serviceTable.getBytes("UTF-8")));
			// Each child node of the document's first node is read as one service table, with
			// WSTableId, WSUrl and IsSoap attributes and parameter child nodes.
			NodeList tables = doc.getChildNodes().item(0).getChildNodes();
			// Forwards an empty connect message to the listener once per run, before any request
			// goes out.
			this.onHttpConnect("");
			for (int i = 0; i < tables.getLength(); i++)
			{
				Node table = tables.item(i);
				int wsTableId = 0;
				String url = "";
				String method = "GET";
				String args = "";
				String contentType = "JSON";
				Vector jParams = new Vector();
				Hashtable jParamValues = new Hashtable();
				boolean isSoap = false;
				// A missing WSTableId defaults to 0; a non-numeric one throws and ends the run in
				// the catch.
				wsTableId = (table.getAttributes().getNamedItem("WSTableId")!=null)?Integer.parseInt(table.getAttributes().getNamedItem("WSTableId").getNodeValue()):0;
				if (table.getAttributes().getNamedItem("WSUrl")!=null)
				{
					url = table.getAttributes().getNamedItem("WSUrl").getNodeValue();
					if (!url.toLowerCase().startsWith("http"))
					{
						url = "http://" + url;
					}
				}
				if (table.getAttributes().getNamedItem("IsSoap")!=null)
				{
					isSoap = table.getAttributes().getNamedItem("IsSoap").getNodeValue().compareTo("1")==0;
					if (isSoap)
					{
						return false;
					}
				}
				
				NodeList paramNodes = table.getChildNodes();
				for (int j = 0; j < paramNodes.getLength(); j++)
				{
					Node n = paramNodes.item(j);
					ParamItem p = new ParamItem();
					p.readXml(n);
					jParams.addElement(p);
				}
				
				// Every cached file is read as Base64 once per table; each key found in a
				// parameter value is then replaced by that text.
				Hashtable cachedFiles = CacheManager.getInstance().getCachedFiles();
				Hashtable fileContents = new Hashtable();
				if (cachedFiles != null && cachedFiles.size() > 0)
				{
					Enumeration en = cachedFiles.keys();
					while (en.hasMoreElements())
					{
						String key = (String) en.nextElement();
						String fpath = (String) cachedFiles.get(key);
						fileContents.put(key, AppUtils.readFileAsBase64(new File(fpath)));
					}
				}
				
				int paramCount = 0;
				for (int j = 0; j < jParams.size(); j++)
				{
					ParamItem pi = (ParamItem) jParams.elementAt(j);
					String pName = pi.getName();
					String pValue = pi.getValue();
					String pType = pi.getType();
					
					// Substitute cached file contents into the value, also trying it with doubled backslashes collapsed
					Enumeration eval = fileContents.keys();
					while (eval.hasMoreElements())
					{
						String key = (String) eval.nextElement();
						CharSequence val = (CharSequence) fileContents.get(key);
						String cleanPValue = pValue.replace("\\\\", "\\");
						if (pValue.contains(key))
						{
							pValue = pValue.replace(key, val);
						}
						else if (cleanPValue.contains(key))
						{
							// When only the collapsed form matched, pValue keeps that form, so its
							// other doubled backslashes stay collapsed for the remaining keys.
							pValue = cleanPValue.replace(key, val);
						}
					}
					
					// Header, Type and ContentType parameters never reach the query string or
					// body; Type sets the HTTP method and ContentType the body format, an empty
					// value keeps GET or JSON, and method names are compared case-sensitively.
					if (pType.compareTo("Header")==0 || pType.compareTo("Type")==0 || pType.compareTo("ContentType")==0)
					{
						if (pType.compareTo("Type")==0)
						{
							if (pValue != null && pValue.compareTo("")!=0)
							{
								method = pValue;
							}
						}
						else if (pType.compareTo("ContentType")==0)
						{
							if (pValue != null && pValue.compareTo("")!=0)
							{
								contentType = pValue;
							}
						}
						continue;
					}
					else if (url.contains("[" + pName + "]"))
					{
						// A parameter named in the URL as [name] is substituted there and left out
						// of args and the body; a WSUrl ending in /item/[id] with id 5 becomes
						// /item/5.
						url = url.replace("[" + pName + "]", pValue);
						continue;
					}
					
					// args gets "?" before the first parameter and "&" before each later one, so
					// parameters a=1 and b=2 give "?a=1&b=2"; it is appended to the URL only for
					// GET, with values not encoded here.
					if (paramCount == 0)
					{
						if (args.compareTo("")==0)
						{
							args += "?";
						}
					}
					else if (paramCount > 0)
					{
						args += "&";
					}
					args += pName + "=" + pValue;
					
					// A value that is not a number of its type throws NumberFormatException and ends
					// in the catch below.
					if (pType.compareTo("System.String")==0)
					{
						jParamValues.put(pName, pValue);
					}
					else if (pType.compareTo("System.Int32")==0)
					{
						jParamValues.put(pName, Integer.parseInt(pValue));
					}
					else if (pType.compareTo("System.Int64")==0)
					{
						jParamValues.put(pName, Long.parseLong(pValue));
					}
					else if (pType.compareTo("System.Boolean")==0)
					{
						jParamValues.put(pName, Boolean.parseBoolean(pValue));
					}
					else if (pType.compareTo("JsonObject")==0)
					{
						// A value that parses to anything but a JSON object throws
						// ClassCastException and ends the run in the catch.
						JsonObject o = (JsonObject) JsonParser.parseString(pValue);
						
						jParamValues.put(pName, o);
					}
					else if (pType.compareTo("JsonArray")==0)
					{
						// A single object is wrapped in a one-element array; a JSON primitive or
						// null is left out of the values, though it still appears in args.
						JsonElement je = JsonParser.parseString(pValue);
						if (je instanceof JsonArray)
						{
							jParamValues.put(pName, je);
						}
						else if (je instanceof JsonObject)
						{
							JsonArray ja = new JsonArray();
							ja.add(je);
							jParamValues.put(pName, ja);
						}
					}
					else
					{
						jParamValues.put(pName, pValue);
					}
					
					paramCount += 1;
				}
				
				JsonObject arguments = null;
				
				// Non-GET methods collect the typed values into a JSON object; key order follows
				// the Hashtable enumeration, not the table order.
				if (method.compareTo("GET")==0)
				{
					url += args;
				}
				else
				{
					arguments = new JsonObject();
					
					Enumeration en = jParamValues.keys();
					while (en.hasMoreElements())
					{
						String key = (String) en.nextElement();
						if (jParamValues.get(key) instanceof String)
						{
							arguments.addProperty(key, (String) jParamValues.get(key));
						}
						else if (jParamValues.get(key) instanceof Number)
						{
							arguments.addProperty(key, (Number) jParamValues.get(key));
						}
						else if (jParamValues.get(key) instanceof Boolean)
						{
							arguments.addProperty(key, (Boolean) jParamValues.get(key));
						}
						else if (jParamValues.get(key) instanceof JsonObject)
						{
							arguments.add(key, (JsonObject) jParamValues.get(key));
						}
						else if (jParamValues.get(key) instanceof JsonArray)
						{
							arguments.add(key, (JsonArray) jParamValues.get(key));
						}
						else
						{
							arguments.addProperty(key, (String) jParamValues.get(key));
						}
					}
				}
				
				// Registering the handler before the request is sent lets its response find the
				// table id in pendingHandlers.
				WebServiceResponseHandler handler = new WebServiceResponseHandler(this);
				pendingHandlers.put(handler, wsTableId);
				Header[] headers = WebServiceLoader.buildHeaders(jParams, contentType);
				// This property is JVM-wide, so turning off the TLS SNI extension affects the
				// whole process, not only this loader's requests.
				System.setProperty("jsse.enableSNIExtension", "false");
				if (method.compareTo("GET")==0)
				{
					// GET sends no body; every parameter that is neither a header setting nor a
					// URL placeholder is already in the query string.
					HTTPManager.get(DynamicActivity.activityInstance, AppUtils.encodeUrlChars(url), null, headers, handler);
				}
				else
				{
					// JSON serializes the argument object, and FORM-DATA writes one
					// boundary-separated part per value, closed by the final boundary. Anything else
					// is key=value joined with "&". The last two branches write each value as text.
					String postData = "";
					if (contentType.compareTo("JSON")==0)
					{
						Gson g = new Gson();
						postData = (arguments!=null)?g.toJson(arguments):"{}";
					}
					else
					{
						if (contentType.compareTo("FORM-DATA")==0)
						{
							// For one value x=1 the body is --B, CRLF, Content-Disposition:
							// form-data; name="x", a blank line, 1, CRLF, then --B--CRLF, where B
							// is formBoundary; with no values it is just --B--CRLF.
							postData = "--" + formBoundary;
							Enumeration en = jParamValues.keys();
							while (en.hasMoreElements())
							{
								String key = (String) en.nextElement();
								String val = String.valueOf(jParamValues.get(key));
								postData += "\r\n";
								postData += "Content-Disposition: form-data; name=\"" + key + "\"";
								postData += "\r\n\r\n";
								postData += val;
								postData += "\r\n";
								postData += "--" + formBoundary;
							}
							postData += "--\r\n";
						}
						else
						{
							// Values a=1 and b=true give a=1&b=true, in Hashtable order and
							// without URL encoding.
							Enumeration en = jParamValues.keys();
							while (en.hasMoreElements())
							{
								String key = (String) en.nextElement();
								String val = String.valueOf(jParamValues.get(key));
								if (postData.compareTo("")!=0)
								{
									postData += "&";
								}
								postData += key + "=" + val;
							}
						}
					}
					
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					try
					{
						// UTF-8 is a charset every Java platform must support, so this conversion
						// does not fail in practice.
						output.write(postData.getBytes("UTF-8"));
					}
					catch (Exception ex)
					{
						
					}
					
					if (method.compareTo("POST")==0)
					{
						HTTPManager.post(DynamicActivity.activityInstance, AppUtils.encodeUrlChars(url), headers, new PostRequestParams(output), null, handler);
					}
					else if (method.compareTo("PUT")==0)
					{
						HTTPManager.put(DynamicActivity.activityInstance, AppUtils.encodeUrlChars(url), headers, new PostRequestParams(output), null, handler);
					}
					else if (method.compareTo("DELETE")==0)
					{
						HTTPManager.delete(DynamicActivity.activityInstance, AppUtils.encodeUrlChars(url), headers, new PostRequestParams(output), null, handler);
					}
					else
					{
						// Another method sends nothing, so it ends the run in the catch below.
						throw new IllegalArgumentException("Unsupported method " + method);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception while reading or sending a table marks the run failed and reports
			// onError at once; tables after it are not sent.
			failed = true;
			this.onError(null, false);
		}
		
		return true;
	}

	@Override
	public final String execute()
	{
		try
		{
			TextItem.hideKeyboard();
			boolean forced = false;
			try
			{
				// Boolean.parseBoolean gives true only for the text "true" in any letter case; a
				// missing or throwing binding leaves forced false.
				InputBinding bind = getInput(forcedKey);
				if (bind != null)
				{
					forced = Boolean.parseBoolean(bind.getDisplayValue());
				}
			}
			catch (Exception ex)
			{
				
			}
			
			this.loadData(forced);
		}
		catch (Exception ex)
		{
		}
		
		return null;
	}
	
	/**
	 * Always returns null and reports through events instead. A null table from CacheManager fires
	 * onExpireTimeActive when that event has actions, else onFinish; an empty table fires nothing;
	 * a non-empty one fires onStart and sends the requests.
	 */
	public final String loadData(boolean forced)
	{
		try
		{
			String serviceTable = CacheManager.getInstance().getData(dataKey, forced);
			if (serviceTable != null)
			{
				if (serviceTable.compareTo("")!=0)
				{
					this.fireEvent(EventList.onStart);
					serviceTable = CacheManager.getInstance().getData(dataKey, forced);
					if (!this.parseServiceTable(serviceTable))
					{
						// A SOAP table is handed to AppDataLoader together with this loader.
						AppDataLoader.getInstance().load(serviceTable, this);
					}
				}
			}
			else
			{
				EventList onExpiredIfActiveEvent = getEvent(EventList.onExpireTimeActive);
				if (onExpiredIfActiveEvent != null && onExpiredIfActiveEvent.getActionCount() > 0)
				{
					this.fireEvent(EventList.onExpireTimeActive);
				}
				else
				{
					this.fireEvent(EventList.onFinish);
				}
			}
		}
		catch (Exception ex)
		{
		}
		
		return null;
	}
	
	/**
	 * Runs when a request ends without a parsed result; its callers have marked the run as failed.
	 * Only the last outstanding handler stores the collected results and reports the error, as on
	 * a failed result.
	 */
	public final void onRequestComplete(AsyncHttpResponseHandler handler)
	{
		if (handler!= null)
		{
			if (pendingHandlers.containsKey(handler))
			{
				pendingHandlers.remove(handler);
				// Record sets collected before the failure are still stored, so tables that did
				// answer are kept.
				if (pendingHandlers.size() == 0 && failed)
				{
					Iterator<Integer> it = results.keySet().iterator();
					while (it.hasNext())
					{
						Integer key = it.next();
						TableManager.getInstance().storeTable(key, results.get(key));
					}
					
					this.onError(null, false);
				}
			}
		}
	}
	
	/**
	 * Records a handler's record set under its table id, or marks the run failed on a null set.
	 * When the last pending handler is removed, every collected set is stored in TableManager
	 * whether or not the run failed, then onError or onReturn reports the outcome.
	 */
	public final void onRequestResult(AsyncHttpResponseHandler handler, RecordSet rset)
	{
		if (handler!= null)
		{
			if (pendingHandlers.containsKey(handler))
			{
				if (rset != null)
				{
					results.put(pendingHandlers.get(handler), rset);	
				}
				else
				{
					failed = true;
				}
				
				pendingHandlers.remove(handler);
				if (pendingHandlers.size() == 0)
				{
					if (failed)
					{
						if (results != null)
						{
							Iterator<Integer> it = results.keySet().iterator();
							while (it.hasNext())
							{
								Integer key = it.next();
								TableManager.getInstance().storeTable(key, results.get(key));
							}
						}
						
						this.onError(null, false);
					}
					else
					{
						if (results != null)
						{
							Iterator<Integer> it = results.keySet().iterator();
							while (it.hasNext())
							{
								Integer key = it.next();
								TableManager.getInstance().storeTable(key, results.get(key));
							}
						}
						
						this.onReturn(null);
					}
				}
			}
		}
	}
	
	public final void setListener(ResponseListener l)
	{
		listener = l;
	}
	
	/**
	 * Declares the four events this loader fires, so actions can be attached to onStart, onFinish,
	 * onError and onExpireTimeActive.
	 */
	@Override
	public final void registerListeners() 
	{
		EventList eventList = new EventList(itemContext, EventList.onStart);
		events.add(eventList);
		eventList = new EventList(itemContext, EventList.onFinish);
		events.add(eventList);
		eventList = new EventList(itemContext, EventList.onError);
		events.add(eventList);
		eventList = new EventList(itemContext, EventList.onExpireTimeActive);
		events.add(eventList);
	}
	
	/**
	 * Fires the onError event and then passes the arguments to the listener; every call in this
	 * file passes null and false.
	 */
	@Override
	public final void onError(Exception ex, boolean isCertificateError)
	{
		this.fireEvent(EventList.onError);
		if (listener!=null)
		{
			listener.onError(ex, isCertificateError);
		}
	}
	
	@Override
	public final void onHttpConnect(String message)
	{
		if (listener!=null)
		{
			listener.onHttpConnect(message);
		}
	}
	
	/**
	 * The listener is told first, then onFinish is posted through FinishEventRunnable so its
	 * actions run on the UI thread whatever thread called onReturn.
	 */
	@Override
	public final void onReturn(byte[] response)
	{
		if (listener!=null)
		{
			listener.onReturn(response);
		}
		
		DynamicActivity.activityInstance.runOnUiThread(new FinishEventRunnable(this));
	}
}
