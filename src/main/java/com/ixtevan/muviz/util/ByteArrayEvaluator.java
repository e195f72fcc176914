package com.ixtevan.muviz.util;

import android.animation.TypeEvaluator;

/**
 * Interpolates two FFT frames byte by byte. The result has the length of the end frame; bytes
 * missing from a shorter start frame count as 0. A new array is returned on every call.
 */
public class ByteArrayEvaluator implements TypeEvaluator<byte[]> {

    @Override
    public byte[] evaluate(float fraction, byte[] startValue, byte[] endValue) {
        byte[] result = new byte[endValue.length];
        for (int i = 0; i < result.length; i++) {
            int start = i < startValue.length ? startValue[i] : 0;
            result[i] = (byte) Math.round(start + fraction * (endValue[i] - start));
        }
        return result;
    }
}
