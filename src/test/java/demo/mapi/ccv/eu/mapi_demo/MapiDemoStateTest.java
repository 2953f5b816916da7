package demo.mapi.ccv.eu.mapi_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapiDemoStateTest {

    @Test
    public void dialectsKeepTheirOwnSettingsAndOnlyExactNamesSelectDeOrCh() {
        MapiDemoState state = new MapiDemoState();
        state.setPort("OPI-CH", "5000");
        state.setSingleSocket("OPI-DE", false);
        state.setHostname("opi-de", "10.0.0.9");

        assertEquals("5000", state.getPort("OPI-CH"));
        assertEquals("4100", state.getPort("OPI-NL"));
        assertEquals("30002", state.getPort("OPI-DE"));
        assertFalse(state.isSingleSocket("OPI-DE"));
        assertTrue(state.isSingleSocket("OPI-CH"));
        // A name that is not exactly "OPI-DE" or "OPI-CH" reads and writes the OPI-NL set.
        assertEquals("10.0.0.9", state.getHostname("OPI-NL"));
        assertEquals("127.0.0.1", state.getHostname("OPI-DE"));
    }
}
