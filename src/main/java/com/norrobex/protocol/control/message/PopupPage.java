/*
 * Extends CommonPage with two buttons: once the parent constructor has read the page, this one
 * reads left text, left action, right text, right action and a style int from the same stream, in
 * that order. Its type 30002 replaces the parent's 30003.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;
import com.norrobex.util2.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class PopupPage extends CommonPage implements Control{
	
	private String leftText;
	private String leftAction;
	private String rightText;
	private String rightAction;
	private int popupStyle = 0;
	
    public PopupPage(DataInputStream dais) throws IOException {
    	// Must consume the page fields first; its failures surface with the parent's message,
    	// since it runs outside the try below.
    	super(dais);
        try {
        	String leftText = dais.readUTF();
        	setLeftText(leftText);
        	String leftAction = dais.readUTF();
        	setLeftAction(leftAction);
        	String rightText = dais.readUTF();
        	setRightText(rightText);
        	String rightAction = dais.readUTF();
        	setRightAction(rightAction);
        	// Logs all four strings under the tag "Test".
        	LogUtil.log("Test", "lstr = "+leftText+"\nlaction = "+leftAction+"\nrstr = "+rightText+"\nraction = "+rightAction);
        	popupStyle = dais.readInt();
        	
        } catch (IOException e) {
            // The original exception is dropped; only this fixed message reaches the caller.
            throw new IOException("!!!!!OCPopupPage解释异常!!!!!");
        }
    }

    @Override
    public int getType() {
        return 30002;
    }
    
    public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getLeftAction() {
		return leftAction;
	}

	public void setLeftAction(String leftAction) {
		this.leftAction = leftAction;
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public String getRightAction() {
		return rightAction;
	}

	public void setRightAction(String rightAction) {
		this.rightAction = rightAction;
	}
	
	public int getPopupStyle(){
		return popupStyle;
	}
}
