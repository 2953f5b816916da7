// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal;

import android.content.Context;

import com.pax.dal.entity.DecodeResult;

/** Decodes barcodes from camera preview frames (NV21) of the given size. */
public interface IScanCodec {
    void init(Context context, int width, int height);

    /** Returns null when the frame shows no code. */
    DecodeResult decode(byte[] frame);

    void release();
}
