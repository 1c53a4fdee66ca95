/*
 * Wraps one Bitmap as a control of type 80001; only the constructor sets the image.
 */
package com.norrobex.protocol.control.message;

import android.graphics.Bitmap;

import com.norrobex.protocol.control.Control;

public class ImageMessage implements Control {
    private Bitmap image;

    public ImageMessage(Bitmap image) {
        this.image = image;
    }

    @Override
    public int getType() {
        return 80001;
    }
}
