/*
 * Single-method callback interface; implementers receive onAdInitiated with no arguments.
 */
package com.ixtevan.muviz.util;

public interface AdInitListener {
    void onAdInitiated();
}
