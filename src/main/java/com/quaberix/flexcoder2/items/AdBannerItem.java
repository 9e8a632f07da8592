/*
 * Shows a smart-banner ad inside the widget. readPropertyNode reads the ad unit id and the two
 * alignments, then builds a fresh AdView and places it with RelativeLayout rules. initialize later
 * loads the request built in the constructor into that view, so readPropertyNode must have run
 * first. getProperty and setProperty expose the ad unit id under KEY_AD_ANDROID, but only after
 * the base class has had its turn.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaberix.flexcoder2.activities.DynamicActivity;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AdBannerItem extends WidgetBase
{
	/**
	 * Only TOP, BOTTOM and CENTER_VERTICAL map to a layout rule; any other gravity value adds no
	 * vertical rule.
	 */
	private int verticalAlignment = Gravity.TOP;
	/**
	 * Only LEFT, RIGHT and CENTER_HORIZONTAL map to a layout rule; any other gravity value adds no
	 * horizontal rule.
	 */
	private int horizontalAlignment = Gravity.LEFT;
	private String adUnitId;
	private AdView adView;
	private AdRequest adRequest;

	public AdBannerItem(Context context, PageView form, int itemId)
	{
		super(context, form, itemId);
		this.type = TYPE_ADMOB;
		setSize(80, 80);

		// Built once and reused by every initialize call; emulators are served test ads.
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All
																						// emulators
				.build();
	}

	@Override
	public final String getProperty(String name)
	{
		String value = super.getProperty(name);
		if (value == null)
		{
			// Reached only when the base class has no value for this name.
			if (name.compareTo(KEY_AD_ANDROID) == 0)
			{
				value = this.adUnitId;
			}
		}
		return value;
	}

	@Override
	public final void initialize()
	{
		super.initialize();
		adView.loadAd(adRequest);
	}

	@Override
	public final void readPropertyNode(Node n)
	{
		NodeList lst = n.getChildNodes();
		for (int i = 0; i < lst.getLength(); i++)
		{
			Node tmp = lst.item(i);
			if (tmp.getNodeName().compareTo("PROPERTY") == 0)
			{
				String name = tmp.getAttributes().getNamedItem("Name").getNodeValue();
				String val = tmp.getAttributes().getNamedItem("Value").getNodeValue();

				if (name.compareTo(KEY_AD_ANDROID) == 0)
				{
					this.setAdUnitId(val);
				}
				else if (name.compareTo("VerticalAlignment") == 0)
				{
					verticalAlignment = DynamicActivity.alignmentToGravity(val, true);
				}
				else if (name.compareTo("HorizontalAlignment") == 0)
				{
					horizontalAlignment = DynamicActivity.alignmentToGravity(val, false);
				}
				else
				{
					super.readPropertyNode(tmp);
				}
			}
		}
		// Each read replaces the previous AdView, so calling this again does not stack banners.
		if (adView != null)
			removeView(adView);
		adView = new AdView(DynamicActivity.activityInstance);
		adView.setAdSize(AdSize.SMART_BANNER);
		// The id is whatever the loop above or an earlier setAdUnitId left, and it may still be
		// null.
		adView.setAdUnitId(adUnitId);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (verticalAlignment == Gravity.CENTER_VERTICAL)
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		else if (verticalAlignment == Gravity.TOP)
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else if (verticalAlignment == Gravity.BOTTOM)
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		if (horizontalAlignment == Gravity.CENTER_HORIZONTAL)
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		else if (horizontalAlignment == Gravity.LEFT)
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else if (horizontalAlignment == Gravity.RIGHT)
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		adView.setLayoutParams(lp);
		this.addView(adView);
	}

	@Override
	public final boolean setProperty(String key, String val)
	{
		// keys handled by the base class report false here
		if (super.setProperty(key, val))
			return false;
		if (key.compareTo(KEY_AD_ANDROID) == 0)
		{
			// Only the stored id changes; the current AdView keeps the id it was built with until
			// readPropertyNode runs again.
			this.setAdUnitId(val);
			return true;
		}
		return false;
	}

	private void setAdUnitId(String adId)
	{
		// A null id is ignored and an equal id returns early; otherwise each two-character
		// sequence of backslash and n becomes a real newline before the id is stored.
		if (adId != null)
		{
			if (this.adUnitId != null && this.adUnitId.compareTo(adId) == 0)
				return;

			adId = adId.replace("\\n", "\n");
			this.adUnitId = adId;
		}
	}

}
