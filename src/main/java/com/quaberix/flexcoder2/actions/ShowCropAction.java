/*
 * Shows a crop overlay on a picture widget bound to the "Source" input, set up by the "Keep
 * Square" and "Crop Ratio" inputs. No events are declared, exceptions are swallowed and null is
 * returned.
 */
package com.quaberix.flexcoder2.actions;

import android.annotation.TargetApi;
import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ImageItem;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class ShowCropAction extends Action  {
	
	
	private static String keepSquareKey = "Keep Square";
	private static String cropRatioKey = "Crop Ratio";
	
	private static String sourceKey = "Source";
	
	public ShowCropAction(Context anContext) {
		super(anContext, 0, TYPE_SHOW_CROP);
	}

	@Override
	public final void registerListeners() {
		
	}

	@TargetApi(23)
	@Override
    public final String execute() {
		
		try {
		
			InputBinding sourceInput = this.getInput(ShowCropAction.sourceKey);
			InputBinding keepSquareInput = this.getInput(ShowCropAction.keepSquareKey);
			InputBinding cropRatioInput = this.getInput(ShowCropAction.cropRatioKey);
			
			if (sourceInput != null) {
				
				WidgetBase inputView = sourceInput.getObject();
				
				if (inputView != null) {
					
					// The type check guards the cast to ImageItem; other widget types are skipped.
					if (inputView.type.compareTo(WidgetBase.TYPE_PICTURE) == 0)  {

						
						ImageItem mainView = (ImageItem)inputView;
						
						// Boolean.parseBoolean gives true only for "true" in any letter case, so
						// "yes" or a null value means false. The ratio string is passed on without
						// parsing.
						mainView.showOverlay(Boolean.parseBoolean(keepSquareInput.getDisplayValue()), cropRatioInput.getDisplayValue());
						
						
					}
					
				}
				
			}

		}
		
		catch (Exception ex) {
			
			
		}
		
		
		return null;
	}

}
