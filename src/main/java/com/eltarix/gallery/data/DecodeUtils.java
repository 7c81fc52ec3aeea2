/*
 * An empty class with no fields or methods.
 */
package com.eltarix.gallery.data;

public class DecodeUtils {
}
