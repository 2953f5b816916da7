/*
 * Reads a PrivateData element into a PrivateDataResponse. If the element's own text contains '=',
 * that text is kept as keyValue and no children are read. Otherwise the children are read in order
 * and matched by name ignoring case, each filling one field, and unknown names are skipped. Output
 * elements choose the receipt that the following TextLine elements go to. An AgeVerification child
 * is handed to createAgeVerification, which consumes its nested elements.
 */
package eu.elnerex.mapi.core.api.response.result.privateData.convert;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.api.response.result.NFCData;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateDataResponse;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.util.ArrayList;
import java.util.List;

public class PrivateDataResponseConverter implements Converter<PrivateDataResponse> {

    /**
     * Lists the names createAgeVerification accepts; its loop ends at the first child not in this
     * list, so a new age field must be added here as well as to the switch.
     */
    private final List<String> ageVerificationNodes = List.of(
            "VerificationResult",
            "AgeLevel",
            "MSAM_CardNumber",
            "MSAM_ExpiryDate",
            "MSAM_ActivationDate",
            "MSAM_AgeCheckSupported",
            "MSAM_SupportedAgeLevel");

    @Override
    public PrivateDataResponse read(final InputNode node) throws Exception {

        final var privateDataResponse = new PrivateDataResponse();

        // For example, text "k=v" gives keyValue "k=v" with every other field left null, while
        // text without '=', or no text at all, goes on to the child loop.
        final var keyValue = node.getValue();
        if (keyValue != null && keyValue.contains("=")) {
            privateDataResponse.keyValue(keyValue);
        } else {
            var next = node.getNext();
            DeviceTarget deviceTarget = null;
            while (next != null) {
                if (next.getName().equalsIgnoreCase("HashData")) {
                    privateDataResponse.hashData(next.getValue());
                } else if (next.getName().equalsIgnoreCase("CardHolderAuthentication")) {
                    privateDataResponse.cardHolderAuthentication(next.getValue());
                } else if (next.getName().equalsIgnoreCase("EMVCustomerReceiptData")) {
                    privateDataResponse.emvCustomerReceiptData(next.getValue());
                } else if (next.getName().equalsIgnoreCase("NFCData")) {
                    // Reads the element after NFCData; NFCData is set only when that element is
                    // named UID, and otherwise the element is skipped by the getNext at the end of
                    // the loop without being matched.
                    next = node.getNext();
                    if (next.getName().equalsIgnoreCase("UID")) {
                        privateDataResponse.nfcData(new NFCData(next.getValue()));
                    }
                } else if (next.getName().equalsIgnoreCase("Output") &&
                        next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("PrinterReceipt")) {
                    deviceTarget = DeviceTarget.PRINTER_RECEIPT;
                    privateDataResponse.customerReceipt(new ArrayList<>());
                } else if (next.getName().equalsIgnoreCase("Output") &&
                        next.getAttribute("OutDeviceTarget").getValue().equalsIgnoreCase("Printer")) {
                    deviceTarget = DeviceTarget.PRINTER;
                    privateDataResponse.merchantReceipt(new ArrayList<>());
                } else if (next.getName().equalsIgnoreCase("TextLine")) {
                    // A TextLine before any Output is dropped. An Output for another target
                    // matches no branch and leaves deviceTarget unchanged, so later lines keep
                    // going to the previous receipt.
                    if (DeviceTarget.PRINTER_RECEIPT.equals(deviceTarget)) {
                        privateDataResponse.addCustomerReceiptLine(next.getValue());
                    } else if (DeviceTarget.PRINTER.equals(deviceTarget)) {
                        privateDataResponse.addMerchantReceiptLine(next.getValue());
                    }
                } else if (next.getName().equalsIgnoreCase("QRCode")) {
                    privateDataResponse.qrCode(next.getValue());
                } else if (next.getName().equalsIgnoreCase("DigitalReceiptURLExpirationDate")) {
                    privateDataResponse.digitalReceiptUrlExpirationDate(next.getValue());
                } else if (next.getName().equalsIgnoreCase("AgeVerification")) {
                    privateDataResponse.ageVerification(createAgeVerification(next));
                } else if (next.getName().equalsIgnoreCase("PartialApproval")) {
                    // Missing text gives false; otherwise the trimmed text is true only for "true"
                    // in any case, so " TRUE " gives true and "1" gives false. Without the element
                    // the field stays null.
                    final var partialApproval = next.getValue();
                    privateDataResponse.partialApproval(partialApproval != null && Boolean.parseBoolean(partialApproval.trim()));
                }
                next = node.getNext();
            }
        }
        return privateDataResponse;
    }

    /**
     * Collects the age-verification fields in document order. It stops at the first child whose
     * name is not in ageVerificationNodes, or at the end of the AgeVerification element.
     */
    private AgeVerification createAgeVerification(
            final InputNode ageVerificationNode
    ) throws Exception {
        var node = ageVerificationNode.getNext();

        final var ageVerificationBuilder = AgeVerification.builder();
        // Unlike the outer loop, names are matched case-sensitively here; every case advances
        // node, so the loop also ends where getNext returns null at the element's end.
        while (null != node && ageVerificationNodes.contains(node.getName())) {
            switch (node.getName()) {
                case "VerificationResult" -> {
                    ageVerificationBuilder.verificationResult(node.getValue());
                    node = ageVerificationNode.getNext();
                }
                case "AgeLevel" -> {
                    // Integer.parseInt throws NumberFormatException for a non-numeric or empty
                    // level, and that exception propagates out of read.
                    ageVerificationBuilder.ageLevel(Integer.parseInt(node.getValue()));
                    node = ageVerificationNode.getNext();
                }
                case "MSAM_SupportedAgeLevel" -> {
                    ageVerificationBuilder.supportedAgeLevels(node.getValue());
                    node = ageVerificationNode.getNext();
                }
                case "MSAM_CardNumber" -> {
                    ageVerificationBuilder.cardNumber(node.getValue());
                    node = ageVerificationNode.getNext();
                }
                case "MSAM_ExpiryDate" -> {
                    ageVerificationBuilder.expiryDate(node.getValue());
                    node = ageVerificationNode.getNext();
                }
                case "MSAM_ActivationDate" -> {
                    ageVerificationBuilder.activationDate(node.getValue());
                    node = ageVerificationNode.getNext();
                }
                case "MSAM_AgeCheckSupported" -> {
                    // Gives true only for "true" in any case; any other value, including a missing
                    // one, gives false.
                    ageVerificationBuilder.ageCheckSupported(Boolean.parseBoolean(node.getValue()));
                    node = ageVerificationNode.getNext();
                }
            }
        }

        // Elements absent from the input are never passed to the builder, and a repeated element
        // overwrites the earlier value.
        return ageVerificationBuilder.build();
    }

    @Override
    public void write(
            final OutputNode node,
            final PrivateDataResponse privateDataResponse
    ) throws Exception {
    }
}
