package eu.elnerex.mapi.opi.core;

/**
 * The XML a connection speaks. OPI-CH speaks OPI_NL (DECISIONS 10).
 */
public enum OpiDialect {
    OPI_NL
}
