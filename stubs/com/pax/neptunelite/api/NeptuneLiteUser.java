// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();
    private static final IDAL DEVICE = new StandInDevice();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        return DEVICE;
    }
}
