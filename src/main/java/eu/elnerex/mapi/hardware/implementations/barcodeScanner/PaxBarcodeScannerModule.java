package eu.elnerex.mapi.hardware.implementations.barcodeScanner;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pax.dal.IDAL;
import com.pax.dal.IScanCodec;
import com.pax.dal.IScannerHw;
import com.pax.dal.entity.DecodeResult;
import com.pax.dal.entity.ScanResult;
import com.pax.neptunelite.api.NeptuneLiteUser;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

/**
 * Scans barcodes on the PAX device, either with the camera (its preview shown in a SurfaceView,
 * each frame decoded by the PAX scan codec) or with the hardware scan head. A scan reports its
 * code or its failure once through the delegate and stops itself; stopBarcodeScanner may be called
 * any number of times. The activity may be null (PaxFactory(Context)); the codec then gets none.
 */
@SuppressWarnings("deprecation") // android.hardware.Camera: the PAX scan codec takes its NV21 frames
public class PaxBarcodeScannerModule extends ModuleAbstract {

    private final Activity activity;
    private BarcodeScannerDelegate barcodeScannerDelegate;
    private IDAL dal;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private IScanCodec scanCodec;
    private IScannerHw scannerHw;

    // The preview needs the view's surface, which a view that has just been laid out (a scan
    // started in onStart) does not have yet.
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startPreview(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopBarcodeScanner();
        }
    };

    public PaxBarcodeScannerModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String name() {
        return "Barcode Scanner Module";
    }

    public void setBarcodeScannerDelegate(BarcodeScannerDelegate barcodeScannerDelegate) {
        this.barcodeScannerDelegate = barcodeScannerDelegate;
    }

    @Override
    public void initialize() {
        try {
            dal = NeptuneLiteUser.getInstance().getDal(activity);
            super.initialize();
        } catch (Exception e) {
            MPALogging.log(name(), e);
        }
    }

    public synchronized void startBarcodeScanner(SurfaceView surfaceView) {
        if (!isInitialized()) {
            reportStartFailure();
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        Surface surface = surfaceHolder.getSurface();
        if (surface != null && surface.isValid()) {
            startPreview(surfaceHolder);
        }
    }

    private synchronized void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            scanCodec = dal.getScanCodec();
            scanCodec.init(activity, size.width, size.height);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((frame, previewCamera) -> decode(frame));
            camera.startPreview();
        } catch (Exception e) {
            // also a device without a back camera, where Camera.open() gives null
            MPALogging.log(name(), e);
            stopBarcodeScanner();
            reportStartFailure();
        }
    }

    private synchronized void decode(byte[] frame) {
        // a frame already queued when the scan stopped
        if (scanCodec == null) {
            return;
        }
        DecodeResult result = scanCodec.decode(frame);
        if (result != null && result.getContent() != null) {
            stopBarcodeScanner();
            barcodeScannerDelegate.onSuccess(result.getContent());
        }
    }

    /**
     * Reads the scan head for up to timeout ms.
     */
    public void startBarcodeScanner(int timeout) {
        if (!isInitialized()) {
            reportStartFailure();
            return;
        }
        IScannerHw scanner = dal.getScannerHw();
        synchronized (this) {
            scannerHw = scanner;
        }
        // read blocks, so it must not run on the caller's (UI) thread
        new Thread(() -> readScanHead(scanner, timeout), name()).start();
    }

    private void readScanHead(IScannerHw scanner, int timeout) {
        String code = null;
        MAPIError error = MAPIError.BARCODE_SCANNER_TIMEOUT;
        try {
            scanner.open();
            ScanResult result = scanner.read(timeout);
            if (result != null) {
                code = result.getContent();
            }
        } catch (Exception e) {
            MPALogging.log(name(), e);
            error = MAPIError.STARTING_BARCODE_SCANNER_FAILED;
        } finally {
            scanner.close();
        }
        synchronized (this) {
            // stopped by the caller meanwhile: it wants no result
            if (scannerHw != scanner) {
                return;
            }
            scannerHw = null;
        }
        if (code != null) {
            barcodeScannerDelegate.onSuccess(code);
        } else {
            barcodeScannerDelegate.onError(new Error(error));
        }
    }

    public synchronized void stopBarcodeScanner() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (scanCodec != null) {
            scanCodec.release();
            scanCodec = null;
        }
        if (scannerHw != null) {
            scannerHw.stop();
            scannerHw = null;
        }
    }

    private void reportStartFailure() {
        barcodeScannerDelegate.onError(new Error(MAPIError.STARTING_BARCODE_SCANNER_FAILED));
    }
}
