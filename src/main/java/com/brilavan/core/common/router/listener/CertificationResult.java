/*
 * Result of a real-name check: whether it passed, and a message to show.
 */
package com.brilavan.core.common.router.listener;

public interface CertificationResult {

    void onResult(boolean isSuccess, String msg);
}
