/*
 * Ticket states, each carrying a fixed int code in mode.
 */
package com.ixtalor.sdk.ui.data.model;

public enum TicketType {

    UNUSED(1),

    USED(2),

    EXPIRED(3);

    public final int mode;

    TicketType(int mode) {
        this.mode = mode;
    }
}
