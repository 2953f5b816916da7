// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    // the vendor's spelling
    interface IPinterListener {
        void onSucc();

        void onError(int errorCode);
    }

    void init() throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    int getStatus() throws PrinterDevException;

    void print(Bitmap bitmap, int cutMode, IPinterListener listener);
}
