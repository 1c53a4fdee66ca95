/*
 * Carries the user name, password, token and two on/off options for a login request of type 4476.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

public class LoginRequest implements Control {

    private String userName;

    private String password;

    private boolean autoLogin;

    private boolean rememberPassword;
    
    private String token;

    public LoginRequest(String userName, String password, int autoLogin, int rememberPassword,String token) {
        this.userName = userName;
        this.password = password;
        // Only 1 turns an option on; 0, -1, 2 or any other value leaves it off.
        this.autoLogin = (autoLogin == 1);
        this.rememberPassword = (rememberPassword == 1);
        this.token = token;
    }

    @Override
    public int getType() {
        return 4476;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public String getPassword() {
        return password;
    }
    
    public String getToken() {
    	return token;
    }
}
