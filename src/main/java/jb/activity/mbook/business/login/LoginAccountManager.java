package jb.activity.mbook.business.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrobex.protocol.control.dataControl.DCAccountList;
import com.norrobex.protocol.data.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts used on this device (funid 4477) as a single-choice list: a tap checks one, and
 * getSelectedAccount() gives it.
 */
public class LoginAccountManager extends ListView {
    private final List<LoginInfo> accounts = new ArrayList<LoginInfo>();

    public LoginAccountManager(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public LoginAccountManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    /** Shows the accounts: the nickname, else the phone, else the number of each. */
    public void setAccountList(DCAccountList list) {
        accounts.clear();
        if (list != null && list.getAccounts() != null) {
            accounts.addAll(list.getAccounts());
        }
        List<String> names = new ArrayList<String>();
        for (LoginInfo info : accounts) {
            String name = info.getNickname();
            if (name == null || name.length() == 0) {
                name = info.getMobile();
            }
            if (name == null || name.length() == 0) {
                name = info.getGgNum();
            }
            names.add(name);
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        clearChoices();
    }

    /** The account the user picked, or null. */
    public LoginInfo getSelectedAccount() {
        int position = getCheckedItemPosition();
        return position >= 0 && position < accounts.size() ? accounts.get(position) : null;
    }
}
