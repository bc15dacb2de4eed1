package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garralia.android.fvclient.view.ErrorEditText;

import java.util.regex.Pattern;

/**
 * Checks a DNS server field as it is typed: an empty field or an IPv4 address is fine, anything
 * else shows the field's error label.
 */
public final class DnsTextWatcher implements TextWatcher {
    public static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public final ErrorEditText input;
    public final TextView errorLabel;

    public DnsTextWatcher(ErrorEditText input, TextView errorLabel) {
        this.input = input;
        this.errorLabel = errorLabel;
    }

    public static boolean isValid(String dns) {
        return dns.isEmpty() || IPV4.matcher(dns).matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean valid = isValid(s.toString().trim());
        input.setErrorMode(!valid);
        errorLabel.setVisibility(valid ? View.GONE : View.VISIBLE);
    }
}
