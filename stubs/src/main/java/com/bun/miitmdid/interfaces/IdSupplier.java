// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no reachable registry serves: a
// device that does not support OAID.
package com.bun.miitmdid.interfaces;

/**
 * The device's identifiers.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
