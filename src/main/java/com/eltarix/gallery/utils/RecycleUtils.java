/*
 * Walks each tracked view tree depth-first, going into every ViewGroup child, and clears the
 * drawable of each ImageView it reaches.
 */
package com.eltarix.gallery.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lets tracked row views give up their images. Image drawables are detached so the bitmaps can
 * be collected; the bitmaps are not recycled, because the loaders' caches and placeholders may
 * still show them elsewhere.
 */
public class RecycleUtils {

	/**
	 * Views already collected are skipped.
	 */
	public static void recursiveRecycle(List<WeakReference<View>> aRecycleList) {
		for (WeakReference<View> ref : aRecycleList) {
			recursiveRecycle(ref.get());
		}
	}

	private static void recursiveRecycle(View aRoot) {
		if (aRoot == null) {
			return;
		}

		if (aRoot instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aRoot;
			// Clearing a drawable neither adds nor removes children, so the count read once stays
			// valid for the whole loop.
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}

		if (aRoot instanceof ImageView) {
			((ImageView) aRoot).setImageDrawable(null);
		}
	}
}
