/*
 * Carries a single int status as type 4478; the value is fixed at construction.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

public class StatusMessage implements Control {
    private int status;

    public StatusMessage(int status) {
        this.status = status;
    }

    @Override
    public int getType() {
        return 4478;
    }

    public int getStatus() {
        return status;
    }
}
