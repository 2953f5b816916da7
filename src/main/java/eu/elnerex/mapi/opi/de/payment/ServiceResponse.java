/*
 * Maps the terminal's XML ServiceResponse onto PaymentResultConvertible for status, password,
 * configuration, reconciliation and version queries. Simple XML fills the optional attributes and
 * elements, and each accessor substitutes an empty string, an empty list, null or a findByValue
 * lookup when its part is absent. terminalId() and serialNumber() prefer the top-level value and
 * fall back to the single PrivateData block. orEmpty is shared with CardServiceResponse through a
 * static import.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * The terminal's answer to a ServiceRequest. Everything but OverallResult is optional; accessors
 * of absent parts give the PaymentResultConvertible defaults.
 */
@Root(name = "ServiceResponse")
public class ServiceResponse extends Response implements PaymentResultConvertible {

    @Attribute(name = "RequestID", required = false)
    private String requestId;

    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @Element(name = "Terminal", required = false)
    private Terminal terminal;

    /**
     * A single block here, unlike the list in CardServiceResponse; it is the fallback for terminal
     * id and serial number and the source of password, configuration and OAM values.
     */
    @Element(name = "PrivateData", required = false)
    private DefaultPrivateData privateData;

    // Card reader status
    @Element(name = "CardReadingState", required = false)
    private String cardReadingState;

    @Element(name = "TerminalState", required = false)
    private String terminalState;

    @Element(name = "SerialNumber", required = false)
    private String serialNumber;

    @Element(name = "ElmeErrorText", required = false)
    private String elmeErrorText;

    @Element(name = "ElmeErrorCode", required = false)
    private String elmeErrorCode;

    /**
     * Version entries inside an ElmeVersionInfo wrapper element; stays null when the wrapper is
     * absent, and elmeVersionInfo() then returns null.
     */
    @ElementList(name = "ElmeVersionInfo", entry = "Version", required = false)
    private List<String> elmeVersions;

    // Period closing, transaction overview: one TotalAmount per card circuit and payment type
    @ElementList(name = "Reconciliation", entry = "TotalAmount", required = false)
    private List<TotalAmount> reconciliation;

    /**
     * {@code <Terminal TerminalID=".." STAN=".."/>}, in service and card service responses.
     */
    public static class Terminal {
        /**
         * Package-private so CardServiceResponse can read both fields directly.
         */
        @Attribute(name = "TerminalID", required = false)
        String terminalId;

        @Attribute(name = "STAN", required = false)
        String stan;
    }

    @Override
    public String requestId() {
        return orEmpty(requestId);
    }

    @Override
    public String workstationId() {
        return orEmpty(workstationId);
    }

    @Override
    public String terminalId() {
        // A TerminalID on the Terminal element wins; otherwise the PrivateData one, else empty. A
        // Terminal element without TerminalID plus PrivateData carrying one yields the PrivateData
        // value.
        if (terminal != null && terminal.terminalId != null) {
            return terminal.terminalId;
        }
        return privateData != null ? orEmpty(privateData.terminalID()) : "";
    }

    @Override
    public String stan() {
        return terminal != null ? orEmpty(terminal.stan) : "";
    }

    @Override
    public List<DefaultPrivateData> privateDataResponse() {
        // Wraps the one block in a single-element list to fit the list-typed accessor; null, not
        // an empty list, when there is no PrivateData.
        return privateData != null ? Collections.singletonList(privateData) : null;
    }

    @Override
    public List<String> oamServerApplications() {
        return privateData != null ? privateData.oamServerApplications() : Collections.emptyList();
    }

    @Override
    public PasswordLevel passwordLevel() {
        // Passes null to findByValue when PrivateData is absent, leaving the result to that
        // lookup.
        return PasswordLevel.findByValue(privateData != null ? privateData.passwordLevel() : null);
    }

    @Override
    public PasswordCheck passwordCheck() {
        return PasswordCheck.findByValue(privateData != null ? privateData.passwordCheck() : null);
    }

    @Override
    public ConfigData configData() {
        return privateData != null ? privateData.configData() : null;
    }

    @Override
    public String serialNumber() {
        // The top-level SerialNumber element comes first, then the PrivateData value, else an
        // empty string.
        if (serialNumber != null) {
            return serialNumber;
        }
        return privateData != null ? orEmpty(privateData.serialNumber()) : "";
    }

    @Override
    public ReconciliationResponse reconciliation() {
        // Without a Reconciliation element no ReconciliationResponse is built at all.
        if (reconciliation == null) {
            return null;
        }
        final List<ReconciliationCardCircuitTotal> totals = new ArrayList<>();
        for (final TotalAmount total : reconciliation) {
            // Each TotalAmount becomes one card-circuit total, and a missing NumberPayments counts
            // as 0: amount 12.50, currency EUR and no count give 12.50 EUR with 0 payments; an
            // invalid currency code makes Currency.getInstance throw.
            totals.add(new ReconciliationCardCircuitTotal(
                    new Money(total.amount(), total.currency() != null ? Currency.getInstance(total.currency()) : null),
                    total.cardCircuit(), total.paymentType(), total.numberPayments() != null ? total.numberPayments() : 0));
        }
        return ReconciliationResponse.builder().cardCircuitTotals(totals).build();
    }

    @Override
    public String cardReadingState() {
        return orEmpty(cardReadingState);
    }

    @Override
    public TerminalState terminalState() {
        // The raw element text goes to findByValue, null when the element is absent.
        return TerminalState.findByValue(terminalState);
    }

    @Override
    public String elmeErrorText() {
        return orEmpty(elmeErrorText);
    }

    @Override
    public String elmeErrorCode() {
        return orEmpty(elmeErrorCode);
    }

    @Override
    public ElmeVersionInfo elmeVersionInfo() {
        return elmeVersions != null ? new ElmeVersionInfo(elmeVersions) : null;
    }

    /**
     * Static and package-private so CardServiceResponse can import it statically.
     */
    static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
