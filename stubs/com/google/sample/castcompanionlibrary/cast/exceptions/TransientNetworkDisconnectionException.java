// Stands in for the Cast Companion Library's TransientNetworkDisconnectionException (com.google.sample.castcompanionlibrary, not served).
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
