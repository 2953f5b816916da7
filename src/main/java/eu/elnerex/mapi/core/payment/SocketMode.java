package eu.elnerex.mapi.core.payment;

/**
 * OPI-DE connection mode of a request: SINGLE sends device requests back over the request's own
 * socket (ElmeTunnelCallback="true"), DUAL uses the separate device socket. Not the same type as
 * ExternalTerminal.SocketMode.
 */
public enum SocketMode {
    SINGLE,
    DUAL
}
