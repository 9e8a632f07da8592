/*
 * Declares an empty final class with no fields or methods.
 */
package com.quaberix.flexcoder2.activities;

public final class ActivityHolder {
}
