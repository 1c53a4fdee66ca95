/*
 * Carries a title, content text and a list of TextRecord items as type 22; the list is stored by
 * reference, so the caller's later changes show through, and the no-argument constructor leaves
 * every field null.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.TextRecord;

import java.util.List;

public class ItemListMessage implements Control {
    private String title;

    private String content;

    private List<TextRecord> items;

    public ItemListMessage() {
    }

    public ItemListMessage(String title, String content, List<TextRecord> items) {
        this.setTitle(title);
        this.setContent(content);
        this.setItems(items);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItems(List<TextRecord> items) {
        this.items = items;
    }

    @Override
    public int getType() {
        return 22;
    }
}
