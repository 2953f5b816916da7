// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal;

import java.util.Map;

public interface IDeviceInfo {
    enum ESupported { YES, NO }

    ESupported getModuleSupported(int module);

    Map<Integer, ESupported> getModuleSupported();
}
