// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal;

import com.pax.dal.entity.EUartPort;

import java.util.List;

public interface IDalCommManager {
    List<EUartPort> getUartPortList();
}
