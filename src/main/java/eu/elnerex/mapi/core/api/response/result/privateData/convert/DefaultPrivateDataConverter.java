/*
 * Turns a PrivateData element into a DefaultPrivateData in one of two ways, chosen by its type
 * attribute. When type equals the description of the CONFIG_DATA operation, one loop consumes
 * every child and returns the result directly. Otherwise a loop takes leading Output, TextLine and
 * Text children one at a time and hands the rest of the element to a Persister, which fills the
 * same object. In both paths a local deviceTarget, set by the latest Output, decides whether a
 * TextLine goes to the customer or the merchant receipt.
 */
package eu.elnerex.mapi.core.api.response.result.privateData.convert;

import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.api.response.result.privateData.ProcessingUnit;
import eu.elnerex.mapi.core.util.XmlSerializer;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.util.ArrayList;

/**
 * Reads PrivateData as configuration data, receipts or text,
 * falling back to the default Persister for any other content.
 */
public class DefaultPrivateDataConverter implements Converter<DefaultPrivateData> {

    @Override
    public DefaultPrivateData read(final InputNode node) throws Exception {

        final var defaultPrivateData = new DefaultPrivateData();

        var next = node.getAttribute("type");
        DeviceTarget deviceTarget = null;
        if (next != null) {
            if (node.getAttribute("type").getValue().equals(TerminalAdministrationOperationType.CONFIG_DATA.description())) {

                defaultPrivateData.type(node.getAttribute("type").getValue());
                next = node.getNext();

                while (next != null) {
                    if (next.getName().equalsIgnoreCase("ProcessingUnit")) {
                        // PUNumber is parsed with Integer.valueOf, so a non-numeric value throws
                        // NumberFormatException out of read; the element's text becomes the unit's
                        // value.
                        defaultPrivateData.processingUnits().add(new ProcessingUnit(Integer.valueOf(next.getAttribute("PUNumber").getValue()), next.getValue()));
                    } else if (next.getName().equalsIgnoreCase("AvailableLanguages")) {
                        defaultPrivateData.availableLanguages(next.getValue());
                    } else if (next.getName().equalsIgnoreCase("Output") &&
                            next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("PrinterReceipt")) {
                        // Each Output replaces the receipt list with a new empty one, so a second
                        // Output for the same target discards the lines collected under the first.
                        deviceTarget = DeviceTarget.PRINTER_RECEIPT;
                        defaultPrivateData.customerReceipt(new ArrayList<>());
                    } else if (next.getName().equalsIgnoreCase("Output") &&
                            next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("Printer")) {
                        deviceTarget = DeviceTarget.PRINTER;
                        defaultPrivateData.merchantReceipt(new ArrayList<>());
                    } else if (next.getName().equalsIgnoreCase("TextLine")) {
                        // A TextLine is routed by the last Output seen; before any Output,
                        // deviceTarget is null and the line is dropped. For example,
                        // Output(Printer), TextLine A, TextLine B gives merchant lines [A, B].
                        if (DeviceTarget.PRINTER_RECEIPT.equals(deviceTarget)) {
                            defaultPrivateData.addCustomerReceiptLine(next.getValue());
                        } else if (DeviceTarget.PRINTER.equals(deviceTarget)) {
                            defaultPrivateData.addMerchantReceiptLine(next.getValue());
                        }
                    } else {
                        // Any other element is stored as configuration data under its element
                        // name, including an Output whose target is neither PrinterReceipt nor
                        // Printer.
                        defaultPrivateData.addConfigurationData(next.getName(), next.getValue());
                    }
                    next = node.getNext();
                }
                return defaultPrivateData;
            }
        }

        // getNext(name) takes the next child only when it has that name, so the first other
        // element is still there for the Persister below.
        while (true) {
            // Each pass takes only one of the three, tried in this order. For example, children
            // Text, Output(PrinterReceipt), TextLine X, Amount are read as the text, then a new
            // customer receipt, then line X, and Amount goes to the Persister.
            final InputNode output = node.getNext("Output");
            final InputNode textLine = output == null ? node.getNext("TextLine") : null;
            final InputNode text = output == null && textLine == null ? node.getNext("Text") : null;
            if (output != null &&
                    output.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("PrinterReceipt")) {
                deviceTarget = DeviceTarget.PRINTER_RECEIPT;
                defaultPrivateData.customerReceipt(new ArrayList<>());
            } else if (output != null &&
                    output.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("Printer")) {
                deviceTarget = DeviceTarget.PRINTER;
                defaultPrivateData.merchantReceipt(new ArrayList<>());
            } else if (textLine != null) {
                if (DeviceTarget.PRINTER_RECEIPT.equals(deviceTarget)) {
                    defaultPrivateData.addCustomerReceiptLine(textLine.getValue());
                } else if (DeviceTarget.PRINTER.equals(deviceTarget)) {
                    defaultPrivateData.addMerchantReceiptLine(textLine.getValue());
                }
            } else if (text != null) {
                // A later Text overwrites an earlier one, so only the last Text read before the
                // Persister takes over is kept.
                defaultPrivateData.text(text.getValue());
            } else {
                // The rest of the children (none, or from the first element not listed above; an
                // Output for another target is dropped) is read into the same result by a
                // non-strict Persister with the shared matcher, so unmapped elements are ignored.
                return new Persister(XmlSerializer.instance().matcher()).read(defaultPrivateData, node, false);
            }
        }
    }

    @Override
    public void write(
            final OutputNode node,
            final DefaultPrivateData defaultPrivateData
    ) throws Exception {
        // The node created for this converter is detached, and a fresh default Persister writes
        // the object straight under the parent in its place.
        final var parent = node.getParent();
        node.remove();
        new Persister().write(defaultPrivateData, parent);
    }
}
