/*
 * TimerTask that, on each run, posts a request for pop-up data; the response's "data" array is
 * parsed into MultiPurposeDialogInfo rows stamped with the user id and current time and inserted
 * through BookDao. A main-looper Handler then queries the displayable pop-ups for that user, takes
 * the first, gets its image from the cache or the loader, compresses it to PNG bytes and starts
 * MultiPurposeDialog unless it is already the top activity. The info and imageBytes fields carry
 * the chosen pop-up between these steps.
 */
package jb.activity.mbook.pop_dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norrobex.AppConfig;
import com.norrobex.db.BookDao;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内各种广告弹窗的任务类
 *
 */
public class MultiPurposeDialogTask extends TimerTask implements RequestListener, ImageLoader.ImageLoadListener {

    private ImageLoader imageCache = ImageLoader.getInstance();

    private byte[] imageBytes;//弹出图转bytes
    private Context context;
    private MultiPurposeDialogInfo info;

    /**
     * Message 17 runs filterDialogs and 18 runs launchDialog, both on the main thread whichever
     * thread sends them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {//数据入库, 过滤数据
                LogUtil.log("MultiPurposeDialogTask", "过滤数据");
                filterDialogs();
            } else if (msg.what == 18) {//展示弹窗
                launchDialog();
            }
            super.handleMessage(msg);
        }
    };

    public MultiPurposeDialogTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Only starts the request; the rest continues in onResponse.
        LogUtil.log("MultiPurposeDialogTask", "弹窗任务启动");
        sendRequest();
    }

    private void sendRequest() {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.POST);
        request.setUrl("/v1/popupwin?");
        request.setContentType("application/json;charset=utf-8");
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setListener(this);
        LogUtil.log("MultiPurposeDialogTask", "dialog url : " + request.getUrl());
        request.send();
    }

    private void filterDialogs() {
        // Without a user id nothing is queried, matching the check in onResponse.
        if (TextUtils.isEmpty(AppConfig.getUserId())) {
            return;
        }
        //获取本渠道可显示的弹窗
        BookDao bookDao = BookDao.getInstance();
        List<MultiPurposeDialogInfo> infos = bookDao.queryPopDialogs(AppConfig.getUserId());
        LogUtil.log("MultiPurposeDialogTask", "可显示的弹窗个数有 : " + infos.size());
        if (infos != null && infos.size() > 0) {
            // Takes the first row in the order queryPopDialogs returns.
            info = infos.get(0);
            showDialog();
        }
    }

    private void showDialog() {
        if (info != null) {
                Bitmap bitmap = imageCache.getCachedBitmap(info.getImageSrc());
                if (bitmap != null) {
                    // A cached image posts message 18 right away; otherwise onImageLoaded
                    // continues once the loader returns.
                    cacheBitmap(bitmap);
                    handler.sendEmptyMessage(18);
                } else {
                    imageCache.loadBitmap(AppConfig.imageCachePath, info.getImageSrc(), this);
                }
        }
    }

    private void launchDialog() {
        if (!isDialogShowing()) {
            Intent intent = new Intent(context, MultiPurposeDialog.class);
            // Needed to start an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // Keys must match those MultiPurposeDialog.onCreate reads.
            bundle.putParcelable("MultiPurposeDialogInfo", info);
            bundle.putByteArray("imageBytes", imageBytes);
            intent.putExtra("MultiPurposeDialog", bundle);
            context.startActivity(intent);
        }
    }

    //弹窗检测
    private boolean isDialogShowing() {
        ActivityManager activityManager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched, and its top activity's class name is compared with the
        // dialog's.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        return !taskInfo.isEmpty()
                && taskInfo.get(0).topActivity.getClassName().equals(MultiPurposeDialog.class.getName());
    }

    /*把图片压缩成PNG字节，随Intent传给弹窗*/
    private void cacheBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        imageBytes = bos.toByteArray();
    }

    /*解析数据数组*/
    private ArrayList<MultiPurposeDialogInfo> parseDialogs(JSONArray data) throws JSONException {
        ArrayList<MultiPurposeDialogInfo> infoList = new ArrayList<>();
        // A null or empty array gives an empty list; a JSONException on any element aborts the
        // whole parse, so onResponse inserts nothing for that response.
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                MultiPurposeDialogInfo info = new MultiPurposeDialogInfo(jsonObject);
                info.setGgNum(AppConfig.getUserId());
                // Insert time is the current time in milliseconds as a decimal string.
                info.setInsertDate(System.currentTimeMillis() + "");
                infoList.add(info);
            }
        }
        return infoList;
    }

    //实现网络请求方法---------------------------------------------------------------------------------------------------

    @Override
    public void onNetworkError(ProtocolRequest httpRequest) {

    }

    @Override
    public void onResponse(ProtocolRequest httpRequest, Control control) {
        // Needs a response and a user id, since rows are tagged with it.
        if (control == null || TextUtils.isEmpty(AppConfig.getUserId())) {
            return;
        }
        // Assumes the control is a ControlKey whose key holds the raw JSON body.
        String body = ((ControlKey) control).getKey();
        LogUtil.log("MultiPurposeDialogTask", "弹窗数据 : " + body);
        try {
            JSONObject json = new JSONObject(body);
            JSONArray data = JsonHelper.getJsonArray("data", json);
            ArrayList<MultiPurposeDialogInfo> infoList = parseDialogs(data);
            long count = BookDao.getInstance().insertPopDialogs(infoList);
            // Message 17 is sent whatever count the insert returns, so rows stored earlier can
            // still be shown when none are new.
            handler.sendEmptyMessage(17);
            LogUtil.log("MultiPurposeDialogTask", "插入数据数 : " + count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ProtocolRequest httpRequest) {
        // Errors are only logged; nothing is retried here.
        LogUtil.log("MultiPurposeDialogTask", "ERROR : " + httpRequest.getErrorMessage());
    }

    @Override
    public void onFinish(ProtocolRequest httpRequest) {

    }

    @Override
    public boolean isCanceled() {
        // The request is never reported as canceled.
        return false;
    }

    //实现网络请求方法---------------------------------------------------------------------------------------------------


    @Override
    public void onImageLoaded(Bitmap bitmap, String s) {
        // A null bitmap shows nothing on this run.
        if (bitmap != null) {
            cacheBitmap(bitmap);
            handler.sendEmptyMessage(18);
        }
    }
}
