/*
 * Checks whether a URL is cached by asking the BookDao singleton for its record count; any count
 * above zero counts as cached.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;

import com.norrobex.db.BookDao;

public class CacheChecker {
    private static CacheChecker instance;

    private CacheChecker(){}
    public static CacheChecker getInstance(){
        if(instance == null){
            instance = new CacheChecker();
        }
        return instance;
    }

    public boolean isNotCached(Context context, String url) {
        return BookDao.getInstance().findRecord(url) <= 0;
    }
    /**
     * The context and netFirst arguments play no part in the answer.
     */
    public boolean isCached(Context context, String url, boolean netFirst) {
        return BookDao.getInstance().findRecord(url) > 0;
    }
}
