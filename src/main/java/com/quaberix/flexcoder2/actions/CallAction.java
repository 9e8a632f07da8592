/*
 * Places a phone call to the number shown by the Source binding, requesting the call permission
 * first where the platform checks it at runtime. On API 23 and above without a grant, it registers
 * itself as the activity's permission callback and sends the request. onPermissionResult then
 * reruns execute, which finds the grant and dials. Errors are printed, and execute always returns
 * null.
 */
package com.quaberix.flexcoder2.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class CallAction extends Action implements PermissionListener
{

	private static String sourceKey = "Source";

	public CallAction(Context context)
	{
		super(context, 0, TYPE_CALL);
	}



	/**
	 * Builds a tel: URI, e.g. number 42 gives tel:42, and starts the call through the shared
	 * activity instance; a device with no handler for it is ignored.
	 */
	private static void dial(String number)
	{
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			String call = "tel:" + number;
			callIntent.setData(Uri.parse(call));
			DynamicActivity.activityInstance.startActivity(callIntent);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}


	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public String execute()
	{
		try
		{

			//get text
			InputBinding sourceInput = getInput(sourceKey);

			String number = null;

			if(sourceInput != null)
			{
				number = sourceInput.getDisplayValue();
			}

			if(sourceInput != null)
			{
				// Below API 23 the permission is granted at install, so the call is placed
				// directly.
				if (Build.VERSION.SDK_INT >= 23)
				{
					int permissionCheck = DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.CALL_PHONE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED)
					{
						DynamicActivity.setPermissionCallback(this);

						// 206 is the request code of the call permission
						DynamicActivity.activityInstance.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 206);
					}
					else
					{
						dial(number);
					}
				}
				else
				{
					dial(number);
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onPermissionResult(int code, int[] results)
	{
		// An empty results array, as when the request is cancelled, counts as a denial, and
		// nothing is dialled.
		if(code == 206 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
		{
			execute();
		}
	}
}
