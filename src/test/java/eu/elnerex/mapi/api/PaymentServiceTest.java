/*
 * Checks that a payment sent through PaymentService to a loopback port with nothing listening ends
 * in onError with FAILED_TO_CONNECT_TO_TERMINAL. The test first finds a free port and builds an
 * OPI_NL single-socket terminal on it. An anonymous PaymentDelegate puts whichever callback fires
 * into one shared list. The test then runs the Robolectric main looper until that list gets an
 * entry or the wait runs out, and checks the first entry.
 */
package eu.elnerex.mapi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payment as the app makes it, on a terminal address where nothing listens.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {

    @Test
    public void paymentWithoutTerminalEndsInOnErrorWithTheConnectionError() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port, and the try block closes the socket
        // at once, so that port should refuse the connection.
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        ExternalTerminal terminal = ExternalTerminal.builder()
                .ipAddress("127.0.0.1").port(port)
                .terminalType(ExternalTerminal.TerminalType.OPI_NL)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .build();
        // The list is read by the test thread while callbacks add to it, and CopyOnWriteArrayList
        // is safe for that mix.
        List<Object> outcomes = new CopyOnWriteArrayList<>();

        new PaymentService().payment(terminal,
                Payment.builder().type(Payment.Type.SALE).amount(Money.EUR(5)).build(),
                new PaymentDelegate() {
                    @Override
                    public void onPaymentSuccess(PaymentResult result) {
                        outcomes.add(result);
                    }

                    @Override
                    public void onError(Error error) {
                        outcomes.add(error);
                    }
                });

        // This loop makes at most 500 rounds with 10 ms sleeps, about five seconds. Each round
        // also runs the main looper, so callbacks posted to the main thread are delivered.
        for (int i = 0; i < 500 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (outcomes.isEmpty()) {
            fail("no callback");
        }
        // The first outcome is cast to Error, so a PaymentResult arriving first ends the test with
        // a ClassCastException instead of this assertion.
        assertEquals(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, ((Error) outcomes.get(0)).mapiError());
    }
}
