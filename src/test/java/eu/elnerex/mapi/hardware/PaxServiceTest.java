/*
 * Tests printing through PaxService and PaxPrinterModule and reads the printed bitmap back from
 * the static StandInDevice.lastPrint. The shared listener records every success or failure status,
 * and every error as its MAPIError, in outcomes. Each test compares that list with the sequence it
 * expects. The tests cover a text receipt's bitmap size, printing an alpha mask, the registered
 * printer callbacks, stopping a scan that never started, and refusing an empty receipt.
 */
package eu.elnerex.mapi.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.pax.neptunelite.api.StandInDevice;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.hardware.implementations.printer.PaxPrinterModule;
import eu.elnerex.mapi.hardware.implementations.printer.PrinterStatusListener;
import eu.elnerex.mapi.hardware.interfaces.printer.EPrinterStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaxServiceTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final PrinterStatusListener listener = new PrinterStatusListener() {
        @Override
        public void onSuccess(EPrinterStatus printerStatus) {
            outcomes.add(printerStatus);
        }

        @Override
        public void onFailed(EPrinterStatus printerStatus) {
            outcomes.add(printerStatus);
        }

        @Override
        public void onError(Error error) {
            outcomes.add(error.mapiError());
        }
    };

    @Test
    public void printsTheReceiptLinesAsOneBitmap() {
        // lastPrint is static, so it is cleared first; otherwise a bitmap from an earlier test
        // could pass these asserts.
        StandInDevice.lastPrint = null;
        PaymentReceipt receipt = PaymentReceipt.builder()
                .formattedTextLines(List.of(new TextLine("Demo shop"), new TextLine("TOTAL      EUR 12,50"))).build();

        new PaxService().printPaymentReceipt(receipt, listener, RuntimeEnvironment.getApplication());

        // The status is checked without running the looper, so printPaymentReceipt reports to the
        // listener before it returns.
        assertEquals(List.of(EPrinterStatus.Success), outcomes);
        // two standard lines end at y = 50 + 2 * 35 = 120; the printer module adds 200 blank rows
        assertEquals(480, StandInDevice.lastPrint.getWidth());
        assertEquals(320, StandInDevice.lastPrint.getHeight());
    }

    @Test
    public void printsAnAlphaMaskAsInkAndTellsTheRegisteredCallbacks() {
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ALPHA_8);
        // An ALPHA_8 bitmap keeps only alpha, so erasing it with black makes every pixel fully
        // opaque, which the printer should turn into ink.
        mask.eraseColor(Color.BLACK);
        List<EPrinterStatus> callbacks = new ArrayList<>();
        PaxPrinterModule printer = new PaxPrinterModule(RuntimeEnvironment.getApplication());
        printer.initialize();
        printer.registerPrinterCallback(callbacks::add);

        printer.printBitmap(mask, listener);
        // The registered callbacks are checked only after the main looper has run its queued
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();

        // Pixel (5,5) lies inside the 10x10 mask and prints black. Pixel (5,100) lies below the
        // mask, so the printed bitmap is taller than the mask and the extra rows are white.
        assertEquals(Color.BLACK, StandInDevice.lastPrint.getPixel(5, 5));
        assertEquals(Color.WHITE, StandInDevice.lastPrint.getPixel(5, 100));
        assertEquals(List.of(EPrinterStatus.Success), callbacks);
    }

    @Test
    public void stoppingBeforeAnyScanIsQuiet() {
        // This test passes when the call throws nothing.
        new PaxService().stopScanBarcode();
    }

    @Test
    public void refusesAnEmptyReceipt() {
        new PaxService().printPaymentReceipt(PaymentReceipt.builder().formattedTextLines(List.of()).build(),
                listener, RuntimeEnvironment.getApplication());

        // An empty line list reaches onError with PRINTING_RECEIPT_NULL_OR_EMPTY, and the listener
        // records no success or failure status.
        assertEquals(List.of(MAPIError.PRINTING_RECEIPT_NULL_OR_EMPTY), outcomes);
    }
}
