/*
 * Locks the ride carried in a CyclingVO by passing its cycling id to the MainActivity held by the
 * wrapped CyclingVoConsumer.
 */
package com.tortanix.bike.ui.main;

import com.tortanix.bike.model.CyclingVO;

class CyclingLockConsumer extends MainActivity.CustomConsumer<CyclingVO> {
    final CyclingVoConsumer consumer;

    CyclingLockConsumer(CyclingVoConsumer consumer) {
        super();
        this.consumer = consumer;
    }

    @Override
    void accept(CyclingVO data) {
        consumer.mainActivity.lock(data.getCycling().getId());
    }
}
