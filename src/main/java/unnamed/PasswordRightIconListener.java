package unnamed;

import android.text.InputType;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.view.DrawableEditText;

/**
 * The eye icon of a password field (6 sign in, 10 register, 11 reset password): switches between
 * hidden and shown text, keeps the cursor at the end and swaps the icon.
 */
public final class PasswordRightIconListener implements DrawableEditText.RightIconClickListener {
    public final int kind;
    public final Object owner;

    public PasswordRightIconListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onRightIconClick(DrawableEditText view) {
        boolean hidden = (view.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        view.setInputType(InputType.TYPE_CLASS_TEXT | (hidden
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        view.setRightIcon(view.getContext().getDrawable(hidden ? R.drawable.ic_password_visible : R.drawable.ic_password_hidden));
        view.setSelection(view.getText() == null ? 0 : view.getText().length());
    }
}
