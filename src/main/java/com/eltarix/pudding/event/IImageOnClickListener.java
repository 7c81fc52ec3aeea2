/*
 * Single-method callback through which implementers receive an ImageOnClickEvent.
 */
package com.eltarix.pudding.event;

public interface IImageOnClickListener {

	  public void onImageClick(ImageOnClickEvent event);
}
