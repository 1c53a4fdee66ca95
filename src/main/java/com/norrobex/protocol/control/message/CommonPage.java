/*
 * Parses a page from a binary stream: a fixed header of ints, a long and UTF strings, then a
 * counted list of UTF strings, each holding a JSON object that becomes an element chosen by its
 * "type" code. The reading order must match the writer exactly, since DataInputStream has no field
 * markers, and PopupPage continues reading from the same stream right after this constructor
 * returns. The page is both a Control of type 30003 and an Element whose position and hit-test
 * methods return fixed values.
 */
package com.norrobex.protocol.control.message;

import android.graphics.drawable.Drawable;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.element.ButtonElement;
import com.norrobex.protocol.control.element.CountdownButtonElement;
import com.norrobex.protocol.control.element.Element;
import com.norrobex.protocol.control.element.HyperlinkElement;
import com.norrobex.protocol.control.element.TextElement;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.control.element.InputElement;
import com.norrobex.protocol.control.element.TypesetElement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPage implements Control, Element {
	private String title;
	private int pageIndex;
	private long timestamp;
	private ImageElement header;
	private int itemCount;
	private List<Control> items;
	/**
	 * Public display fields the constructor never sets; they stay null, false and 0 until a caller
	 * assigns them.
	 */
	public Drawable background;
	public boolean showTitle = false;
	public boolean showBorder = false;
	public int pageType;
	public int pageWidth;
	public int pageHeight;
    public CommonPage(DataInputStream dais) throws IOException {
    	
        try {
        	// leading int is not used
        	dais.readInt();
        	setTitle(dais.readUTF());
        	setPageIndex(dais.readInt());
        	setTimestamp(dais.readLong());
        	/*头信息*/
        	String text = dais.readUTF();
        	String backgroundUrl = dais.readUTF();
        	int height = dais.readInt();
        	// The header image is built from the text, background URL and height, read in that
        	// order.
        	ImageElement imageElement = new ImageElement(text, backgroundUrl,height);
        	setHeader(imageElement);
        	
        	int itemCount = dais.readInt();
        	// A negative count is rejected before any item is read; a count of zero yields an
        	// empty list.
        	if(itemCount < 0){
        		throw new IOException("!!!!!OCCommonPage解释异常!!!!!");
        	}
        	setItemCount(itemCount);
        	List<Control> list = new ArrayList<Control>();
        	for(int i=0; i<itemCount;i++){
        		String item = dais.readUTF();
        		JSONObject jo = new JSONObject(item);
        		Control parse = null;
        		// Unknown type codes and items without "type" leave parse null, and it is still
        		// added, so the list keeps one slot per item in stream order; e.g. types 10001, 99
        		// and none give [TextElement, null, null].
        		if(!jo.isNull("type")){
        			int type = jo.getInt("type");
        			switch(type){
	        			case 10001:
	        				parse = new TextElement(jo);
	        				break;
	        			case 10002:
	        				parse = new HyperlinkElement(jo);
	        				break;
	        			case 10003:
	        				parse = new ImageElement(jo);
	        				break;
	        			case 10004:
	        				parse = new CountdownButtonElement(jo);
	        				break;
	        			case 10005:
	        				parse = new ButtonElement(jo);
	        				break;
	        			case 10006:
	        				parse = new InputElement(jo);
	        				break;
	        			case 10007:
	        				parse = new TypesetElement(jo);
	        				break;
        			}
        		}
        		list.add(parse);
        		
        	}
        	setItems(list);
        } catch (IOException iOException) {
            // Read and JSON failures both become an IOException with the same fixed message; the
            // original exception is not attached, so its detail is lost.
            throw new IOException("!!!!!OCCommonPage解释异常!!!!!");
        }catch(JSONException ex){
        	throw new IOException("!!!!!OCCommonPage解释异常!!!!!");
        }
    }

	@Override
	public int getType() {
		return 30003;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public ImageElement getHeader() {
		return header;
	}

	public void setHeader(ImageElement header) {
		this.header = header;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public List<Control> getItems() {
		return items;
	}

	public void setItems(List<Control> items) {
		this.items = items;
	}

	/**
	 * As an Element the page reports align 0 and x 0, ignores setX, contains no point and has no
	 * link.
	 */
	@Override
	public int getAlign() {
		return 0;
	}

	@Override
	public int getX() {
		return 0;
	}

	@Override
	public void setX(int x){
		
	}

	@Override
	public boolean contains(int x, int y) {
		return false;
	}

	@Override
	public String getHref() {
		return null;
	}
}
