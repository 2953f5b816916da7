// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
}
