package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;
import com.norrobex.util2.CharUtil;

public class StatusResponse implements Control {
    private String response;
    public Boolean success;

    public StatusResponse(String response) {
        this.response = response;
        success = -1 != response.indexOf("200");
    }

    @Override
    public int getType() {
        return 80002;
    }

    public String getResponse() {
        return response;
    }
    
    public String parseMessageText(){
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
