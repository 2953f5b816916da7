// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal;

public interface IDAL {
    ISys getSys();

    IDalCommManager getCommManager();

    IDeviceInfo getDeviceInfo();

    IPrinter getPrinter();

    IScanCodec getScanCodec();

    IScannerHw getScannerHw();
}
