/*
 * Pairs the experience view, which shows read statistics, user info and a remaining-time text,
 * with a detachable presenter that starts the request.
 */
package jb.activity.mbook.mvp;

import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;

public interface ExperienceContract {

    interface ExperienceContractView extends View2<ExperienceContractPresenter>{

        void showResult(ReadStatistics readStatistics);

        void showUserInfo(UserInfo userInfo);

        void showRemainingTime(String time);
    }

    interface ExperienceContractPresenter extends Detachable{
        void requestExperience();
    }
}
