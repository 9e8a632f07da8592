/*
 * Turns each HTTP callback for one web service request into a call on the owning WebServiceLoader.
 * A body is parsed by JsonTableParser and passed to onRequestResult; a missing body sets the
 * owner's failed flag and calls onRequestComplete.
 */
package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder.http.AsyncHttpResponseHandler;
import com.quaberix.flexcoder2.items.RecordSet;
import com.quaberix.flexcoder2.managers.JsonTableParser;

import org.apache.http.Header;

final class WebServiceResponseHandler extends AsyncHttpResponseHandler
{
	final WebServiceLoader owner;
	WebServiceResponseHandler(WebServiceLoader owner)
	{
		this.owner = owner;
	}
	
	@Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
	{
        // Handle success
		String res = null;
		
		if (responseBody != null)
		{
			// Decodes the bytes with the platform default charset.
			res = new String(responseBody, 0, responseBody.length);
		}
		
		if (res != null)
		{
			RecordSet rset = JsonTableParser.getInstance().parse(res);
	        owner.onRequestResult(this, rset);
		}
		else
		{
			owner.failed = true;
			owner.onRequestComplete(this);
		}
    }

	@Override
    public final void onFailure(Throwable error, String res) 
	{
        // A failure body is still parsed, and its record set is stored if one results, but failed
        // is set first, so the run ends in onError.
        if (res != null)
        {
        	RecordSet rset = JsonTableParser.getInstance().parse(res);
        	
        	owner.failed = true;
        	owner.onRequestResult(this, rset);
        }
        else
        {
        	owner.failed = true;
        	owner.onRequestComplete(this);
        }
    }

	@Override
	public final void onStart()
	{
		
	}
}
