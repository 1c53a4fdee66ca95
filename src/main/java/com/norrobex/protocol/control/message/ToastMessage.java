/*
 * Reads a toast from a binary stream as type 30001: an int duration, int x and y offsets, then UTF
 * text, in that order, which must match the writer.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

import java.io.DataInputStream;
import java.io.IOException;

public class ToastMessage implements Control {
    
	private int duration;
	private int offsetX;
	private int offsetY;
	private String text;
	
    public ToastMessage(DataInputStream dais) throws IOException {
        try {
        	duration = dais.readInt();// leading int: how long the toast shows (Toast.LENGTH_SHORT/LONG)
        	setOffsetX(dais.readInt());
        	setOffsetY(dais.readInt());
        	setText(dais.readUTF());
        } catch (IOException iOException) {
            // Any read failure, including a stream that ends early, becomes an IOException with a
            // fixed message and no cause.
            throw new IOException("!!!!!OCToast解释异常!!!!!");
        }
    }

    @Override
    public int getType() {
        return 30001;
    }

	public int getDuration() {
		return duration;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
