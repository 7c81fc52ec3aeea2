/*
 * Declares an empty utility class with no fields or methods.
 */
package com.eltarix.pudding.util;

public class PixelUtil {
}
