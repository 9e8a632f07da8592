/*
 * Loads font typefaces from the app's assets by name and caches each one for reuse.
 */
package com.quaberix.flexcoder2.managers;

import android.graphics.Typeface;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.tools.ExceptionUtils;
import com.quaberix.flexcoder2.tools.Logger;

import java.util.HashMap;
import java.util.Map;

public final class FontManager {
	public static FontManager instance;
	
	public Map<String, Typeface> typefaces;
	
	/**
	 * Each new FontManager replaces the static instance.
	 */
	public FontManager(){
		instance = this;
		typefaces = new HashMap<String, Typeface>();
	}
	
	/**
	 * Uses the text before the first semicolon as the font name, so Roboto;12 loads
	 * fonts/Roboto.ttf, falling back to fonts/Roboto.otf. Successful loads are cached by name. If
	 * both files fail, null is returned and nothing is cached, so the next call tries again; a
	 * null font returns null.
	 */
	public final Typeface loadTypeface(String font){
		Typeface tf = null;
		if(font!=null){
			
			String[] value = font.split(";");
				
				if(this.typefaces.containsKey(value[0]))
					tf = this.typefaces.get(value[0]);
				else{
					try{
						tf = Typeface.createFromAsset(DynamicActivity.activityInstance.getAssets(), "fonts/" + value[0] + ".ttf");
						typefaces.put(value[0], tf);
					}catch(Exception ex){
						try{
							tf = Typeface.createFromAsset(DynamicActivity.activityInstance.getAssets(), "fonts/" + value[0] + ".otf");
							typefaces.put(value[0], tf);
						} catch(Exception e){
							Logger.debug(ExceptionUtils.convertToString(e));
						}
					}
				}
			
		}
		return tf;
	}
}
