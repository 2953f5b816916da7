/*
 * Stand-in for the payment terminal: a device these machines lack. It is not part of
 * the app or SDK and depends on none of their classes. It listens on loopback, speaks the framing that
 * every dialect uses here (4-byte big-endian length, then UTF-8 XML) and the XML of OPI-NL/OPI-CH (IXRetail
 * namespace, port 4100) and OPI-DE (no namespace, port 30002), single socket: device requests go back
 * on the connection the request came in on, one at a time, each waiting for its DeviceResponse.
 *
 * By hand: java -cp target/classes standin.terminal.StandInTerminal [nlPort] [dePort]
 * (system properties standin.host, default 127.0.0.1, and standin.holdMillis, default 300).
 */
package standin.terminal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class StandInTerminal implements AutoCloseable {

    static final String IXRETAIL = "http://www.nrf-arts.org/IXRetail/namespace";
    static final String TERMINAL_ID = "STANDIN1";
    static final long DEVICE_RESPONSE_WAIT_SECONDS = 60;
    static final String GIFT_CARD_BALANCE = "50.00";
    static final String[] ELME_VERSIONS = {"ELME 1.0.0", "EMV kernel 1.0.0"};
    /** OPI-NL card detection: above this amount the card asks for the customer's signature. */
    static final BigDecimal SIGNATURE_LIMIT = new BigDecimal("50.00");

    /** One listening port and what the flows on it share: the open payment and the last one. */
    static final class Dialect {
        final boolean de;
        final ServerSocket server;
        final AtomicReference<Pending> pending = new AtomicReference<>();
        volatile Element lastPayment;
        /** OPI-DE: the payments taken since the last period closing, and the last one's ticket. */
        final List<Element> payments = new CopyOnWriteArrayList<>();
        volatile String[] lastTicket;
        /** OPI-NL/CH: activated once, AlreadyActivated afterwards. */
        final AtomicBoolean activated = new AtomicBoolean();
        /** OPI-NL: the pre-authorisations no financial advice has settled yet. */
        final List<Element> openPreAuthorisations = new CopyOnWriteArrayList<>();

        Dialect(boolean de, ServerSocket server) {
            this.de = de;
            this.server = server;
        }

        String ns() {
            return de ? null : IXRETAIL;
        }
    }

    /** A payment being held open; whoever flips {@code claimed} first decides how it ends. */
    static final class Pending {
        final AtomicBoolean claimed = new AtomicBoolean();
        final CountDownLatch abortAnswered = new CountDownLatch(1);
    }

    final class Connection {
        final Dialect dialect;
        final Socket socket;
        final DataOutputStream out;
        final BlockingQueue<Element> deviceResponses = new LinkedBlockingQueue<>();
        /** OPI-DE: a card was read on this connection, so a payment may use it (UsePreselectedCard). */
        volatile boolean cardRead;

        Connection(Dialect dialect, Socket socket) throws IOException {
            this.dialect = dialect;
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void send(Document doc) throws IOException {
            byte[] bytes = toBytes(doc);
            synchronized (out) {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
            log("-> " + doc.getDocumentElement().getLocalName() + " " + doc.getDocumentElement().getAttribute("RequestType")
                    + " " + doc.getDocumentElement().getAttribute("OverallResult"));
        }

        void readLoop() {
            try (socket) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length;
                    try {
                        length = in.readInt();
                    } catch (IOException closed) {
                        return;
                    }
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    Element request;
                    try {
                        request = parse(bytes);
                    } catch (Exception notXml) {
                        log("not XML, ignored: " + notXml);
                        continue;
                    }
                    log("<- " + request.getLocalName() + " " + request.getAttribute("RequestType"));
                    if ("DeviceResponse".equals(request.getLocalName())) {
                        deviceResponses.add(request);
                    } else {
                        // Its own thread, so that an abort on this connection is read while a payment is held.
                        daemon(() -> answer(this, request), "standin-request").start();
                    }
                }
            } catch (Exception e) {
                log("connection ended: " + e);
            } finally {
                connections.remove(socket);
            }
        }
    }

    private final List<Dialect> dialects = new ArrayList<>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();
    private final AtomicInteger deviceIds = new AtomicInteger();
    private volatile long holdMillis = Long.getLong("standin.holdMillis", 300L);
    private volatile boolean verbose;

    /** Starts listening on 127.0.0.1 (or -Dstandin.host); port 0 means any free port. */
    public static StandInTerminal start(int nlPort, int dePort) throws IOException {
        StandInTerminal t = new StandInTerminal();
        InetAddress host = InetAddress.getByName(System.getProperty("standin.host", "127.0.0.1"));
        t.listen(new Dialect(false, new ServerSocket(nlPort, 50, host)));
        t.listen(new Dialect(true, new ServerSocket(dePort, 50, host)));
        return t;
    }

    public static void main(String[] args) throws Exception {
        StandInTerminal t = start(args.length > 0 ? Integer.parseInt(args[0]) : 4100,
                args.length > 1 ? Integer.parseInt(args[1]) : 30002);
        t.verbose = true;
        t.log("stand-in terminal: OPI-NL/CH on " + t.nlPort() + ", OPI-DE on " + t.dePort());
        Thread.currentThread().join();
    }

    public int nlPort() {
        return dialects.get(0).server.getLocalPort();
    }

    public int dePort() {
        return dialects.get(1).server.getLocalPort();
    }

    /** How long a payment stays open for an abort after its device requests. */
    public StandInTerminal holdMillis(long holdMillis) {
        this.holdMillis = holdMillis;
        return this;
    }

    @Override
    public void close() throws IOException {
        for (Dialect d : dialects) {
            d.server.close();
        }
        for (Socket s : connections) {
            s.close();
        }
    }

    private void listen(Dialect dialect) {
        dialects.add(dialect);
        daemon(() -> {
            while (!dialect.server.isClosed()) {
                try {
                    Socket socket = dialect.server.accept();
                    connections.add(socket);
                    Connection c = new Connection(dialect, socket);
                    daemon(c::readLoop, "standin-connection").start();
                } catch (IOException e) {
                    log("listener ended: " + e);
                }
            }
        }, "standin-listener").start();
    }

    // ---- dispatch: one per root element, then on RequestType ----

    void answer(Connection c, Element request) {
        try {
            String type = request.getAttribute("RequestType");
            switch (request.getLocalName()) {
                case "CardServiceRequest" -> {
                    switch (type) {
                        case "CardPayment", "PaymentRefund", "PaymentReversal" -> payment(c, request);
                        // OPI-NL: reservations (and their adjustments), pre-authorisation and financial
                        // advice run like a payment; a card detection reads the card (flexo).
                        case "CardReservation", "CardPreAuthorisation", "CardFinancialAdvice" -> payment(c, request);
                        case "CardDetection" -> cardDetection(c, request);
                        // OPI-DE: gift cards and account verification run like a payment; a card read
                        // answers with the card's data.
                        case "GiftCardBalance", "ActivateRechargeGiftCard", "AccountVerification" -> payment(c, request);
                        case "CardRead" -> cardRead(c, request);
                        case "AbortRequest" -> abort(c, request, "CardServiceResponse");
                        case "RepeatLastMessage" -> repeatLast(c, request, "CardServiceResponse");
                        default -> c.send(failure(c, request, "CardServiceResponse"));
                    }
                }
                case "ServiceRequest" -> {
                    switch (type) {
                        case "AbortRequest" -> abort(c, request, "ServiceResponse");
                        case "RepeatLastMessage" -> repeatLast(c, request, "ServiceResponse");
                        case "StatusQuery" -> cardReaderStatus(c, request);
                        default -> {
                            if (c.dialect.de) {
                                c.send(administration(c, request, type));
                            } else {
                                nlAdministration(c, request, type);
                            }
                        }
                    }
                }
                default -> c.send(failure(c, request, request.getLocalName().endsWith("Request")
                        ? request.getLocalName().replaceAll("Request$", "Response") : "ServiceResponse"));
            }
        } catch (Exception e) {
            log("could not answer " + request.getLocalName() + ": " + e);
        }
    }

    void payment(Connection c, Element request) throws Exception {
        Dialect d = c.dialect;
        if (d.de && !payable(c, request)) {
            c.send(failure(c, request, "CardServiceResponse"));
            return;
        }
        Pending pending = new Pending();
        d.pending.set(pending);
        int n = counter.incrementAndGet();
        String stan = String.format("%06d", n);
        // OPI-NL: an adjustment, or a sale after a reservation, names the reservation by its approval code.
        Element posData = d.de ? null : child(request, "POSdata");
        // Unless POSdata names one, the approval code is made up from the request counter as n
        // times 7919 modulo 1000000 in six digits (n=2 gives 015838), where a real terminal takes
        // it from the host's authorisation, which this stub never asks for.
        String approval = posData != null && posData.hasAttribute("ApprovalCode") ? posData.getAttribute("ApprovalCode")
                : String.format("%06d", (n * 7919) % 1000000);
        Element amount = child(request, "TotalAmount");
        String total = amount == null ? "" : amount.getAttribute("Currency") + " " + amount.getTextContent().trim();
        String[] ticket = {"STAND-IN TERMINAL " + TERMINAL_ID, request.getAttribute("RequestType"), total,
                "STAN " + stan, "APPROVAL " + approval};

        List<Document> deviceRequests = new ArrayList<>(List.of(
                deviceRequest(c, request, "CashierDisplay", null, null, total),
                d.de ? deviceRequest(c, request, "PrinterReceipt", null, null, ticket)
                        : deviceRequest(c, request, "Printer", "CustomerReceipt", "1", ticket),
                d.de ? deviceRequest(c, request, "Printer", null, null, ticket)
                        : deviceRequest(c, request, "Printer", "MerchantReceipt", null, ticket)));
        // OPI-NL: a payment naming a text for the delivery box screen has a delivery box; the POS
        // answers whether the goods were handed out, and without them the payment fails.
        String deliveryBoxText = d.de ? null : displayText(request, "ScreenAtDeliveryBox");
        Document deliveryBox = deliveryBoxText == null ? null : deviceRequest(c, request, "DeliveryBox", null, null, deliveryBoxText);
        if (deliveryBox != null) {
            deviceRequests.add(1, deliveryBox);
        }
        for (Document deviceRequest : deviceRequests) {
            if (pending.claimed.get()) {
                break;
            }
            c.send(deviceRequest);
            Element answer = c.deviceResponses.poll(DEVICE_RESPONSE_WAIT_SECONDS, TimeUnit.SECONDS);
            if (answer == null) {
                d.pending.compareAndSet(pending, null);
                log("no DeviceResponse; payment " + request.getAttribute("RequestID") + " dropped");
                return;
            }
            if (deviceRequest == deliveryBox && !"Success".equals(answer.getAttribute("OverallResult"))
                    && pending.claimed.compareAndSet(false, true)) {
                d.pending.compareAndSet(pending, null);
                Document failure = response(c, request, "CardServiceResponse", "Failure");
                add(failure, failure.getDocumentElement(), "Terminal", "TerminalID", TERMINAL_ID, "STAN", stan);
                c.send(failure);
                return;
            }
        }

        // No card is read and no host is asked: the payment ends in Success once holdMillis (300
        // ms unless set) pass without an abort, where a real terminal's result depends on the card
        // and its authorisation.
        pending.abortAnswered.await(holdMillis, TimeUnit.MILLISECONDS);
        boolean completed = pending.claimed.compareAndSet(false, true);
        d.pending.compareAndSet(pending, null);
        if (!completed) {
            pending.abortAnswered.await(); // the abort's answer goes out first
        }
        Document response = response(c, request, "CardServiceResponse", completed ? "Success" : "Aborted");
        Element root = response.getDocumentElement();
        add(response, root, "Terminal", "TerminalID", TERMINAL_ID, "STAN", stan);
        if (completed) {
            Element tender = add(response, root, "Tender");
            if (amount != null) {
                add(response, tender, "TotalAmount", "Currency", amount.getAttribute("Currency"))
                        .setTextContent(amount.getTextContent().trim());
            } else if ("GiftCardBalance".equals(request.getAttribute("RequestType"))) {
                add(response, tender, "TotalAmount", "Currency", "EUR").setTextContent(GIFT_CARD_BALANCE);
            }
            // The authorisation data is fixed or counter-based, always MAESTRO with no signature
            // or identification asked and a masked number ending in n modulo 10000 (n=12345 gives
            // 6703XXXXXXXXX2345), not data read from a card.
            add(response, tender, "Authorisation",
                    "TimeStamp", timestamp(d),
                    "ApprovalCode", approval,
                    "MaskedCardNumber", "6703XXXXXXXXX" + String.format("%04d", n % 10000),
                    "AcquirerBatch", "001",
                    "CardCircuit", "MAESTRO",
                    "ReceiptCopies", "1",
                    "RequestCustomerSignature", "false",
                    "RequestMerchantSignature", "false",
                    "RequestCustomerIdentification", "false",
                    "SuppressPrintVat", "false",
                    "SuppressPrintAmount", "false",
                    "TrxReferenceNumber", "TRX" + stan,
                    "Token", "TOKEN" + stan,
                    "CardToken", "CARDTOKEN" + stan);
            if ("CardPreAuthorisation".equals(request.getAttribute("RequestType"))) {
                preAuthorisation(response, root, request, stan, approval);
                d.openPreAuthorisations.add(root);
            }
            if ("CardFinancialAdvice".equals(request.getAttribute("RequestType"))) { // it settles the one it names
                String settled = authReference(request);
                d.openPreAuthorisations.removeIf(open -> settled != null && settled.equals(authReference(open)));
            }
            flexoUid(response, root, posData, n); // a read UID's payment
        }
        d.lastPayment = root;
        if (completed && amount != null) {
            d.payments.add(root);
            d.lastTicket = ticket;
        }
        c.send(response);
    }

    /**
     * OPI-DE: a reversal names the transaction it undoes, and a payment with the preselected card
     * needs a card read before it on the same connection.
     */
    static boolean payable(Connection c, Element request) {
        if ("PaymentReversal".equals(request.getAttribute("RequestType")) && child(request, "OriginalTransaction") == null) {
            return false;
        }
        Element posData = child(request, "POSdata");
        Element preselected = posData == null ? null : child(posData, "UsePreselectedCard");
        return preselected == null || !"true".equals(preselected.getTextContent().trim()) || c.cardRead;
    }

    /**
     * OPI-DE card read: asks for the card, then answers with the card's data as the request's
     * PrivateData asks for it (UID when contactless, hash data when a hash algorithm is named, the
     * age check when one is asked).
     */
    void cardRead(Connection c, Element request) throws Exception {
        // Once the POS answers the display request the read always succeeds with a MAESTRO card;
        // no card is presented or checked.
        int n = counter.incrementAndGet();
        c.send(deviceRequest(c, request, "CashierDisplay", null, null, "PLEASE PRESENT CARD"));
        if (c.deviceResponses.poll(DEVICE_RESPONSE_WAIT_SECONDS, TimeUnit.SECONDS) == null) {
            log("no DeviceResponse; card read " + request.getAttribute("RequestID") + " dropped");
            return;
        }
        Element asked = child(request, "PrivateData");
        Element interfaces = asked == null ? null : child(asked, "CardRead");
        Document response = response(c, request, "CardServiceResponse", "Success");
        Element root = response.getDocumentElement();
        add(response, root, "Terminal", "TerminalID", TERMINAL_ID);
        add(response, add(response, root, "Tender"), "Authorisation",
                "MaskedCardNumber", "6703XXXXXXXXX" + String.format("%04d", n % 10000), "CardCircuit", "MAESTRO");
        Element data = add(response, root, "PrivateData");
        if (interfaces == null || "true".equals(text(interfaces, "Contactless"))) {
            add(response, add(response, data, "NFCData"), "UID").setTextContent(uid(n));
        }
        if (asked != null && text(asked, "HashAlgorithm") != null) {
            // HashData is HASH plus the counter whatever HashAlgorithm names; no hash is computed
            // from card data.
            add(response, data, "HashData").setTextContent("HASH" + String.format("%06d", n));
        }
        if (asked != null && child(asked, "AgeVerification") != null) {
            Element age = add(response, data, "AgeVerification");
            add(response, age, "VerificationResult").setTextContent("Success");
            add(response, age, "AgeLevel").setTextContent("18");
        }
        c.cardRead = true;
        c.send(response);
    }

    /**
     * OPI-NL pre-authorisation: a tracking token for the token purpose the request names, and the
     * reference a later financial advice quotes.
     */
    static void preAuthorisation(Document response, Element root, Element request, String stan, String approval) {
        Element data = add(response, root, "PrivateData");
        Element asked = child(request, "PrivateData");
        Element tokenItem = asked == null ? null : child(asked, "TokenItem");
        if (tokenItem != null) {
            add(response, data, "TokenItem", "TokenPurpose", tokenItem.getAttribute("TokenPurpose"),
                    "Token", "TRACK" + stan, "SecretID", tokenItem.getAttribute("SecretID"));
        }
        add(response, data, "PreAuthReference", "Version", "1", "AuthReference", approval);
    }

    static String uid(int n) {
        // The UID is a fixed prefix plus n modulo 256 in hex (n=1 gives 04A1B201, n=257 gives
        // 04A1B201 again), so it repeats every 256 calls instead of coming from a card.
        return String.format("04A1B2%02X", n % 256);
    }

    /** OPI-NL: with POSdata IncludeFlexo, the card's UID comes back as flexo parameter RSVUID. */
    static void flexoUid(Document response, Element root, Element posData, int n) {
        if (posData != null && "true".equals(posData.getAttribute("IncludeFlexo"))) {
            add(response, add(response, root, "Flexo"), "Param", "Name", "RSVUID").setTextContent(uid(n));
        }
    }

    static String authReference(Element message) {
        Element data = child(message, "PrivateData");
        Element reference = data == null ? null : child(data, "PreAuthReference");
        return reference == null ? null : reference.getAttribute("AuthReference");
    }

    /** The request's PrivateData TerminalDisplayText for the window, or null. */
    static String displayText(Element request, String window) {
        Element data = child(request, "PrivateData");
        Element texts = data == null ? null : child(data, "TerminalDisplayText");
        for (Node n = texts == null ? null : texts.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && window.equals(e.getAttribute("Window"))) {
                return e.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * OPI-NL card detection: asks for the card, with the request's text for ScreenWaitForCard if it
     * names one; the card's authorisation asks for the customer's signature above SIGNATURE_LIMIT;
     * with IncludeFlexo the card's UID comes back as flexo parameter RSVUID, and a token item asked
     * for comes back with its token.
     */
    void cardDetection(Connection c, Element request) throws Exception {
        int n = counter.incrementAndGet();
        String waitForCard = displayText(request, "ScreenWaitForCard");
        c.send(deviceRequest(c, request, "CashierDisplay", null, null, waitForCard != null ? waitForCard : "PLEASE PRESENT CARD"));
        if (c.deviceResponses.poll(DEVICE_RESPONSE_WAIT_SECONDS, TimeUnit.SECONDS) == null) {
            log("no DeviceResponse; card detection " + request.getAttribute("RequestID") + " dropped");
            return;
        }
        Document response = response(c, request, "CardServiceResponse", "Success");
        Element root = response.getDocumentElement();
        add(response, root, "Terminal", "TerminalID", TERMINAL_ID, "STAN", String.format("%06d", n));
        Element tender = add(response, root, "Tender");
        Element amount = child(request, "TotalAmount");
        if (amount != null) {
            add(response, tender, "TotalAmount", "Currency", amount.getAttribute("Currency"))
                    .setTextContent(amount.getTextContent().trim());
        }
        boolean signature = amount != null && new BigDecimal(amount.getTextContent().trim()).compareTo(SIGNATURE_LIMIT) > 0;
        add(response, tender, "Authorisation", "CardCircuit", "MAESTRO", "RequestCustomerSignature", String.valueOf(signature),
                "RequestMerchantSignature", "false", "RequestCustomerIdentification", "false");
        flexoUid(response, root, child(request, "POSdata"), n);
        Element asked = child(request, "PrivateData");
        Element tokenItem = asked == null ? null : child(asked, "TokenItem");
        if (tokenItem != null) {
            add(response, add(response, root, "PrivateData"), "TokenItem", "TokenPurpose", tokenItem.getAttribute("TokenPurpose"),
                    "Token", "TRACK" + String.format("%06d", n), "SecretID", tokenItem.getAttribute("SecretID"));
        }
        c.send(response);
    }

    /** OPI-DE card reader status: an idle terminal whose reader holds no card. */
    void cardReaderStatus(Connection c, Element request) throws IOException {
        Document response = response(c, request, "ServiceResponse", "Success");
        Element root = response.getDocumentElement();
        add(response, root, "Terminal", "TerminalID", TERMINAL_ID);
        // The reader state is fixed at NoCard and Idle whatever the connection has done, rather
        // than read from a device.
        add(response, root, "CardReadingState").setTextContent("NoCard");
        add(response, root, "TerminalState").setTextContent("Idle");
        add(response, root, "SerialNumber").setTextContent("SN-" + TERMINAL_ID);
        c.send(response);
    }

    /**
     * OPI-DE administration: Success with what the request asks for (password level, the totals of
     * the payments taken, the last ticket, config data, OAM applications, ELME versions) or naming
     * what it asks (menu path, service menu, TMS call). A ticket before any payment fails.
     */
    Document administration(Connection c, Element request, String type) {
        Dialect d = c.dialect;
        Element asked = child(request, "PrivateData");
        Document response = response(c, request, "ServiceResponse", "Success");
        Element root = response.getDocumentElement();
        add(response, root, "Terminal", "TerminalID", TERMINAL_ID);
        switch (type) {
            // Both cases accept any password: CheckPassword answers Valid without comparing
            // anything, and the level echoes the request's PasswordLevel or defaults to Cashier.
            case "Login", "CheckPassword" -> {
                Element data = add(response, root, "PrivateData");
                String level = asked == null ? null : text(asked, "PasswordLevel");
                add(response, data, "PasswordLevel").setTextContent(level != null ? level : "Cashier");
                if ("CheckPassword".equals(type)) {
                    add(response, data, "PasswordCheck").setTextContent("Valid");
                }
            }
            case "Reconciliation", "ReconciliationWithClosure" -> {
                // Totals come only from the payments kept in memory since start or the last
                // closure, grouped by RequestType; no batch is closed with a host.
                Map<String, List<Element>> byType = new TreeMap<>();
                for (Element payment : d.payments) {
                    byType.computeIfAbsent(payment.getAttribute("RequestType"), k -> new ArrayList<>()).add(child(payment, "Tender"));
                }
                Element totals = add(response, root, "Reconciliation");
                byType.forEach((paymentType, tenders) -> {
                    Element tender = tenders.get(0);
                    add(response, totals, "TotalAmount", "Currency", child(tender, "TotalAmount").getAttribute("Currency"),
                            "CardCircuit", child(tender, "Authorisation").getAttribute("CardCircuit"),
                            "PaymentType", paymentType, "NumberPayments", String.valueOf(tenders.size()))
                            .setTextContent(sum(tenders));
                });
                if ("ReconciliationWithClosure".equals(type)) {
                    d.payments.clear();
                }
            }
            case "TicketReprint" -> {
                String[] ticket = d.lastTicket;
                if (ticket == null) {
                    return failure(c, request, "ServiceResponse");
                }
                // The reader takes the lines that follow each Output as that printer's receipt.
                Element data = add(response, root, "PrivateData");
                for (String target : new String[] {"PrinterReceipt", "Printer"}) {
                    add(response, data, "Output", "OutDeviceTarget", target);
                    for (String line : ticket) {
                        add(response, data, "TextLine").setTextContent(line);
                    }
                }
            }
            case "Menu" -> add(response, add(response, root, "PrivateData"), "Text").setTextContent(request.getAttribute("ElmePath"));
            case "ServiceMenu" -> add(response, add(response, root, "PrivateData"), "Text").setTextContent(type);
            case "Administration" -> {
                if (asked != null && "ConfigData".equals(asked.getAttribute("type"))) {
                    Element data = add(response, root, "PrivateData", "type", "ConfigData");
                    // The configuration returned is fixed: one EMV processing unit and the
                    // languages de and en.
                    add(response, data, "ProcessingUnit", "PUNumber", "1").setTextContent("EMV");
                    add(response, data, "AvailableLanguages").setTextContent("de, en");
                } else if (asked != null && child(asked, "CallTMS") != null) {
                    add(response, add(response, root, "PrivateData"), "Text").setTextContent(text(asked, "CallTMS"));
                } else if (asked != null && "ListOfOAMServerApps".equals(asked.getTextContent().trim())) {
                    Element data = add(response, root, "PrivateData");
                    add(response, data, "OAMApplication").setTextContent("StandInOAM");
                }
            }
            case "ElmeVersionInfo" -> {
                Element versions = add(response, root, "ElmeVersionInfo");
                for (String version : ELME_VERSIONS) {
                    add(response, versions, "Version").setTextContent(version);
                }
            }
            default -> { } // GetStatus, ElmeExecuteCronJobs, Initialisation, FactoryReset, ...
        }
        return response;
    }

    /**
     * OPI-NL/CH administration: Success with what the request asks for (status, card circuits, the
     * totals of the card payments taken, the last ticket printed first, the online agent's flexo,
     * card command or screen answered). A ticket before any payment fails.
     */
    void nlAdministration(Connection c, Element request, String type) throws Exception {
        Dialect d = c.dialect;
        Document response = response(c, request, "ServiceResponse", "Success");
        Element root = response.getDocumentElement();
        switch (type) {
            case "GetStatus" -> {
                Element status = add(response, root, "OverallStatus");
                add(response, status, "Identification", "Hardware", "StandIn", "SerialNumber", "SN-" + TERMINAL_ID)
                        .setTextContent(TERMINAL_ID);
                add(response, status, "ConfigurationName").setTextContent("stand-in");
                // Every reader and the printer always report Available; only TerminalStatus
                // follows whether a payment is held.
                for (String reader : new String[] {"ICC", "MagStripe", "Contactless"}) {
                    add(response, status, "ReaderStatus", "Reader", reader).setTextContent("Available");
                }
                add(response, status, "LocalPrinterStatus").setTextContent("Available");
                add(response, status, "TerminalStatus").setTextContent(d.pending.get() != null ? "Busy" : "Idle");
                Element posData = child(request, "POSdata");
                if (posData != null && "true".equals(posData.getAttribute("RequestListOfOpenPreAuthorisations"))) {
                    Element list = add(response, root, "PreAuthorisationAdministration");
                    for (Element open : d.openPreAuthorisations) {
                        copyParts(response, open, add(response, list, "PreAuthorisationRecord"), "Terminal", "Tender", "PrivateData");
                    }
                }
            }
            case "CardCircuits" -> {
                // The circuit list is fixed at Maestro and Visa, both EMV.
                Element circuits = add(response, root, "CardCircuitCollection");
                add(response, circuits, "CardCircuit", "DisplayName", "Maestro", "Module", "EMV").setTextContent("MAESTRO");
                add(response, circuits, "CardCircuit", "DisplayName", "Visa", "Module", "EMV").setTextContent("VISA");
            }
            case "Reconciliation", "ReconciliationWithClosure" -> {
                Map<String, List<Element>> byCircuit = new TreeMap<>();
                for (Element payment : d.payments) {
                    if ("CardPayment".equals(payment.getAttribute("RequestType"))) {
                        Element tender = child(payment, "Tender");
                        byCircuit.computeIfAbsent(child(tender, "Authorisation").getAttribute("CardCircuit") + " "
                                + child(tender, "TotalAmount").getAttribute("Currency"), k -> new ArrayList<>()).add(tender);
                    }
                }
                Element reconciliation = add(response, root, "Reconciliation");
                Element posData = child(request, "POSdata");
                String shift = posData == null ? null : text(posData, "ShiftNumber");
                add(response, reconciliation, "ShiftNumber").setTextContent(shift != null ? shift : "1");
                add(response, reconciliation, "Status").setTextContent("Reconciliation".equals(type) ? "Open" : "Closed");
                Element totals = add(response, reconciliation, "CircuitTotals");
                byCircuit.forEach((circuit, tenders) -> add(response, add(response, totals, "CircuitTotal", "Acquirer", "StandIn",
                        "CardCircuit", circuit.split(" ")[0], "NumberOfPayments", String.valueOf(tenders.size())),
                        "TotalAmount", "Currency", circuit.split(" ")[1]).setTextContent(sum(tenders)));
                if (!"Reconciliation".equals(type)) {
                    d.payments.clear();
                }
            }
            case "TicketReprint" -> {
                String[] ticket = d.lastTicket;
                if (ticket == null) {
                    c.send(response(c, request, "ServiceResponse", "Failure"));
                    return;
                }
                c.send(deviceRequest(c, request, "Printer", "CustomerReceipt", "1", ticket));
                if (c.deviceResponses.poll(DEVICE_RESPONSE_WAIT_SECONDS, TimeUnit.SECONDS) == null) {
                    return;
                }
            }
            case "ActivateTerminal" -> {
                if (!d.activated.compareAndSet(false, true)) {
                    root.setAttribute("OverallResult", "AlreadyActivated");
                }
            }
            case "OnlineAgent" -> {
                Element flexo = child(request, "Flexo");
                if (flexo != null) { // the script's parameters come back, with the card's UID
                    Element answer = (Element) root.appendChild(response.importNode(flexo, true));
                    add(response, answer, "Param", "Name", "RSVUID").setTextContent(uid(counter.incrementAndGet()));
                }
                Element tunnel = child(request, "Tunnel");
                if (tunnel != null) {
                    Element answer = add(response, root, "Tunnel");
                    add(response, answer, "CardSlotNo").setTextContent(text(tunnel, "CardSlotNo"));
                    // GET DATA of the UID answers with the card's UID; any other command just succeeds.
                    add(response, answer, "Response").setTextContent(
                            "FFCA000000".equalsIgnoreCase(text(tunnel, "Command")) ? "04A1B2C3" + "9000" : "9000");
                    // The card is always reported Present and the tunnel's UID is the fixed
                    // 04A1B2C3; no card is read.
                    add(response, answer, "CardStatus").setTextContent("Present");
                }
                Element window = child(request, "Window");
                if (window != null) { // the first button is pressed
                    Element answer = add(response, root, "WindowResponse", "Name", window.getAttribute("Name"), "Result", "Success");
                    Element button = child(window, "Button");
                    if (button != null) {
                        add(response, answer, "ButtonPressed", "Name", button.getAttribute("Name"));
                    }
                }
            }
            case "Startup", "Menu" -> { }
            default -> {
                c.send(failure(c, request, "ServiceResponse"));
                return;
            }
        }
        c.send(response);
    }

    static String sum(List<Element> tenders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Element tender : tenders) {
            sum = sum.add(new BigDecimal(child(tender, "TotalAmount").getTextContent().trim()));
        }
        return sum.toPlainString();
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    void abort(Connection c, Element request, String responseRoot) throws IOException {
        Pending pending = c.dialect.pending.get();
        boolean claimed = pending != null && pending.claimed.compareAndSet(false, true);
        c.send(response(c, request, responseRoot, claimed ? "Success" : "Failure"));
        if (claimed) {
            pending.abortAnswered.countDown();
        }
    }

    /** Answers with the last payment's header, terminal and tender (CardServiceResponse in both dialects). */
    void repeatLast(Connection c, Element request, String responseRoot) throws IOException {
        Element last = c.dialect.lastPayment;
        if (last == null) {
            c.send(failure(c, request, responseRoot));
            return;
        }
        Document response = response(c, request, "CardServiceResponse", "Success");
        Element root = response.getDocumentElement();
        add(response, root, "OriginalHeader",
                "RequestType", last.getAttribute("RequestType"),
                "RequestID", last.getAttribute("RequestID"),
                "WorkstationID", last.getAttribute("WorkstationID"),
                "OverallResult", last.getAttribute("OverallResult"));
        copyParts(response, last, root, "Terminal", "Tender");
        c.send(response);
    }

    Document failure(Connection c, Element request, String responseRoot) {
        log("unknown request " + request.getLocalName() + " " + request.getAttribute("RequestType"));
        return response(c, request, responseRoot, "Failure");
    }

    // ---- building messages from the request ----

    Document response(Connection c, Element request, String root, String overallResult) {
        Document doc = newDocument();
        Element e = doc.createElementNS(c.dialect.ns(), root);
        doc.appendChild(e);
        copy(request, e, "RequestID", "RequestType", "WorkstationID");
        e.setAttribute("OverallResult", overallResult);
        return doc;
    }

    Document deviceRequest(Connection c, Element request, String target, String ticketType, String copies,
            String... lines) {
        Document doc = newDocument();
        Element root = doc.createElementNS(c.dialect.ns(), "DeviceRequest");
        doc.appendChild(root);
        root.setAttribute("RequestID", "D" + deviceIds.incrementAndGet());
        root.setAttribute("RequestType", "Output");
        copy(request, root, "WorkstationID");
        if (c.dialect.de) {
            root.setAttribute("OverallResult", "Success"); // the DE reader's Response base requires it
        }
        Element output = add(doc, root, "Output", "OutDeviceTarget", target, "TicketType", ticketType,
                "ReceiptCopies", copies);
        for (String line : lines) {
            add(doc, output, "TextLine").setTextContent(line);
        }
        return doc;
    }

    /** Adds a child in the parent's namespace; attributes come as name/value pairs, null values left out. */
    static Element add(Document doc, Element parent, String name, String... attributes) {
        Element e = doc.createElementNS(parent.getNamespaceURI(), name);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                e.setAttribute(attributes[i], attributes[i + 1]);
            }
        }
        parent.appendChild(e);
        return e;
    }

    static void copy(Element from, Element to, String... names) {
        for (String name : names) {
            if (from.hasAttribute(name)) {
                to.setAttribute(name, from.getAttribute(name));
            }
        }
    }

    /** Copies the named children of an earlier message, those it has, into the response. */
    static void copyParts(Document response, Element from, Element to, String... names) {
        for (String name : names) {
            Element part = child(from, name);
            if (part != null) {
                to.appendChild(response.importNode(part, true));
            }
        }
    }

    static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && name.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    static String timestamp(Dialect d) {
        return new SimpleDateFormat(d.de ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }

    static Element parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
    }

    static Document newDocument() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().newDocument();
            doc.setXmlStandalone(true);
            return doc;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] toBytes(Document doc) {
        try {
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(doc), new StreamResult(bytes));
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    void log(String line) {
        if (verbose) {
            System.err.println("[stand-in] " + line);
        }
    }
}
