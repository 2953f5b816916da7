package eu.elnerex.mapi.core.api.response.result;

/**
 * Versions of the terminal's ELME software. No flow fills it yet.
 */
public class ElmeVersionInfo {
}
