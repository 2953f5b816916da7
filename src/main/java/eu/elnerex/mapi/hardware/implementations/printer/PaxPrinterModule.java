/*
 * Drives a PAX printer: initialize() obtains and initializes the DAL printer, and printBitmap lays
 * the image onto a white canvas capped at the printer width and sends it with a full cut. The
 * result travels two ways: to the per-call PrinterStatusListener and to callbacks registered
 * beforehand. PaxPrinterListener notifies those callbacks through their Handlers and then drops
 * them, so each registration hears only one print result. A blocking printBitmap overload waits on
 * the asynchronous one with a latch, and getStatus queries the printer directly.
 */
package eu.elnerex.mapi.hardware.implementations.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;

import com.pax.dal.IDAL;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.hardware.implementations.module.ModuleAbstract;
import eu.elnerex.mapi.hardware.interfaces.printer.EPaperCutMode;
import eu.elnerex.mapi.hardware.interfaces.printer.EPrinterStatus;
import eu.elnerex.mapi.hardware.interfaces.printer.IPrinter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class PaxPrinterModule extends ModuleAbstract implements IPrinter {

    private static final int MAX_PRINTER_WIDTH = 480;

    private static final int WHITE_LINES_TO_ADD = 200;
    /**
     * Each callback maps to the Handler it is notified on, and every access locks the map itself.
     */
    private final Map<IPrinter.IPrinterCallback, Handler> printerCallbacks = new HashMap<>();
    /**
     * Set by initialize(); the print and status methods dereference it, so initialize() has to
     * succeed before they are used.
     */
    private com.pax.dal.IPrinter paxPrinter;
    private final Context context;


    public PaxPrinterModule(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "PrinterService";
    }

    @Override
    public void initialize() {
        try {
            IDAL dal = NeptuneLiteUser.getInstance().getDal(context);
            paxPrinter = dal.getPrinter();
            paxPrinter.init();
            super.initialize();
        } catch (Exception e) {
            MPALogging.log(name(), e);
        }
    }

    @Override
    public void registerPrinterCallback(IPrinter.IPrinterCallback callback) {
        registerPrinterCallback(null, callback);
    }

    @Override
    public void registerPrinterCallback(Handler aHandler, IPrinterCallback callback) {
        Handler handler = aHandler;
        // The no-argument Handler binds to the calling thread's Looper, so a caller passing no
        // handler must register from a thread that has one.
        if (handler == null)
            handler = new Handler();
        synchronized (printerCallbacks) {
            // Registering the same callback again replaces its handler rather than adding a second
            // entry.
            printerCallbacks.put(callback, handler);
        }
    }

    @Override
    public void unregisterPrinterCallback(IPrinter.IPrinterCallback callback) {
        synchronized (printerCallbacks) {
            printerCallbacks.remove(callback);
        }
    }

    /**
     * Posts the status to each callback on its handler and removes it in the same pass; removing
     * through the iterator avoids the ConcurrentModificationException that map.remove would raise
     * mid-loop.
     */
    private synchronized void updateCallbacks(final EPrinterStatus printerStatus) {
        synchronized (printerCallbacks) {
            Iterator<IPrinterCallback> iterator =
                    printerCallbacks.keySet().iterator();

            while (iterator.hasNext()) {
                final IPrinterCallback printerCallback = iterator.next();
                Handler handler = printerCallbacks.get(printerCallback);
                // Registration always stores a non-null handler, so each callback is posted and
                // removed here.
                if (handler != null) {
                    // pass the data to the listener
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            printerCallback.onStatusUpdate(printerStatus);
                        }
                    });

                    // remove the callback so it can only be called once
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap, final PrinterStatusListener printerStatusListener) {
        int cutMode = PaxPrinterUtil.translatePaperCutMode(EPaperCutMode.Full);
        try {
            // If the gray level cannot be set, the failure is only logged and the print still goes
            // ahead.
            paxPrinter.setGray(500);
        } catch (PrinterDevException e) {
            MPALogging.log(name(), e);
        }

        // The target is at most MAX_PRINTER_WIDTH wide, WHITE_LINES_TO_ADD rows taller than the
        // source, and pre-filled white (ARGB_8888 for an ALPHA_8 source, which holds no colour).
        // For example, a 600x1000 source gives a 480x1200 target with the source at the top-left.
        Bitmap whiteBitmap = Bitmap.createBitmap(Math.min(bitmap.getWidth(), MAX_PRINTER_WIDTH), bitmap.getHeight() + WHITE_LINES_TO_ADD,
                bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
        whiteBitmap.eraseColor(Color.WHITE);

        // An ALPHA_8 source carries only alpha, so it is drawn as black ink through a paint
        // instead of being copied directly.
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            Canvas canvas = new Canvas(whiteBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // With a paint colour, an alpha-only bitmap is drawn in that colour, so opaque source
            // pixels become black over the white background.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else {
            Canvas canvas = new Canvas(whiteBitmap);
            // Drawn at the origin with no paint, so a source wider than the target is clipped on
            // the right and the extra rows stay white at the bottom.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        // The outcome reaches the caller through printerStatusListener, which must not be null,
        // and the registered callbacks. Error codes are translated to EPrinterStatus first.
        paxPrinter.print(whiteBitmap, cutMode, new PaxPrinterListener() {
            @Override
            public void onSucc() {
                // Calling super first posts to the registered callbacks before the per-call
                // listener is told.
                super.onSucc();
                printerStatusListener.onSuccess(EPrinterStatus.Success);
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                printerStatusListener.onFailed(PaxPrinterUtil.translatePrinterStatus(errorCode));
            }
        });
    }

    /**
     * Blocks the calling thread until the listener fires once. The status is handed back through a
     * local that the listener writes. An interrupted wait keeps the interrupt flag and gives
     * Unknown while the printer has not answered.
     */
    @Override
    public EPrinterStatus printBitmap(Bitmap bitmap) {
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals.
        final EPrinterStatus[] printerStatusWhilePrinting = {EPrinterStatus.Unknown};
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            printBitmap(bitmap, new PrinterStatusListener() {
                @Override
                public void onSuccess(EPrinterStatus printerStatus) {
                    printerStatusWhilePrinting[0] = printerStatus;
                    countDownLatch.countDown();
                }

                @Override
                public void onFailed(EPrinterStatus printerStatus) {
                    printerStatusWhilePrinting[0] = printerStatus;
                    countDownLatch.countDown();
                }
            });

            // The wait has no timeout and returns only after onSuccess or onFailed counts the
            // latch down, or on interrupt.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return printerStatusWhilePrinting[0];
    }

    @Override
    public EPrinterStatus getStatus() {
        EPrinterStatus status = EPrinterStatus.Unknown;

        try {
            status = PaxPrinterUtil.translatePrinterStatus(paxPrinter.getStatus());
        } catch (PrinterDevException e) {
            e.printStackTrace();
        }

        return status;
    }

    @Override
    public int getPrinterWidth() {
        // This is the same cap used to size the print bitmap, so callers can lay out images that
        // will not be clipped.
        return MAX_PRINTER_WIDTH;
    }

    /**
     * Base listener that forwards each outcome to the registered callbacks; printBitmap subclasses
     * it to also reach its own listener.
     */
    private class PaxPrinterListener implements com.pax.dal.IPrinter.IPinterListener {

        @Override
        public void onSucc() {
            updateCallbacks(EPrinterStatus.Success);
        }

        @Override
        public void onError(int errorCode) {
            EPrinterStatus printerStatus = PaxPrinterUtil.translatePrinterStatus(errorCode);
            updateCallbacks(printerStatus);
        }
    }
}
