package com.brilavan.core.common.router.listener.channel;

/**
 * level: 0 not certified, 1 under 8, 2 from 8 to under 16, 3 from 16 to under 18, 4 adult.
 */
public interface CsjAccountInfoCallback {

    void onAccountLevel(int level);
}
