/*
 * Pairs a book ID with a menu ID, read from one element shaped like the sample in the class
 * comment; a parse error leaves the unread field at 0.
 */
package com.norrobex.protocol.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**　
 * [{"bookid":50001218,"menuid":1}]
 *
 */
public class BookMenu {
	
	/**书籍ID*/
	private int bookId;
	
	/**菜单ID*/
	private int menuId;

	public BookMenu(JSONObject json){
		if (json != null) {
			try {
				bookId = JsonHelper.getInt("bookid", json);
				menuId = JsonHelper.getInt("menuid", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	public int getBookId() {
		return bookId;
	}
	
	public int getMenuId() {
		return menuId;
	}
	
	
}
