/*
 * Event carrying the click source; release nulls that reference, so getSource then returns null,
 * and calls finalize, printing any throwable.
 */
package com.eltarix.pudding.event;

import java.util.EventObject;

public class ImageOnClickEvent extends EventObject {

	private static final long serialVersionUID = -2858220752810962422L;

	public ImageOnClickEvent(Object source) {
		super(source);
	}

	/**
	 * source 변수 release
	 */
	public void release() {
		this.source = null;

		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
