/*
 * Checks that XmlSerializer maps OPI-DE XML to model objects and back. Enum attributes are read
 * and written by their wire text, such as Success, Login and CashierDisplay. Nested elements such
 * as OriginalHeader and PrivateData are reached through accessors on the response. Each test goes
 * through XmlSerializer.instance(): it either reads a literal document into a response class or
 * writes an Output and searches the text.
 */
package eu.elnerex.mapi.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.Output;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;

import org.junit.Test;

import java.util.List;

public class XmlSerializerTest {

    @Test
    public void readsOpiDeResponseWithWireTextEnums() throws Exception {
        // The root says Login and Success, but the nested OriginalHeader says CardPayment and
        // Aborted. The asserts therefore show that root values come from the root element and the
        // header id comes from the child.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ServiceResponse RequestType=\"Login\" WorkstationID=\"POS\" RequestID=\"17\" OverallResult=\"Success\">"
                + "<Terminal TerminalID=\"12345678\"/>"
                + "<OriginalHeader RequestType=\"CardPayment\" RequestID=\"16\" OverallResult=\"Aborted\"/>"
                + "</ServiceResponse>";

        ServiceResponse response = XmlSerializer.instance().deserialize(xml, ServiceResponse.class);

        assertEquals(ResultState.SUCCESS, response.overallResult());
        assertEquals(RequestType.LOGIN, response.requestType());
        assertEquals("16", response.originalHeader().requestId());
    }

    @Test
    public void readsThePrivateDataThatFollowsAnAgeVerification() throws Exception {
        // This document has no XML declaration, and deserialize still accepts it.
        String xml = "<CardServiceResponse RequestType=\"CardPayment\" WorkstationID=\"POS\" RequestID=\"3\" OverallResult=\"Success\">"
                + "<PrivateData><AgeVerification><VerificationResult>Success</VerificationResult><AgeLevel>18</AgeLevel></AgeVerification>"
                + "<PartialApproval>true</PartialApproval></PrivateData>"
                + "</CardServiceResponse>";

        CardServiceResponse response = XmlSerializer.instance().deserialize(xml, CardServiceResponse.class);

        // The AgeLevel text 18 becomes an Integer, and the PartialApproval text true becomes a
        // boolean read through partialApproval().
        assertEquals(Integer.valueOf(18), response.ageVerification().ageLevel());
        assertTrue(response.partialApproval());
    }

    @Test
    public void writesEnumAttributeAsWireText() {
        String xml = XmlSerializer.instance().serialize(
                new Output(DeviceTarget.CASHIER_DISPLAY, null, null, List.of("Insert card"), null, null));

        // The xml is also the failure message, so a mismatch prints the whole output. contains()
        // ignores attribute order and any other attributes.
        assertTrue(xml, xml.contains("OutDeviceTarget=\"CashierDisplay\""));
    }
}
