/*
 * Empty final class; ImageManager keeps one instance of it as a field.
 */
package com.quaberix.flexcoder2.managers;

public final class PlaceholderHolder {
	
}
