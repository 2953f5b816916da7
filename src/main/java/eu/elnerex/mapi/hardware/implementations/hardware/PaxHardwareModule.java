/*
 * Reports basic terminal facts through the PAX DAL: the model name, whether COM1 exists and which
 * hardware modules are present. The constructor only builds the id-to-type table. initialize()
 * fetches the system, comm and device-info handles, and every query method reads those handles, so
 * initialize() must succeed first. getDeviceInfo() merges DAL support flags onto the map returned
 * by the base class.
 */
package eu.elnerex.mapi.hardware.implementations.hardware;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IDalCommManager;
import com.pax.dal.IDeviceInfo;
import com.pax.dal.ISys;
import com.pax.dal.entity.ETermInfoKey;
import com.pax.dal.entity.EUartPort;
import com.pax.neptunelite.api.NeptuneLiteUser;

import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.hardware.interfaces.hardware.Hardware;

import java.util.HashMap;
import java.util.Map;

public class PaxHardwareModule extends HardwareAbstract implements Hardware {

    private IDalCommManager paxCommManager;
    private IDeviceInfo paxDeviceInfo;
    private ISys paxSystem;
    /**
     * Translates DAL module ids to HardwareModuleType, and getDeviceInfo() ignores any id not in
     * this table.
     */
    private Map<Integer, HardwareModuleType> mappingHardwareModuleType;
    private Context context;

    public PaxHardwareModule(Context context) {
        this.context = context;
        mapHardwareModuleType();
    }

    @Override
    public String name() {
        return "Hardware Module";
    }

    private void mapHardwareModuleType() {
        mappingHardwareModuleType = new HashMap<>();
        mappingHardwareModuleType.put(7, HardwareModuleType.BLUETOOTH);
        mappingHardwareModuleType.put(8, HardwareModuleType.CASH_BOX);
        mappingHardwareModuleType.put(9, HardwareModuleType.CUSTOMER_DISPLAY);
        mappingHardwareModuleType.put(5, HardwareModuleType.KEYBOARD);
        mappingHardwareModuleType.put(1, HardwareModuleType.MAGSTRIPE);
        mappingHardwareModuleType.put(6, HardwareModuleType.PRINTER);
        mappingHardwareModuleType.put(10, HardwareModuleType.ETHERNET);
    }

    @Override
    public void initialize() {
        try {
            IDAL idal = NeptuneLiteUser.getInstance().getDal(context);

            paxSystem = idal.getSys();
            paxCommManager = idal.getCommManager();
            paxDeviceInfo = idal.getDeviceInfo();
            // Reached only when all three handles were fetched; on an exception the error is
            // logged and the module is left uninitialized.
            initialized();
        } catch (Exception e) {
            MPALogging.log(name(), e);
        }
    }

    @Override
    public String getDeviceName() {
        return paxSystem.getTermInfo().get(ETermInfoKey.MODEL);
    }

    @Override
    public Boolean commPortSupported() {
        return paxCommManager.getUartPortList().contains(EUartPort.COM1);
    }

    @Override
    public Map<HardwareModuleType, Boolean> getDeviceInfo() {
        Map<HardwareModuleType, Boolean> deviceInfo = super.getDeviceInfo();
        // Example: if the DAL reports {6: YES, 7: NO, 12: YES}, only PRINTER is set true. Id 7 is
        // not YES and id 12 has no mapping, so their entries keep whatever the base map holds.
        paxDeviceInfo.getModuleSupported().keySet().stream().forEach(module -> updateDeviceInfo(deviceInfo, module));
        return deviceInfo;
    }

    private void updateDeviceInfo(Map<HardwareModuleType, Boolean> deviceInfo, Integer module) {

        // Only YES writes an entry; an unsupported module never writes false and just leaves the
        // existing value in place.
        if (paxDeviceInfo.getModuleSupported().get(module) == IDeviceInfo.ESupported.YES && mappingHardwareModuleType.containsKey(module)) {
            deviceInfo.put(mappingHardwareModuleType.get(module), true);
        }
    }

}
