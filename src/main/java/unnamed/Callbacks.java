package unnamed;

import com.garralia.android.fvclient.view.SpinnerEditText;

import java.util.List;

import app.config.AppConfig;

/**
 * Kind 7: an account name deleted from the sign-in drop-down leaves the history list, and the
 * list is saved as HistoryAccountList.
 */
public final class Callbacks implements SpinnerEditText.OnItemDeletedListener {
    public final int kind;
    public final List list;

    public Callbacks(int kind, List list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public void onItemDeleted(String item) {
        list.remove(item);
        AppConfig.saveHistoryAccounts(list);
    }
}
