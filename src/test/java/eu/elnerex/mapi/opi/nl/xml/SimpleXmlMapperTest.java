/*
 * Round-trips OPI-NL messages through the shared SimpleXmlMapper: a built ServiceRequest is
 * written to XML and read back, and hand-written XML is read into ServiceResponse and
 * LocalNetworkData.
 */
package eu.elnerex.mapi.opi.nl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.opi.nl.transfer_objects.LocalNetworkData;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import org.junit.Test;

public class SimpleXmlMapperTest {

    private final SimpleXmlMapper mapper = SimpleXmlMapper.instance();

    @Test
    public void requestCarriesTheIxRetailNamespaceAndReadsBack() {
        String xml = mapper.convertToString(ServiceRequest.builder()
                .requestId("123")
                .workstationId("POS1")
                .requestType(RequestType.RECONCILIATION.value())
                .build());

        // Matches the exact default-namespace declaration, and passes the XML as the message so a
        // failure shows what was written.
        assertTrue(xml, xml.contains("xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\""));
        ServiceRequest read = mapper.convertToInstance(xml, ServiceRequest.class);
        assertEquals("123", read.requestId());
        assertEquals("POS1", read.workstationId());
        // The type was set as the string from value() and comes back as the enum, so the
        // string-to-enum mapping is checked too.
        assertEquals(RequestType.RECONCILIATION, read.requestType());
    }

    @Test
    public void responseWithUnknownContentIsReadNonStrictly() {
        // SomethingNew is declared by no transfer object; reading must not fail on it, and the
        // known attributes must still arrive.
        ServiceResponse response = mapper.convertToInstance(
                "<ServiceResponse xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\" RequestID=\"7\""
                        + " RequestType=\"Reconciliation\" WorkstationID=\"POS1\" OverallResult=\"Failure\">"
                        + "<SomethingNew Value=\"x\"/></ServiceResponse>",
                ServiceResponse.class);

        assertEquals("7", response.requestId());
        assertEquals(OverallResultType.FAILURE, response.overallResultType());
    }

    @Test
    public void readerStatusWithoutTextAndLocalNetworkDataAreRead() {
        ServiceResponse response = mapper.convertToInstance(
                "<ServiceResponse xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\" RequestID=\"8\""
                        + " RequestType=\"GetStatus\" WorkstationID=\"POS1\" OverallResult=\"Success\">"
                        + "<OverallStatus><ReaderStatus Reader=\"ICC\"/></OverallStatus></ServiceResponse>",
                ServiceResponse.class);
        assertEquals("ICC", response.overallStatus().readerStatusList().get(0).getReader());
        // A ReaderStatus without text content reads back with a null value.
        assertNull(response.overallStatus().readerStatusList().get(0).getValue());

        // This document declares no namespace, unlike the others, yet its fields are still read.
        LocalNetworkData network = mapper.convertToInstance(
                "<LocalNetworkData><Dhcp>false</Dhcp><IPAddress>10.0.0.5</IPAddress></LocalNetworkData>", LocalNetworkData.class);
        assertEquals("10.0.0.5", network.ipAddress());
    }
}
