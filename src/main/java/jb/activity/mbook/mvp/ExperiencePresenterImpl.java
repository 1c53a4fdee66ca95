/*
 * Drives the reading-experience screen. requestExperience sends a cached JSON protocol request
 * with this presenter as listener. onResponse parses the returned key into ReadStatistics, shows
 * the statistics, and passes their update time to loadRemainingTime. loadRemainingTime builds a
 * localized duration text on the subscribing thread and delivers it to the view on the main
 * thread. The constructor subscribes to UserInfoManager so user changes reach the view, and
 * onDetach must be called to unsubscribe. isSameContent compares a stored file's bytes with given
 * data and backs the isContentDifferent callback.
 */
package jb.activity.mbook.mvp;

import android.os.Environment;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.ResponseListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.util2.DataWriter;
import com.norrobex.util2.InputUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;

import org.json.JSONException;

public class ExperiencePresenterImpl extends BasePresenter<ExperienceContract.ExperienceContractView>
        implements RequestCallback, ResponseListener, ExperienceContract.ExperienceContractPresenter {


    /**
     * Registers with the user-info manager singleton; this pairs with the removal in onDetach,
     * without which this presenter stays registered.
     */
    public ExperiencePresenterImpl(ExperienceContract.ExperienceContractView view) {
        super(view);
        UserInfoManager.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UserInfoManager.getInstance().removeListener(this);
    }

    @Override
    public void onUserInfoChanged(Object userInfo) {
        // Ignores null and any object that is not a UserInfo, so only typed updates reach the
        // view.
        if(userInfo == null) return;
        if(!(userInfo instanceof UserInfo)) return;
        getView().showUserInfo((UserInfo)userInfo);
    }

    @Override
    public void onNetworkFail(ProtocolRequest request) {

    }

    @Override
    public void onFinish(ProtocolRequest request) {

    }

    @Override
    public void onError(ProtocolRequest request) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * Parses endTime as yyyyMMddHHmmss. When it lies before now, it emits
     * readexperienceactivity_1, the non-zero day, hour and minute parts, and
     * readexperienceactivity_5; an end time at or after now yields readexperienceactivity_6. Only
     * the view update is moved to the main thread.
     */
    public void loadRemainingTime(final String endTime){
         Observable.create(new ObservableOnSubscribe<String>() {
             @Override
             public void subscribe(ObservableEmitter<String> e) throws Exception {
                 // Stays null when endTime is empty or not all digits. RxJava 2 rejects a null
                 // onNext as an error, so that case reaches the error consumer, which shows null.
                 String time = null;
                 if (!TextUtils.isEmpty(endTime) && isDigits(endTime)) {
                     SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                     String nowDate = InputUtil.formatNow("yyyyMMddHHmmss");
                     // Both strings go through the same formatter, so a malformed value throws
                     // ParseException and ends in the error consumer.
                     Date d1 = df.parse(endTime);
                     Date d2 = df.parse(nowDate);



                     if (d1.before(d2)) {

                         // Splits the difference into whole days, leftover hours and leftover
                         // minutes, dropping seconds. For example, a diff of 90,061,000 ms gives
                         // days 1, hours 25 - 24 = 1 and minutes 1501 - 1440 - 60 = 1.
                         long diff = d2.getTime() - d1.getTime();
                         int days = (int) (diff / (1000 * 60 * 60 * 24));
                         int hours = (int) (diff / (1000 * 60 * 60) - days * 24);
                         int minutes = (int) (diff / (1000 * 60) - days * 24 * 60 - hours * 60);

                         // Zero parts become empty strings, so a difference under one minute
                         // yields only the prefix and suffix texts.
                         String day = days > 0 ? days+ NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_2): "";
                         String hour = hours > 0 ? hours+NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_3): "";
                         String minute = minutes > 0 ? minutes+NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_4): "";


                         time = NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_1)+
                                 day+hour+minute+NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_5);

                     } else {
                         time = NorroBexApplicationLike.getAppContext().getString(R.string.readexperienceactivity_6);
                     }
                 }
                 e.onNext(time);
                 e.onComplete();
             }
         }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
             @Override
             public void accept(String time) throws Exception {
                 getView().showRemainingTime(time);
             }
         }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                 // Parse failures and the null-time case both end here, so the view must accept
                 // null.
                 getView().showRemainingTime(null);

             }
         });
    }

    @Override
    public void requestExperience() {
        // Sends request 4557 with JSON parsing and caching on. Because this presenter is the
        // listener, results arrive in the ResponseListener callbacks of this class.
        ProtocolRequest req = new ProtocolRequest(4557);
        req.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        req.setListener(this);
        req.setCacheEnabled(true);
        req.send();
    }


    /**
     * Returns true for a non-null, non-empty string whose trimmed form is only digits. Because
     * [0-9]* also matches an empty string, whitespace-only input passes here and later fails to
     * parse.
     */
    private boolean isDigits(String src) {

        if (null != src && !("".equals(src))) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(src.trim());
            return matcher.matches();
        }
        return false;
    }


    @Override
    public boolean isContentDifferent(String path, String fileName, byte[] data) {
        return !isSameContent(path, fileName, data);
    }

    // the bytes of the file and the data are compared
    protected boolean isSameContent(String path, String fileName, byte[] data) {
        // Starts false, so every early return and every caught I/O error means not the same.
        boolean result = false;
        try {
            String storageState = Environment.getExternalStorageState();
            if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
                return result;
            }
            File pathFile = new File(path);
            // The file path is path plus fileName joined by plain concatenation, so path must
            // already end with a separator.
            File file = new File(path + fileName);
            if (!pathFile.exists() || !file.exists()) {
                return result;
            } else if (data == null) {
                return result;
            } else if (data.length == 0) {
                return result;
            } else {
                byte[] srcData = null;
                FileInputStream fis = new FileInputStream(file);
                DataInputStream dis = new DataInputStream(fis);
                DataWriter dos = new DataWriter();
                int input;
                // Copies the file one byte at a time into a DataWriter to collect its full
                // contents.
                while ((input = dis.read()) != -1) {
                    dos.writeByte(input);
                }
                srcData = dos.toByteArray();
                dos.close();
                dis.close();
                byte[] dstData = null;
                // The given data goes through the same stream-to-writer copy. Arrays.equals then
                // requires equal length and equal bytes.
                DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(data));
                DataWriter dos2 = new DataWriter();
                int input2;
                while ((input2 = dis2.read()) != -1) {
                    dos2.writeByte(input2);
                }
                dstData = dos2.toByteArray();
                dos2.close();
                dis2.close();
                if (srcData != null && dstData != null && Arrays.equals(srcData, dstData)) {
                    result = true;
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResponse(ProtocolRequest request, boolean success, Control control) {
        String result;
        try {
            // Expects a ControlKey whose key holds the JSON text; an empty key leaves the view
            // untouched.
            result = ((ControlKey)control).getKey();

            if(!TextUtils.isEmpty(result)){
                ReadStatistics readStatistics = new ReadStatistics(result.getBytes());
                // The update time drives the remaining-time text, which arrives asynchronously
                // through the main thread, separate from showResult.
                loadRemainingTime(readStatistics.getUpdateTime());
                getView().showResult(readStatistics);
            }


        } catch (JSONException e) {
            // A JSONException goes to the empty onError and a stack trace, so the view receives
            // nothing for this response.
            onError(request);
            e.printStackTrace();
        }
    }
}
