/*
 * Drives the sign-in screen. It listens for user-info changes to show the user and load the
 * avatar, and it tracks the last sign-in day through AppUtils. It sends sign-in, auto-sign-in,
 * user-info and arbitrary-URI requests with itself as listener. Responses other than account lists
 * are routed on the main thread by type. Keyed JSON becomes ReadStatistics for the view and the
 * RxBus, action result 4493 becomes a toast and possibly a refresh, and anything else goes to the
 * view. onFinish sends the view the same code that setAutoSignIn uses to show a dialog.
 */
package jb.activity.mbook.mvp;

import android.text.TextUtils;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.AppConfig;
import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.DCAccountList;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.util2.IntentUtils;

import java.util.Calendar;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.business.image.CoverLoader;
import jb.activity.mbook.cache.RxBus;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.log.AppLogger;

public class SignInPresenterImpl extends BasePresenter<SignInContract.SignInContractView>
        implements RequestCallback, RequestListener, SignInContract.SignInContractPresenter {


    /**
     * Shared RxBus singleton; statistics are posted to it only when it has subscribers.
     */
    private RxBus userDataCache;
    /**
     * Last user info received from the manager. It is null until the first change, and loadAvatar
     * does nothing until then.
     */
    private UserInfo userInfo;

    public SignInPresenterImpl(SignInContract.SignInContractView view) {
        super(view);
        // Registers only when there is a real view, while onDetach removes the listener
        // unconditionally.
        if(view != null){

            UserInfoManager.getInstance().addListener(this);
        }
        userDataCache = RxBus.getInstance();
    }

    @Override
    public void onUserInfoChanged(Object userInfo) {
        // Cast without a type check, so the manager must pass a UserInfo; the view is updated only
        // while one is attached.
        this.userInfo = (UserInfo) userInfo;
        if(getView() != null){
            AppLogger.error("onInfoChange>>>"+userInfo.toString());
            getView().showUserInfo(this.userInfo);
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        UserInfoManager.getInstance().removeListener(this);
    }

    @Override
    public boolean checkSignIn(boolean isRecord) {
        boolean isSign = false;
        Calendar calendar = Calendar.getInstance();
        StringBuilder currentDate =new StringBuilder();
        // The key joins the year, the zero-based Calendar month and the day of month as unpadded
        // numbers.
        currentDate.append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.MONTH))
                .append(calendar.get(Calendar.DAY_OF_MONTH));
        String date = AppUtils.getLastCheckDay(NorroBexApplicationLike.getAppContext());
        if (isRecord) {
            AppUtils.setLastCheckDay(NorroBexApplicationLike.getAppContext(), currentDate.toString());
        } else {
            if (TextUtils.isEmpty(date)) {
                isSign = true;
            } else  if (!date.equals(currentDate.toString())) {
                isSign = true;
            }
        }

        return  isSign;
    }

    @Override
    public void loadAvatar(ImageView imageView) {
        if(userInfo != null){
            CoverLoader.showCover(imageView, userInfo.getImgSrc(), R.drawable.mb_head_default);
        }
    }

    @Override
    public void sendRequest(String uri) {
        ProtocolRequest request = new ProtocolRequest(uri);
        request.setListener(this);
        request.send();
    }

    @Override
    public void signIn() {
        ProtocolRequest req = new ProtocolRequest(4477);
        // A null mac is sent as an empty string; imei is passed as it is.
        req.addParam("mac", AppConfig.mac == null?"":AppConfig.mac);
        req.addParam("imei", AppConfig.imei);
        req.setCacheEnabled(true);
        req.setListener(this);
        // Queued through RequestManager instead of being sent directly as the other requests are.
        RequestManager.getInstance().addRequest(req);
    }

    @Override
    public int getFunId() {
        return 4012;
    }

    @Override
    public void loadUserInfo() {
        // Same request as ExperiencePresenterImpl.requestExperience: id 4557, JSON parsing,
        // caching on.
        ProtocolRequest req = new ProtocolRequest(4557);
        req.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        req.setListener(this);
        req.setCacheEnabled(true);
        req.send();
    }

    @Override
    public void setAutoSignIn(boolean isAutoSign) {
       String uri = IntentUtils.buildUrl(4023);
       // The auto parameter is "1" when enabling and "2" otherwise. Dialog code 69905 is shown
       // before sending, and onFinish notifies the view with the same code.
       uri= IntentUtils.setParam(uri,"auto",isAutoSign?"1":"2");
        if(getView() != null){
            getView().showDialog(69905);
        }
        ProtocolRequest req = new ProtocolRequest(uri);
        req.setListener(this);
        req.send();
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        // A null control is ignored entirely.
        if (control != null) {
            if (control instanceof DCAccountList) {
                // Account lists are stored globally and bypass both the main-thread dispatch and
                // the view.
                AppConfig.accountList = (DCAccountList) control;
                return;
            } else {
                // Other controls are re-emitted so their handling runs on the main thread. The
                // stream never completes, and an exception thrown in the handler reaches the error
                // consumer, which only logs it.
                Observable.create(new ObservableOnSubscribe<Control>() {
                    @Override
                    public void subscribe(ObservableEmitter<Control> e) throws Exception {
                        e.onNext(control);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Control>() {
                    @Override
                    public void accept(Control control) throws Exception {

                        String result;
                        if (control != null && control instanceof ControlKey) {
                            result = ((ControlKey)control).getKey();
                            // A ControlKey with a null or empty key is dropped without reaching
                            // the view.
                            if (result != null && !result.equals("")) {
                                ReadStatistics readStatistics = new ReadStatistics(result.getBytes());
                                // Statistics are posted to the bus only when someone listens, then
                                // shown if a view is attached.
                                if(userDataCache.hasSubscribers())
                                    userDataCache.post(readStatistics);
                                if(getView() != null){
                                    getView().showResult(readStatistics);
                                }

                            }
                        }else if(control instanceof ActionResult){
                            ActionResult actionResult = (ActionResult) control;

                            int id = actionResult.getFunId();
                            int flag = actionResult.getFlag();
                            String msg = actionResult.getMsg();
                            // Only action results with function id 4493 are handled: the message
                            // is toasted, and a positive flag triggers a user-info refresh for the
                            // stored account. Other action results are dropped.
                            if(id == 4493){
                                if(getView() != null){
                                    getView().showToast(msg);
                                }
                                if(flag > 0){
                                    UserInfoManager.getInstance().requestRefresh(false,AppUtils.getAccountId(NorroBexApplicationLike.getAppContext()));
                                }
                            }
                        }else if(getView() != null){
                            // Any other control type is forwarded to the view together with its
                            // request.
                            getView().onResponse(request, control);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLogger.error(throwable.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void onError(ProtocolRequest request) {

    }

    @Override
    public void onNetworkError(ProtocolRequest request) {

    }

    @Override
    public void onFinish(ProtocolRequest request) {
        // The funid parameter is parsed with 0 as the default, so a request without it never
        // triggers the refresh.
        int id =  IntentUtils.parseInt(request.getParam("funid"),0);
        // Finishing request 4023, the one setAutoSignIn builds, refreshes user info for the stored
        // account.
        if (id == 4023){
            UserInfoManager.getInstance().requestRefresh(false,AppUtils.getAccountId(NorroBexApplicationLike.getAppContext()));
        }
        // Every finished request notifies the view with 69905, the code setAutoSignIn passes to
        // showDialog.
        if(getView() != null){
            getView().notifyActivity(69905);
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
