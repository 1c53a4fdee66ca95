package com.norrobex.special;

import com.norrobex.recom.BookRecomActivity;

/**
 * A topic (专题) or original-works (原创) channel: the recommendation page of its request (extra
 * "funid"), whose blocks are mostly topic book blocks (BookSpecialBookView), titled with extra
 * "name".
 */
public class BookSpecialActivity extends BookRecomActivity {
}
