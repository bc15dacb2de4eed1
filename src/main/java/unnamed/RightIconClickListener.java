package unnamed;

import com.garralia.android.fvclient.view.DrawableEditText;
import com.garralia.android.fvclient.view.SpinnerEditText;

/**
 * The end icon of an account field. Kind 13 (the sign-in account, a SpinnerEditText) opens the
 * list of earlier account names; 24 (register) and 25 (reset password) clear the field.
 */
public final class RightIconClickListener implements DrawableEditText.RightIconClickListener {
    public final int kind;

    public RightIconClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onRightIconClick(DrawableEditText view) {
        if (kind == 13) {
            ((SpinnerEditText) view).showList();
        } else {
            view.setText("");
        }
    }
}
