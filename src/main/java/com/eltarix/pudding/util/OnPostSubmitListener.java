/*
 * Callback interface with a single no-argument method, OnSubmit.
 */
package com.eltarix.pudding.util;

public interface OnPostSubmitListener {
    public void OnSubmit();
}
