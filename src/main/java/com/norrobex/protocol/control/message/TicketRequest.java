/*
 * Carries one ticket string as type 4479; it is set once in the constructor and read through
 * getTicket.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

public class TicketRequest implements Control {
    private String ticket;

    public TicketRequest(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public int getType() {
        return 4479;
    }

    public String getTicket() {
        return ticket;
    }
}
