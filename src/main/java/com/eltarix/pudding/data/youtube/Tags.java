/*
 * Serializable type with no fields; its instances carry no data of their own.
 */
package com.eltarix.pudding.data.youtube;

import java.io.Serializable;

public class Tags implements Serializable {
}
