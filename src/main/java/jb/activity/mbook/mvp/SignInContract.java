/*
 * Pairs the sign-in view with a detachable presenter. The view shows user info and read statistics
 * and receives other responses. The presenter covers the daily sign-in check, avatar loading,
 * sign-in and auto-sign-in requests, user-info loading and a fixed function id.
 */
package jb.activity.mbook.mvp;

import android.widget.ImageView;

import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;

public interface SignInContract {

    interface SignInContractView extends View2<SignInContractPresenter>{

        void showUserInfo(UserInfo userInfo);

        void onResponse(ProtocolRequest request, Control control);

        void showResult(ReadStatistics readStatistics);

    }

    interface SignInContractPresenter extends Detachable{

        boolean checkSignIn(boolean isRecord);

        void loadAvatar(ImageView imageView);

        void sendRequest(String url);

        void signIn();

        int getFunId();

        void loadUserInfo();

        void setAutoSignIn(boolean isAuto);

    }




}
