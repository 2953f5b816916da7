/*
 * Builds the set of device modules for a PAX terminal and hands them out by ModuleType. Each
 * constructor stores the context, obtains the DAL handle and then fills the module map once, and
 * module() is a plain lookup afterwards. Hardware, serial, camera and two-step modules are always
 * registered. Printer, keyboard and barcode scanner are added only when the DAL was obtained and
 * reports the matching module id as supported.
 */
package eu.elnerex.mapi.hardware.implementations.factory;

import android.app.Activity;
import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IDeviceInfo;
import com.pax.neptunelite.api.NeptuneLiteUser;

import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.hardware.implementations.ModuleType;
import eu.elnerex.mapi.hardware.implementations.barcodeScanner.PaxBarcodeScannerModule;
import eu.elnerex.mapi.hardware.implementations.hardware.PaxHardwareModule;
import eu.elnerex.mapi.hardware.implementations.keyboard.PaxKeyboardModule;
import eu.elnerex.mapi.hardware.implementations.printer.PaxPrinterModule;
import eu.elnerex.mapi.hardware.implementations.serial.PaxSerialPortModule;
import eu.elnerex.mapi.hardware.implementations.twostep.TwoStep;
import eu.elnerex.mapi.hardware.interfaces.factory.Factory;
import eu.elnerex.mapi.hardware.interfaces.module.Module;

import java.util.HashMap;
import java.util.Map;

public class PaxFactory implements Factory {

    private Activity activity;
    private Context context;
    private Map<ModuleType, Module> modules;
    /**
     * Stays null when the DAL lookup throws, and init() then skips every device-info check.
     */
    private IDAL idal;

    public IDAL getIdal() {
        return idal;
    }

    public PaxFactory(final Context context) {
        this.context = context;
        // setIDAL must run before init(), which reads idal to decide which optional modules to
        // create.
        setIDAL(context);
        init();
    }

    public PaxFactory(final Activity activity) {
        // Only this constructor sets activity, which the scanner and camera modules receive; the
        // Context constructor leaves it null.
        this.activity = activity;
        this.context = activity;
        setIDAL(activity);
        init();
    }

    private void setIDAL(Context context) {

        try {
            idal = NeptuneLiteUser.getInstance().getDal(context);
        } catch (Exception e) {
            MPALogging.log("PaxFactory: ", e);
        }
    }

    private void init() {
        modules = new HashMap<>();

        modules.put(ModuleType.HARDWARE, new PaxHardwareModule(context));
        modules.put(ModuleType.SERIAL, new PaxSerialPortModule(context));

        if (idal != null && idal.getDeviceInfo().getModuleSupported(6).equals(IDeviceInfo.ESupported.YES)) {
            modules.put(ModuleType.PRINTER, new PaxPrinterModule(context));
        }

        if (idal != null && idal.getDeviceInfo().getModuleSupported(5).equals(IDeviceInfo.ESupported.YES)) {
            modules.put(ModuleType.KEYBOARD, new PaxKeyboardModule(context));
        }

        if (idal != null && idal.getDeviceInfo().getModuleSupported(17).equals(IDeviceInfo.ESupported.YES)) {
            modules.put(ModuleType.BARCODE_SCANNER, new PaxBarcodeScannerModule(activity));
        }

        modules.put(ModuleType.CAMERA, new PaxBarcodeScannerModule(activity));

        modules.put(ModuleType.TWOSTEP, new TwoStep(context));
    }

    @Override
    public Module module(ModuleType moduleType) {
        // Returns null for any type that init() did not register, such as PRINTER on a device
        // whose DAL does not report that module.
        return modules.get(moduleType);
    }

}
