/*
 * Screen that ties a PeriodicTimerSchedule to its lifecycle, starting it on resume, pausing it on
 * pause and stopping it on destroy, with task type 1 and a 3000 ms period, so a
 * ReadingDurationTask runs while the screen is in front. request sends one POST to the same
 * endpoint the task uses, with a fixed readTime of 30 and a signature built from fixed parts. The
 * listener callbacks only log the status code or the raw response key.
 */
package jb.activity.mbook.business.timerschedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norrobex.net.HttpRequest;
import com.norrobex.net.HttpRequest.HttpMethod;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.util2.FileNameResolver;
import com.norrobex.util2.LogUtil;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.R;

public class TestTimerActivity extends Activity implements RequestListener{
    
    /**
     * Built in onCreate; onResume, onPause and onDestroy depend on it being set.
     */
    private PeriodicTimerSchedule scheduler;
    
    /** 制定间隔时间 */
    private long periodMillis = 3000l;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        
        createScheduler();
    }
    
    private void createScheduler(){
        // Type 1 is the only type for which the scheduler builds a task; the task first runs one
        // period after each resume.
        this.scheduler = new PeriodicTimerSchedule(this,1,periodMillis);
    }
    
    /**
     * Its public void (View) form lets a layout attach it as a click handler.
     */
    public void request(View v) {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        //加个问号
        request.setUrl("/v1/coupons/collectReadTime?");
        // Sends a fixed 30, unlike the task, which sends its counted minutes.
        request.addParam("readTime", 30);
        request.addBodyParam("data", buildSign());
        request.setListener(this);
        LogUtil.log("ReadingDuration", "url : " + request.getUrl());
        request.send();
    }
    
    
    /**
     * 生成签名串
     */
    public String buildSign() {
        // The signature input here has no readTime part, unlike the one built in
        // ReadingDurationTask.buildSign.
        StringBuffer sb = new StringBuffer();
        sb.append("android")
        .append("12300000000")
        .append("SIGN_SALT_PLACEHOLDER");

        LogUtil.log("ReadingDuration", "signStr : = > " + sb.toString());
        String signKeyStr = null;
        try {
            signKeyStr = FileNameResolver.encode(sb.toString(), true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.log("ReadingDuration", "SignKeyStr : = > " + signKeyStr);
        return signKeyStr;
    }

    @Override
    protected void onResume() {
        // Each resume builds and schedules a new task, since the previous pause dropped the old
        // one.
        this.scheduler.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saves pause timing and, through the task's cancel, the minutes read so far.
        this.scheduler.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(this.scheduler != null){
            // stop also cancels the timer, so a later start would need to create a new one.
            this.scheduler.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {
        
    }

    @Override
    public void onError(ProtocolRequest request) {
        // Only the HTTP status is logged; no state is kept.
        LogUtil.log("ReadingDuration", "errorCode : " + request.getStatusCode());
        
    }

    @Override
    public void onFinish(ProtocolRequest request) {
        
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control) {
        if(control != null){
            // Logs the raw response text carried by the ControlKey key.
            LogUtil.log("ReadingDuration", "data : " + ((ControlKey)control).getKey());
        }
    }

}
