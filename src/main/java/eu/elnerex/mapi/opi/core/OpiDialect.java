package eu.elnerex.mapi.opi.core;

/**
 * The XML a connection speaks. OPI-CH speaks OPI_NL.
 */
public enum OpiDialect {
    OPI_NL
}
