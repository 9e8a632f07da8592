// Plain stand-in for the page fit mode of the native PDF viewer library (not served).
package com.artifex.mupdf;

public enum PageFitMode {
	FILL_WIDTH
}
