package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.garralia.android.fvclient.fragment.login.LoginFragment;
import com.garralia.android.fvclient.fragment.login.RegisterFragment;

/**
 * A tap on a row toggles its check box: the agreement box of a LoginFragment (0) or
 * RegisterFragment (1), or, built as (checkBox, 1), the box given.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ClickListener(Object target, int kind) {
        this(kind, target);
    }

    @Override
    public void onClick(View view) {
        CompoundButton checkBox;
        if (target instanceof LoginFragment) {
            checkBox = ((LoginFragment) target).agreeCheckBox;
        } else if (target instanceof RegisterFragment) {
            checkBox = ((RegisterFragment) target).mCheckBoxAgree;
        } else {
            checkBox = (CompoundButton) target;
        }
        checkBox.toggle();
    }
}
