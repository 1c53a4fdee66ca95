/*
 * Carries a text string as type 0, the same code LoginInfo returns; the text is fixed at
 * construction.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

public class TextMessage implements Control {
    private String text;

    public TextMessage(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 0;
    }

    public String getText() {
        return text;
    }
}
