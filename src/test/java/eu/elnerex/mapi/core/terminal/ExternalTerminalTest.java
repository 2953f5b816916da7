package eu.elnerex.mapi.core.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class ExternalTerminalTest {

    private static ExternalTerminal.ExternalTerminalBuilder found(int port) {
        return ExternalTerminal.builder().ipAddress("127.0.0.1").port(port).compatibilityPort(30007)
                .terminalType(ExternalTerminal.TerminalType.OPI_DE);
    }

    @Test
    public void discoveryDuplicatesAreEqualByAddressPortsAndType() {
        ExternalTerminal single = found(30002).mode(ExternalTerminal.Mode.INCOMPATIBLE)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET).build();
        ExternalTerminal dual = found(30002).mode(ExternalTerminal.Mode.COMPATIBLE)
                .socketMode(ExternalTerminal.SocketMode.DUAL_SOCKET).workstationId("POS-2").build();

        assertTrue(List.of(single).contains(dual));
        assertEquals(single.hashCode(), dual.hashCode());
        assertNotEquals(single, found(20002).build());
        assertFalse(List.of(single).contains(found(30002).terminalType(ExternalTerminal.TerminalType.OPI_NL).build()));
        assertEquals(TerminalAccessedBy.LOCAL, single.terminalAccessedBy());
    }
}
