/*
 * Polls a server for popup notifications and shows them while the app's own package has the top
 * activity. onBind creates the Timer and the HTTP client; HeartbeatTask then sends the popup
 * request 8 s later and every 15 minutes. onResponse turns the "data" array into PopupWindowInfo
 * objects, stores them through BookDao, and schedules one PopupCheckTask on the same timer. Each
 * check takes the first stored popup, gets its image from the ImageLoader cache or downloads it
 * (finishing in onImageLoaded), encodes it as PNG and starts InformActivity. onBind must run
 * before any task or response, because both use the timer and the client it creates.
 */
package jb.activity.mbook.business.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.norrobex.AppConfig;
import com.norrobex.db.BookDao;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知信息服务
 */
public class InformService extends Service implements RequestListener, ImageLoader.ImageLoadListener {
    private HttpRequest protocolClient;
    /**
     * Filled by both the check task and the image callback, then read by startInformActivity for
     * the intent extras.
     */
    private byte[] bitmapBytes;
    private List<PopupWindowInfo> popupList = new ArrayList<PopupWindowInfo>();
    private ImageLoader imageLoader;
    private PopupCheckTask popupTask;
    private HeartbeatTask heartbeatTask;
    /**
     * Set by each check run; onImageLoaded ignores its url argument and relies on this still being
     * the popup whose image was requested.
     */
    private PopupWindowInfo currentPopup;
    private Timer popupTimer;
    /**
     * Static guard so at most one PopupCheckTask is scheduled; cleared on unbind and when a check
     * finds no stored popups.
     */
    private static boolean popupShown = false;

    public InformService() {
        super();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        popupTimer = new Timer();
        heartbeatTask = new HeartbeatTask();
        // 启动定时任务
        popupTimer.scheduleAtFixedRate(heartbeatTask, 8000, 900 * 1000);
        protocolClient = new HttpRequest();
        protocolClient.setUrl("/v1/popupwin?");
        protocolClient.setContentType("application/json;charset=utf-8");
        protocolClient.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        protocolClient.setListener(this);
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A cancelled Timer cannot take new tasks, so a later bind relies on onBind building a
        // fresh one.
        popupTimer.cancel();
        popupShown = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        popupTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onNetworkError(ProtocolRequest arg0) {
    }

    @Override
    public void onFinish(ProtocolRequest arg0) {
    }

    @Override
    public void onError(ProtocolRequest arg0) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        ControlKey controlKey = (ControlKey) control;
        String jsonStr = null == controlKey ? null : controlKey.getKey();
        // Only a non-null, non-empty key string is parsed; anything else leaves the stored popups
        // and timers untouched.
        if (null != controlKey && null != jsonStr && !"".equals(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jArray = JsonHelper.getJsonArray("data", jsonObj);
                // Cleared first so the list passed to insertPopups holds only this response's
                // entries.
                popupList.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject o2 = jArray.getJSONObject(i);
                    PopupWindowInfo window = new PopupWindowInfo(o2);
                    popupList.add(window);
                }
                long ret = BookDao.getInstance().insertPopups(popupList);
                // A new check task starts only when insertPopups returns a positive value and no
                // check task is already scheduled.
                if (ret > 0 && !popupShown) {
                    popupTask = new PopupCheckTask();
                    // 启动定时任务
                    popupTimer.scheduleAtFixedRate(popupTask, 10000, 3 * 60 * 1000);//10秒第一次，之后3分钟
                    popupShown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmapBytes = baos.toByteArray();
            startInformActivity(isAppInBackground(InformService.this));
        }
    }

    private void startInformActivity(boolean isInbackground) {
        // In the background nothing is launched and the popup's state stays unchanged, because
        // only InformActivity sets it to 1; the next check run finds it again.
        if (!isInbackground) {
            Intent intent = new Intent(InformService.this, InformActivity.class);
            // NEW_TASK is needed to start an activity from a Service context, which has no task of
            // its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putByteArray("bitmapByte", bitmapBytes);
            bundle.putParcelable("WINDOW_INFO", currentPopup);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 该APP是否在后台运行，在后台则不显示窗口
     */
    public static boolean isAppInBackground(Context context) {
        // Looks at the top activity of the most recent task: a different package counts as
        // background, and an empty task list counts as foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (!list.isEmpty()) {
            ComponentName componentName = list.get(0).topActivity;
            if (!componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 轮询任务，检查当前有没有通知需要显示
     */
    class PopupCheckTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread and always takes the first popup in the list BookDao
            // returns.
            List<PopupWindowInfo> result = BookDao.getInstance().getPopupList();
            if (result.size() > 0) {
                currentPopup = result.get(0);
                if (currentPopup != null) {
                    Bitmap bitmap = imageLoader.getCachedBitmap(currentPopup.getImageSrc());
                    if (null != bitmap) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        bitmapBytes = baos.toByteArray();
                        startInformActivity(isAppInBackground(InformService.this));
                    } else {// 图片未下载
                        // When the image is not cached, it is downloaded and onImageLoaded
                        // finishes the launch later.
                        imageLoader.loadBitmap(AppConfig.imageCachePath, currentPopup.getImageSrc(), InformService.this);
                    }
                }
            } else {
                // Cancelling from inside run stops later runs; clearing the flag lets the next
                // non-empty response schedule a new check.
                popupTask.cancel();
                popupShown = false;
            }
        }
    }

    /**
     * 定时任务： 心跳协议
     */
    class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            // Every run sends the same request set up in onBind; the reply arrives in onResponse.
            protocolClient.send();
        }

    }

    /**
     * 本地服务绑定器
     */
    public class LocalBinder extends Binder {

    }
}
