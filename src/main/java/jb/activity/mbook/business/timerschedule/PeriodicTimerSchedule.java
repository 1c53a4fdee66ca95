/*
 * Runs one repeating TimerTask on a java.util.Timer so that a screen can suspend and resume it
 * along with its own lifecycle. start asks createTask for a task, which it builds only when
 * taskType is 1, and schedules it with the period as both first delay and interval. pause writes
 * the pause moment and the gap since the previous pause to local storage, then cancels and drops
 * the task so the next start builds a fresh one. stop cancels the task and the timer; start builds
 * a new Timer if stop has run.
 */
package jb.activity.mbook.business.timerschedule;

import android.content.Context;

import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util2.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.utils.AppUtils;

/**
 * 具体任务的定时调度器
 */
public class PeriodicTimerSchedule implements ReadingDurationTask.TaskListener {

    // 任务
    private TimerTask task = null;
    
    // 任务调度
    private Timer timer = null;

    // 调度器是否在执行
    private boolean running = false;
    
    // 基础时间
    private long baseTime = 0l;

    // 间隔时间
    private long period = 0l;

    // 调度类型
    private int taskType = 0;
    
    // 上一次暂停时间
    private long lastPauseTime = 0l;
    
    /**
     * Moment of the latest pause in epoch milliseconds, also saved through AppUtils.savePauseTime.
     */
    private long pauseTime = 0l;
    
    /**
     * Milliseconds between the latest pause and the one before it, or 0 on the first pause.
     */
    private long durationTime = 0l;
    
    private Context context;

    
    /**
     * @param taskType 任务类型
     * @param periodMillis 单次任务执行间隔
     */
    public PeriodicTimerSchedule(Context context,int taskType,long periodMillis){
        this.taskType = taskType;
        this.period = periodMillis;
        // A Timer that has been cancelled cannot schedule again, so stop nulls it and start
        // rebuilds it.
        this.timer = new Timer();
        this.context = context;
    }
    
    public void start(){
        LogUtil.log("PeriodicTimerSchedule", "task 启动");
        if (this.timer == null){
            this.timer = new Timer();
        } else {
            // purge removes tasks cancelled by an earlier pause from the timer's queue before a
            // new one is added.
            this.timer.purge();
        }

        // With a period of zero or less nothing is scheduled and running stays false, which also
        // keeps Timer.schedule from rejecting a non-positive period.
        if (this.period > 0l) {
            createTask();
            // start expects task to be null, as after construction, pause or stop, so that
            // createTask builds a new instance; a cancelled TimerTask cannot be scheduled again.
            this.timer.schedule(this.task, this.period, this.period);
            this.running = true;
        }
    }
    
    /**
     * 调度器的暂停方法
     */
    public void pause(){
        if (task != null) {
            running = false;
            LogUtil.log("PeriodicTimerSchedule", "task 暂停");
            
            pauseTime = System.currentTimeMillis();
            
            // Example: a first pause at 10000 leaves durationTime 0 and lastPauseTime 10000; a
            // second pause at 70000 gives durationTime 60000.
            if (lastPauseTime > 0) {
                durationTime = pauseTime - lastPauseTime;
            } else {
                lastPauseTime = pauseTime;
                durationTime = 0;
            }
            
            LogUtil.log("PeriodicTimerSchedule","task 暂停 ==> currTime : " + pauseTime + " lastTime : " 
                + lastPauseTime + " - durationTime : " + durationTime +"秒");
            lastPauseTime = pauseTime;
            
            AppUtils.savePauseTime(context,pauseTime);
            AppUtils.saveDurationTime(context,durationTime);
            // For a ReadingDurationTask, cancel also adds the session's whole minutes to its total
            // and saves its state.
            task.cancel();
            task = null;
            this.timer.purge();
        }
    }
    
    /**
     * 立即停止调度执行
     */
    public void stop() {
        // running is cleared even when there is no task or timer to cancel.
        this.running = false;
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * 创建任务
     */
    private void createTask() {
        // taskType 1 is the only value that produces a task; for any other value task stays null.
        if (taskType == 1) {
            if (task == null) {
                if(baseTime < 0l){
                    baseTime = BookReadActivity.readStartTime;
                }
                // The task reads its saved state in its constructor and starts its session clock
                // at this moment.
                task = new ReadingDurationTask(context);
                ((ReadingDurationTask) task).setScheduler(this);
            }
        }
    }
}
