/*
 * Reports reading minutes to a server on each timer tick and, when the server returns popup
 * entries, stores them and shows the first stored one. Progress (last run time, total minutes,
 * accepted flag) is kept per user as one string built by encodeState and read back by restoreState
 * in the constructor. run clears the counters once an upload has gone through, then sends a signed
 * POST; onResponse, onError and onNetworkError update and save the state, and cancel adds the
 * session's elapsed minutes to the total. A popup image is taken from the ImageLoader cache or
 * loaded asynchronously before InformActivity is started.
 */
package jb.activity.mbook.business.timerschedule;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.db.BookDao;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.HttpRequest.HttpMethod;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.util2.FileNameResolver;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.business.push.PopupWindowInfo;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时上传阅读时间 <br>
 * 优惠劵分发
 */
public class ReadingDurationTask extends TimerTask implements
        RequestListener, ImageLoader.ImageLoadListener{
  
    //请求
    private HttpRequest request;
    
    //当前上下文
    private Context context;

    // 状态码
    public int pendingState = 0;

    // 记录上一次阅读时间
    private long lastReportTime = 0l;

    //临时阅读分钟数
    private int readMinutes = 0;
    
    // 上一次任务执行时间
    private long lastExecTime = 0l;

    // 上一次阅读总分钟数 保存到本地文件
    private long totalReadMinutes = 0l;

    // 是否等待请求上传状态
    private boolean pendingUpload = false;

    // 用户id
    private String userId = "guest";

    // 定时调度器
    private PeriodicTimerSchedule scheduler;

    // 本次计时开始时间
    private long sessionStart;

    // 弹窗列表(集合可能为空)
    private List<PopupWindowInfo> popupList;

    // 弹窗信息(实体可能为空)
    private PopupWindowInfo popupInfo;

    // 弹窗图片加载管理
    private ImageLoader popupManager;
    
    /**
     * Has no methods; PeriodicTimerSchedule implements it.
     */
    public interface TaskListener {
    }

    /**
     * 状态码编码
     */
    public String encodeState(long millTime, long minute, boolean runState) {
        // Example: encodeState(90000, 5, true) gives "90000_5_true", the layout parseState and
        // restoreState read back.
        StringBuffer sb = new StringBuffer();
        sb.append(millTime).append("_").append(minute).append("_")
                .append(runState);
        return sb.toString();
    }

    /**
     * 编码翻译
     */
    public String[] parseState(String stringState) {
        // A null input returns null; a string built by encodeState splits into three parts: time,
        // minutes, flag.
        String[] states = null;
        if (stringState != null) {
            states = stringState.split("_");
        }
        return states;
    }

    /**
     * 恢复初始状态
     */
    public void restoreState() {
        userId = AppConfig.getUserId();
        // With no user id the fields keep their defaults and counting starts from zero.
        if (!TextUtils.isEmpty(userId)) {
            String stringState = AppUtils.getReadState(context, userId);
            if(!TextUtils.isEmpty(stringState)){
                String[] states = parseState(stringState);
                // Expects the three-part layout written by encodeState for this same user id.
                this.lastExecTime = Long.valueOf(states[0]);
                this.totalReadMinutes = Long.valueOf(states[1]);
                this.pendingUpload = Boolean.valueOf(states[2]);
            }
        }
    }

    public ReadingDurationTask(Context context) {
        this.context = context;
        this.popupList = new ArrayList<PopupWindowInfo>();
        this.popupManager = ImageLoader.getInstance();
        // Start of the current session; cancel measures elapsed minutes from here, and a handled
        // response or error moves it to that moment.
        sessionStart = System.currentTimeMillis();
        // Must follow the context assignment because restoreState reads storage through it.
        restoreState();
    }

    @Override
    public void run() {
        // pendingUpload is true after a handled response or error, so the minutes already sent are
        // not counted again.
        if(pendingUpload){
            lastExecTime = 0l;
            totalReadMinutes = 0l;
            pendingUpload = false;
        }
        // Example: a restored total of 3 gives readMinutes 5, the value sent and signed.
        readMinutes = (int) (2l + totalReadMinutes);
        AppLogger.debug("执行上传任务 : 总阅读时长 = " + readMinutes);
        uploadReadTime();
    }

    @Override
    public boolean cancel() {
        long sessionEnd = System.currentTimeMillis();
        // Integer division keeps whole minutes only: a 150000 ms session adds 2, and the remaining
        // 30 seconds are dropped.
        totalReadMinutes += (sessionEnd - sessionStart) / (60 * 1000);
        // Saved with flag false so that a restored state keeps its minutes instead of clearing
        // them on the next run.
        String stringState = this.encodeState(sessionEnd, totalReadMinutes,
                false);
        AppUtils.saveReadState(context, userId, stringState);
        scheduler = null;
        return super.cancel();
    }
    
    /**
     * 执行上传
     */
    private void uploadReadTime() {
        request = new HttpRequest();
        request.setMethod(HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        //加个问号
        request.setUrl("/v1/coupons/collectReadTime?");
        // readMinutes must already be set by run here, since both the query parameter and
        // buildSign read it.
        request.addParam("readTime", readMinutes);
        request.addBodyParam("data", buildSign());
        request.setListener(this);
        request.send();
    }

    /**
     * 显示优惠券信息
     * 
     * @param windowInfo 优惠券
     * @param bitmap 背景
     */
    private void showPopup(PopupWindowInfo windowInfo, Bitmap bitmap) {
        // 1. 图片、广告位信息为空
        if (windowInfo == null || bitmap == null) {
            // No popup without both the entry and its image.
            return;
        }

        // 2. InformActivity 已在任务栈顶部时不弹
        if (isTopActivity("InformActivity")) {
            // Keeps a second InformActivity from being started while one is already on top.
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is turned into PNG bytes so it can travel in the Intent extras; PNG ignores
        // the quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        Intent intent = new Intent(context, InformActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putByteArray("bitmapByte", baos.toByteArray());
        bundle.putParcelable("WINDOW_INFO", windowInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        // Only a ControlKey is handled, and its key holds the raw JSON response text.
        if (control != null && control instanceof ControlKey) {
            ControlKey datecontrol = (ControlKey) control;
            try {
                JSONObject mJSONObject = new JSONObject(datecontrol.getKey());
                String dataStr = JsonHelper.getString("data", mJSONObject);
                // An empty data field leaves all counters and saved state unchanged.
                if (!TextUtils.isEmpty(dataStr)) {
                    JSONArray jSONArray = new JSONArray(dataStr);
                    JSONObject dataObject;
                    for (int i = 0; i < jSONArray.length(); i++) {
                        dataObject = jSONArray.getJSONObject(i);
                        this.popupInfo = new PopupWindowInfo(dataObject);
                        // 解析弹框封装信息
                        popupList.add(popupInfo);
                    }
                   
                    //服务器认为本次阅读有效 记录上传时间
                    String stringState = this.encodeState(lastExecTime,readMinutes,true);
                    // Flag true marks the upload as accepted, so a task restored from this state
                    // clears its counters on the first run.
                    AppUtils.saveReadState(context, userId, stringState);
                    
                    //更新阅读时间为当前；清空统计阅读时间；更新得到服务器允许上传标记；
                    sessionStart = lastExecTime = System.currentTimeMillis();
                    // Together with pendingUpload, the next run sends only the base amount again
                    // rather than the minutes just reported.
                    totalReadMinutes = 0l;
                    pendingUpload = true;
                    // 更换list 保存至DB
                    BookDao.getInstance().insertPopups(popupList);
                    
                    // UI 判断显示 未显示/未显示完毕，首先显示第一个
                    List<PopupWindowInfo> tempInfo = BookDao.getInstance().getPopupList();
                    // The first entry read back from storage is shown, which may be an entry
                    // stored by an earlier response rather than one from this reply.
                    if(tempInfo != null && tempInfo.size() >0){
                        this.popupInfo = tempInfo.get(0);
                        // A cached image shows the popup at once; otherwise onImageLoaded shows it
                        // after loading.
                        Bitmap bitmap = popupManager.getCachedBitmap(popupInfo.getImageSrc());
                        if (bitmap != null) {
                            showPopup(popupInfo, bitmap);
                        } else {
                            // 加载bitmap
                            popupManager.loadBitmap(AppConfig.imageCachePath, popupInfo.getImageSrc(),this);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only printed and leaves the counters as they were.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        // Example: readMinutes 5 saved here becomes totalReadMinutes 5 in the next task built, so
        // its first run sends 7.
        String stringState = this.encodeState(lastExecTime,readMinutes,false);
        boolean result = AppUtils.saveReadState(context, userId, stringState);
        LogUtil.log("PeriodicTimerSchedule","无网络状态,记录本地 : 上一次任务执行时间 = " + lastExecTime + " ; "
                + "上一次阅读时长 = " + readMinutes + " ; 是否本地记录成功 = " +result);
    }
    
    @Override
    public void onError(ProtocolRequest request) {
        int errorCode = request.getStatusCode();
        // Statuses 200 and 204 leave the saved state alone; every error status, including these,
        // still resets the counters below.
        if(errorCode != 204 && errorCode != 200){
            String stringState = this.encodeState(lastExecTime,readMinutes,false);
            AppUtils.saveReadState(context, userId, stringState);
        }
        sessionStart = lastExecTime = System.currentTimeMillis();
        totalReadMinutes = 0l;
        pendingUpload = true;
    }


    @Override
    public void onFinish(ProtocolRequest request) {
        
    }

    @Override
    public boolean isCanceled() {
        // Returns false in every case.
        return false;
    }
    
    /**
     * 
     * 生成签名
     * "android" + uid + read_time + 签名盐
     * @return 签名串
     */
    public String buildSign() {
        StringBuffer sb = new StringBuffer();
        // Signature input is "android", then the current user id, then readMinutes, then a fixed
        // suffix; the result is null if encoding throws.
        sb.append("android").append(AppConfig.getUserId())
                .append(readMinutes)
                .append("SIGN_SALT_PLACEHOLDER");
        String signkey = null;
        try {
            signkey = FileNameResolver.encode(sb.toString(), true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signkey;
    }

    public boolean isTopActivity(String cmdName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String shortClassName = null;
        // Takes the class name of the top activity in the first task returned, if there is one.
        if (null != tasks && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            shortClassName = tasks.get(0).topActivity.getClassName();
        }
        if (shortClassName == null) {
            return false;
        }
        // Matches on the ".name" suffix so the package does not matter: "a.b.InformActivity"
        // matches "InformActivity".
        return shortClassName.endsWith("." + cmdName);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // Uses the popupInfo field chosen in onResponse for the bitmap that has just loaded.
        showPopup(popupInfo, bitmap);

    }
    
    public void setScheduler(PeriodicTimerSchedule scheduler) {
        // Called by PeriodicTimerSchedule.createTask right after construction.
        this.scheduler = scheduler;
    }
}
