// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no reachable registry serves: a
// device that does not support OAID.
package com.bun.miitmdid.interfaces;

/**
 * Receives the identifiers when InitSdk answers INIT_INFO_RESULT_DELAY.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
