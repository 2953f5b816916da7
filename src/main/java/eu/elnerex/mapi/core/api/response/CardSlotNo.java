/*
 * Names one of three card slots: ICC, SAM1 or SAM2.
 */
package eu.elnerex.mapi.core.api.response;

public enum CardSlotNo {
    ICC,
    SAM1,
    SAM2
}
