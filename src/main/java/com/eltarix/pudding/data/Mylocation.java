/*
 * Empty type with no fields or methods, and unlike its neighbours it does not extend BaseObject.
 */
package com.eltarix.pudding.data;

public class Mylocation {
}
