/*
 * Wraps a raw server reply string as type 80002, deciding success once in the constructor and
 * offering a rough extraction of the message text.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;
import com.norrobex.util2.CharUtil;

import java.util.regex.Pattern;

public class StatusResponse implements Control {
    /** The reply's code field is 200, as in {"code":"200","msg":"..."}. */
    private static final Pattern SENT = Pattern.compile("\"code\"\\s*:\\s*\"?200\\b");
    private String response;
    public Boolean success;

    public StatusResponse(String response) {
        this.response = response;
        // Example: {"code":"200"} matches; {"code":2001} does not, because \b needs a word
        // boundary right after 200.
        success = SENT.matcher(response).find();
    }

    @Override
    public int getType() {
        return 80002;
    }

    public String getResponse() {
        return response;
    }
    
    public String parseMessageText(){
    	// Example: {"code":"200","msg":"ok"} leaves " ok " before CharUtil runs; a reply without
    	// ':' passes an empty string.
    	String src=response;
    	String re="";
    	int i=src.lastIndexOf(':');
    	if(i!=-1){
    		// text after the last ':' without the final character, quotes blanked
    		src=src.substring(i+1,src.length()-1);
    		src = src.replace('"', ' ');
    		re=src;
    	}
    	return CharUtil.fromChars(re.toCharArray(), 0, re.length());
    }
}
