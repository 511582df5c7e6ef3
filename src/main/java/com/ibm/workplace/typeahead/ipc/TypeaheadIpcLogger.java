/*
 * Gives the package's code one shared java.util.logging Logger named after this package.
 */
package com.ibm.workplace.typeahead.ipc;

import java.util.logging.Logger;

public class TypeaheadIpcLogger {
    private final static Logger _logger = Logger.getLogger(TypeaheadIpcLogger.class.getPackage().getName());

    private TypeaheadIpcLogger() {
    }

    public final static Logger get() {
        return _logger;
    }
}
