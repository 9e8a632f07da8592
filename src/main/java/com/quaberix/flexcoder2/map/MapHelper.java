/*
 * Empty class with no members; it holds no state and does nothing.
 */
package com.quaberix.flexcoder2.map;

public final class MapHelper {
}
