/*
 * Immutable RxBus event carrying only an event number.
 */
package com.zenbetra.integralwall.event;

/**
 * RxBus 事件，event 为事件编号
 */
public class DefaultEvent {
    public final int event;

    public DefaultEvent(int event) {
        this.event = event;
    }
}
