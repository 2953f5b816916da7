// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.dal.IDalCommManager;
import com.pax.dal.IDeviceInfo;
import com.pax.dal.IPrinter;
import com.pax.dal.IScanCodec;
import com.pax.dal.IScannerHw;
import com.pax.dal.ISys;
import com.pax.dal.entity.DecodeResult;
import com.pax.dal.entity.ETermInfoKey;
import com.pax.dal.entity.ScanResult;
import com.pax.dal.exceptions.ScannerHwDevException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The device that getDal hands out: a terminal with a printer and a camera, without a scan head
 * (module 17) or keypad (module 5). Reboot requests are counted in rebootRequests. The printer keeps
 * the last bitmap in lastPrint and writes it to PRINT_FILE. The camera's scan codec finds in every
 * frame the code that the system property SCAN_CODE_PROPERTY names ("in front of the camera"), and
 * nothing while it is unset.
 */
public class StandInDevice implements IDAL {
    public static final String SCAN_CODE_PROPERTY = "pax.scanner.code";
    public static final File PRINT_FILE = new File(System.getProperty("java.io.tmpdir"), "pax-printer-last.png");
    public static volatile int rebootRequests;
    public static volatile Bitmap lastPrint;

    private static final String TAG = "PaxStandIn";
    private static final int PRINTER_MALFUNCTION = 4;
    private static final Map<Integer, IDeviceInfo.ESupported> MODULES = Map.of(
            5, IDeviceInfo.ESupported.NO, 6, IDeviceInfo.ESupported.YES, 17, IDeviceInfo.ESupported.NO);

    @Override
    public ISys getSys() {
        return new ISys() {
            @Override
            public void reboot() {
                rebootRequests++;
                Log.i(TAG, "device reboots");
            }

            @Override
            public Map<ETermInfoKey, String> getTermInfo() {
                return Map.of(ETermInfoKey.MODEL, "PAX stand-in");
            }
        };
    }

    @Override
    public IDalCommManager getCommManager() {
        return Collections::emptyList;
    }

    @Override
    public IDeviceInfo getDeviceInfo() {
        return new IDeviceInfo() {
            @Override
            public ESupported getModuleSupported(int module) {
                return MODULES.getOrDefault(module, ESupported.NO);
            }

            @Override
            public Map<Integer, ESupported> getModuleSupported() {
                return MODULES;
            }
        };
    }

    @Override
    public IPrinter getPrinter() {
        return new IPrinter() {
            @Override
            public void init() {
            }

            @Override
            public void setGray(int level) {
            }

            // Fixed at 0 whatever the printer's state, where the SDK's printer reports its current
            // state; init and setGray above do nothing.
            @Override
            public int getStatus() {
                return 0;
            }

            // Where the SDK's printer puts the bitmap on paper, this stub keeps it in lastPrint
            // and writes it as a PNG to PRINT_FILE; cutMode is ignored, and a failed write gives
            // the listener PRINTER_MALFUNCTION.
            @Override
            public void print(Bitmap bitmap, int cutMode, IPinterListener listener) {
                lastPrint = bitmap;
                try (OutputStream out = new FileOutputStream(PRINT_FILE)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Log.e(TAG, "printer cannot write " + PRINT_FILE, e);
                    listener.onError(PRINTER_MALFUNCTION);
                    return;
                }
                Log.i(TAG, "printed " + bitmap.getWidth() + "x" + bitmap.getHeight() + " to " + PRINT_FILE);
                listener.onSucc();
            }
        };
    }

    @Override
    public IScanCodec getScanCodec() {
        return new IScanCodec() {
            @Override
            public void init(Context context, int width, int height) {
            }

            @Override
            public DecodeResult decode(byte[] frame) {
                String code = System.getProperty(SCAN_CODE_PROPERTY);
                return code == null || code.isEmpty() ? null : new DecodeResult(code);
            }

            @Override
            public void release() {
            }
        };
    }

    @Override
    public IScannerHw getScannerHw() {
        return new IScannerHw() {
            // Both open and read throw on every call, so no scan can succeed; stop and close are
            // empty.
            @Override
            public void open() throws ScannerHwDevException {
                throw new ScannerHwDevException("this device has no scan head");
            }

            @Override
            public ScanResult read(int timeoutMs) throws ScannerHwDevException {
                throw new ScannerHwDevException("this device has no scan head");
            }

            @Override
            public void stop() {
            }

            @Override
            public void close() {
            }
        };
    }
}
