/*
 * Copies a terminal's EAA settings onto an outgoing service request, creating the PosData or
 * PrivateData holder only when a value must be stored in it. Nothing happens when the terminal,
 * the request or the terminal's EAA mode is null.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.core.terminal.EaaMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;

import org.apache.commons.lang3.StringUtils;

public final class EaaModeMapper {

  private EaaModeMapper() {
  }

  public static void apply(AbstractServiceRequest request, ExternalTerminal externalTerminal) {
    if (externalTerminal == null || request == null || externalTerminal.eaaMode() == null) {
      return;
    }

    EaaMode eaaModeFromTerminal = externalTerminal.eaaMode();

    if (StringUtils.isNotBlank(eaaModeFromTerminal.startEaaMode())) {
      PosData posData = request.posData();
      if (posData == null) {
        posData = new PosData();
        request.posData(posData);
      }
      posData.startEaaMode(eaaModeFromTerminal.startEaaMode());
    }

    // Without a non-blank device or a volume, no PrivateData is created. For example, a blank
    // device with volume 5 still creates it but sets only the volume.
    if (!hasAudioSettings(eaaModeFromTerminal)) {
      return;
    }

    PrivateData privateData = request.privateData();
    if (privateData == null) {
      // A new PrivateData is built with sendTimedOutForUncertainResult explicitly null.
      privateData = PrivateData.builder()
          .sendTimedOutForUncertainResult(null)
          .build();
      request.privateData(privateData);
    }

    if (StringUtils.isNotBlank(eaaModeFromTerminal.audioDevice())) {
      privateData.audioDevice(eaaModeFromTerminal.audioDevice());
    }
    if (eaaModeFromTerminal.audioVolume() != null) {
      privateData.audioVolume(eaaModeFromTerminal.audioVolume());
    }
  }

  private static boolean hasAudioSettings(EaaMode eaaMode) {
    return StringUtils.isNotBlank(eaaMode.audioDevice()) || eaaMode.audioVolume() != null;
  }
}
