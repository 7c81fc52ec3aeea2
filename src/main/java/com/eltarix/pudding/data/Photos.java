/*
 * Adds no fields or methods of its own, so an instance carries only what BaseObject holds.
 */
package com.eltarix.pudding.data;

/**
 * Named only as the element type of a list in TagController, which reads nothing from it, so it
 * has no fields.
 */
public class Photos extends BaseObject {

	private static final long serialVersionUID = -5903585404452926711L;
}
