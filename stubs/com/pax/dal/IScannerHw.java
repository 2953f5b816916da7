// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal;

import com.pax.dal.entity.ScanResult;
import com.pax.dal.exceptions.ScannerHwDevException;

/** The hardware scan head. */
public interface IScannerHw {
    void open() throws ScannerHwDevException;

    /** Blocks up to timeoutMs; returns null when nothing was scanned. */
    ScanResult read(int timeoutMs) throws ScannerHwDevException;

    void stop();

    void close();
}
