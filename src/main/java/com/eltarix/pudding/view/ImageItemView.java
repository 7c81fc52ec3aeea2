/*
 * A plain View subclass adding nothing beyond the context-only constructor.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.view.View;

public class ImageItemView extends View {

    /**
     * Constructor
     * @param context
     */
    public ImageItemView(Context context) {
        super(context);
    }

}
