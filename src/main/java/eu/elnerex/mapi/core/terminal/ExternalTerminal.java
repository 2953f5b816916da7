package eu.elnerex.mapi.core.terminal;

import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;

import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A payment terminal and how to talk to it. Two terminals are equal when address, ports and
 * dialect are, so a terminal found twice during discovery is listed once; toString is that
 * discovery listing.
 */
@Builder
@Getter
@Accessors(fluent = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class ExternalTerminal {

    @EqualsAndHashCode.Include
    @ToString.Include
    private String ipAddress;

    @EqualsAndHashCode.Include
    @ToString.Include
    private int port;

    @EqualsAndHashCode.Include
    @ToString.Include
    private int compatibilityPort;

    @ToString.Include
    private Mode mode;

    @ToString.Include
    private SocketMode socketMode;

    /**
     * The dialect; null counts as OPI_NL.
     */
    @EqualsAndHashCode.Include
    @ToString.Include
    private TerminalType terminalType;

    @Builder.Default
    private TerminalAccessedBy terminalAccessedBy = TerminalAccessedBy.LOCAL;

    /**
     * Set for CLOUD terminals only.
     */
    private OpiCommunicationDelegate communicationDelegate;

    private String workstationId;
    private LanguageCode languageCode;
    private Integer shiftNumber;
    private PasswordLevel passwordLevel;
    private String merchantEmailAddress;
    private ReceiptMode receiptMode;
    private boolean cutPreviousConnection;
    private EaaMode eaaMode;
    private Map<TerminalDisplayTextWindow, String> terminalDisplayText;

    public enum TerminalType {
        OPI_NL,
        OPI_DE,
        OPI_CH
    }

    public enum Mode {
        COMPATIBLE,
        INCOMPATIBLE
    }

    public enum SocketMode {
        SINGLE_SOCKET,
        DUAL_SOCKET
    }

    /**
     * Sent by name() as the ReceiptMode of a reconciliation.
     */
    public enum ReceiptMode {
        PRINT,
        NO_PRINT
    }
}
