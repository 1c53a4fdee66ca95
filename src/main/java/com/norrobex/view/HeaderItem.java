package com.norrobex.view;

import com.norrobex.protocol.data.RecInfo;

/**
 * One picture of a {@link GalleryHeaderView}: the picture's address and the recommendation it
 * stands for.
 */
public class HeaderItem {

    public String imageUrl;
    public RecInfo recInfo;
}
