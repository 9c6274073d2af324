/*
 * Holds one TicketAuthManager.OnLineResult in a public final field, set once by the constructor.
 */
package com.garsadex.ssl.ticket;

public class OnLineTicketAuthEvent {
    public final TicketAuthManager.OnLineResult onLineResult;

    public OnLineTicketAuthEvent(TicketAuthManager.OnLineResult onLineResult) {
        this.onLineResult = onLineResult;
    }
}
