package eu.elnerex.mapi.opi.terminalDiscovery;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

public abstract class AbstractTerminalDiscoveryService implements TerminalDiscoveryService {

    /**
     * Reassigned for each run, not cleared; sendSuccess, the final branch of sendError and
     * unreachable terminals count it down.
     */
    protected CountDownLatch countDownLatch;
    protected List<String> availableIps;
    // The subclasses add the terminals that answered, from the threads of their status checks.
    protected List<ExternalTerminal> successTerminals = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only when no network prefix is found; it stops checkOnComplete from sending onComplete
     * after the error was reported.
     */
    protected boolean errorOccurred = false;
    protected boolean aborted = false;

    /**
     * Replaced at the start of each run, and automaticTerminalDiscovery compares it by identity to
     * notice a newer run.
     */
    protected eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate externalTerminalDiscoveryDelegate;

    @Override
    public synchronized void areTerminalsAvailable(List<ExternalTerminal> terminals, eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate externalTerminalDiscoveryDelegate) {
        resetParameters();
        // With no terminals the just-reset, empty list is sent at once and no latch is created.
        if (terminals.size() == 0) {
            externalTerminalDiscoveryDelegate.onComplete(successTerminals);
            return;
        }
        this.externalTerminalDiscoveryDelegate = externalTerminalDiscoveryDelegate;
        countDownLatch = new CountDownLatch(terminals.size());
        for (ExternalTerminal terminal : terminals) {
            // A reachable terminal counts down later, when its subclass status check ends in
            // sendSuccess or in the last branch of sendError.
            if (terminalReachable(terminal.ipAddress(), terminal.port())) {
                terminalStatus(terminal);
            } else {
                // an unreachable terminal counts down too; if it was the last, we finish and send all potential found terminals
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0){
                    externalTerminalDiscoveryDelegate.onComplete(successTerminals);
                }
            }
        }
    }

    private boolean terminalReachable(String ipaddress, int port) {
        try (Socket s = new Socket()) {
            // Any IOException, including the 300 ms timeout, means unreachable; try-with-resources
            // closes the socket either way.
            s.connect(new InetSocketAddress(ipaddress, port), 300);
        } catch (IOException e) {
            // check if port 20002 is available
            if(this instanceof OpiDeTerminalDiscoveryService && port == getPort()) {
                return terminalReachable(ipaddress, 20002);
            }
            return false;
        }

        return true;
    }

    @Override
    public void automaticTerminalDiscovery(eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate externalTerminalDiscoveryDelegate, boolean localhostOnly){
        resetParameters();
        this.externalTerminalDiscoveryDelegate = externalTerminalDiscoveryDelegate;
        // This blocks until the whole port scan finishes, which may take a while; abort or another
        // run can change the fields meanwhile.
        List<String> ipAddresses = ipAddresses(localhostOnly);
        // A run aborted, or replaced by a newer one, while it scanned checks none of what it found.
        if (!aborted && this.externalTerminalDiscoveryDelegate == externalTerminalDiscoveryDelegate) {
            connectedTerminals(ipAddresses);
        }
    }

    @Override
    public void abortTerminalDiscovery() {
        // onComplete is sent here whatever the latch count; the flag then keeps checkOnComplete
        // from sending it a second time.
        aborted = true;
        if (externalTerminalDiscoveryDelegate != null) {
            externalTerminalDiscoveryDelegate.onComplete(successTerminals);
        }
    }

    @Override
    public List<String> ipAddresses(boolean localhostOnly) {
        String networkPrefix =  getLocalNetworkPrefix();
        // An empty prefix means no usable IPv4 interface was found; localhost needs none.
        if (!networkPrefix.equals("") || localhostOnly) {
            return availableIpAddresses(networkPrefix, localhostOnly);
        } else {
            errorOccurred = true;
            // A delegate that also implements this package's TerminalDiscoveryDelegate gets the
            // no-argument onError first; every delegate then gets a CONNECTION_ERROR.
            if (externalTerminalDiscoveryDelegate instanceof TerminalDiscoveryDelegate) {
                ((TerminalDiscoveryDelegate) externalTerminalDiscoveryDelegate).onError();
            }
            externalTerminalDiscoveryDelegate
                    .onError(
                            new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CONNECTION_ERROR)
                    );

            // The empty list gives connectedTerminals a zero latch, and errorOccurred keeps
            // checkOnComplete from also sending onComplete.
            return Collections.emptyList();
        }
    }

    private List<String> availableIpAddresses (String availableNetwork, boolean localhostOnly) {
        // filled from a parallel stream, so it has to be thread safe
        List<String> ipAddresses = Collections.synchronizedList(new ArrayList<>());

        // always add localhost as it's in a different ip range
        if (terminalReachable("127.0.0.1", getPort())) {
            ipAddresses.add("127.0.0.1");
        }

        if (!localhostOnly) {
            IntStream.rangeClosed(2, 254)
                    .mapToObj(i -> availableNetwork + i)
                    .parallel()
                    .filter(ip -> terminalReachable(ip, getPort()))
                    .forEach(ipAddresses::add);
        }
        return ipAddresses;
    }

    private void connectedTerminals(List<String> ipAddresses) {
        countDownLatch = new CountDownLatch(ipAddresses.size());
        // Called before any status check so an empty list still completes, since no check would
        // ever count down.
        checkOnComplete();

        ipAddresses
                .stream()
                .parallel()
                .forEach(ipAddress -> retrieveTerminalStatus(ipAddress, getPort(), getCompatibilityPort(), false));
    }

    private String getLocalNetworkPrefix () {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    // The first non-link-local, non-loopback IPv4 address in interface order wins;
                    // the scan then covers only addresses sharing its first three octets.
                    if (!addr.isLinkLocalAddress() && !addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        String localIpAddress = addr.getHostAddress();
                        return localIpAddress.substring(0, addr.getHostAddress().lastIndexOf(".") + 1);
                    }
                }
            }
        } catch (SocketException e) {
            // On failure the method returns the empty string, which ipAddresses handles as no
            // network.
            System.out.println(e);
        }
        return "";
    }

    public void retrieveTerminalStatus(String ipAddress, int port, int compatibilityPort, boolean fallback) {
        terminalStatus(
                ExternalTerminal.builder()
                        .ipAddress(ipAddress)
                        .port(port)
                        .compatibilityPort(compatibilityPort)
                        .mode(fallback ? ExternalTerminal.Mode.COMPATIBLE : ExternalTerminal.Mode.INCOMPATIBLE)
                        .socketMode(fallback ? ExternalTerminal.SocketMode.DUAL_SOCKET : ExternalTerminal.SocketMode.SINGLE_SOCKET)
                        .terminalType(getTerminalType()).build()
        );
    }

    public synchronized void sendError(ExternalTerminal terminal) {
        // Retries do not count down, so each candidate counts once: an OpiDe terminal on getPort()
        // goes to 20002/20007 non-fallback, then to the same ports as COMPATIBLE DUAL_SOCKET, and
        // only that attempt's failure reaches the countdown.
        if (this instanceof OpiDeTerminalDiscoveryService && terminal.port() == getPort()) {
            retrieveTerminalStatus(terminal.ipAddress(), 20002, 20007, false);
        } else if(terminal.mode() == ExternalTerminal.Mode.INCOMPATIBLE || terminal.socketMode() == ExternalTerminal.SocketMode.SINGLE_SOCKET){
            retrieveTerminalStatus(terminal.ipAddress(), terminal.port(), terminal.compatibilityPort(), true);
        } else {
            countDownLatch.countDown();
            checkOnComplete();
        }
    }

    public synchronized void sendSuccess(ExternalTerminal result) {
        // Counted down before checking, so the last result triggers onComplete; synchronized, so
        // two results finishing at once cannot both see zero.
        countDownLatch.countDown();
        // Each found terminal goes to the delegate at once, before the run completes.
        externalTerminalDiscoveryDelegate.onNextTerminal(result);
        checkOnComplete();
    }

    private void checkOnComplete() {
        // An aborted run already had onComplete sent by abortTerminalDiscovery.
        if (countDownLatch.getCount() == 0 && !errorOccurred && !aborted) {
            externalTerminalDiscoveryDelegate.onComplete(successTerminals);
        }
    }

    /**
     * We reset this in every call as we otherwise would store the values from past invocations
     */
    private void resetParameters() {
        aborted = false;
        errorOccurred = false;
        // A new list rather than clear(), so a list handed to an earlier onComplete keeps its
        // contents.
        successTerminals = Collections.synchronizedList(new ArrayList<>());
    }
}
