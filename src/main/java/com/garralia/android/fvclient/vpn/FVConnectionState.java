/*
 * Holds a snapshot of the VPN client's state, failure details and traffic counters, and turns it
 * into text for the interface. FVService.getConnectionState fills the public fields. toString
 * joins the state label with a failure suffix that uses a localized message for recognized auth
 * failures and otherwise the raw failure type and message. The object crosses process boundaries
 * as a Parcel, so the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.garralia.android.fvclient.vpn;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.android.aijiasuclient.R;

import java.util.Locale;

import app.util.CommonUtils;
import app.util.StringUtils;

public class FVConnectionState implements Parcelable {

    public int mImplType = 0; // FVClient.Instance().implType
    public int mState = 0;  // FVClient.Instance().getState
    public String mFailureType = ""; // FVClient.Instance().getFailureType
    public String mFailureMessage = ""; // FVClient.Instance().getFailureMessage
    public long mNetRxBytes = 0;    // FVClient.Instance().getNetRxBytes
    public long mNetTxBytes = 0;    // FVClient.Instance().getNetTxBytes
    public boolean mUsingCustomDnsServers = false;  // FVClient.Instance().usingCustomDnsServers;
    public boolean mUsingNetworkLock = false;   // FVClient.Instance().networkLock

    public FVConnectionState() { /* used by FVService.getConnectionState() */ }

    /**
     * Returns an empty string when no failure type is set. The checks run in order, so a
     * free-trial auth limit wins over the message substring checks. Example: type "auth.limit"
     * with message "Free trial ended" gives the free-trial text in parentheses. Type "net.error"
     * with message "reset" matches nothing and gives "(net.error reset)".
     */
    public String getMessageString(Context ctx) {
        if (StringUtils.isNotEmpty(mFailureType)) {
            String localizedMessage = null;
            if (isAuthLimitFreeTrial()) {
                localizedMessage = ctx.getString(R.string.state_auth_limit_test_user);
            } else if (isAuthKyc()) {
                localizedMessage = ctx.getString(R.string.state_auth_kyc);
            } else if (StringUtils.contains(mFailureMessage, "another connection")) {
                localizedMessage = ctx.getString(R.string.state_auth_limit_another_connection);
            } else if (StringUtils.contains(mFailureMessage, "disconnected manually")) {
                localizedMessage = ctx.getString(R.string.state_auth_limit_disconnected_manually);
            }

            if (StringUtils.isNotEmpty(localizedMessage)) {
                return "(" + localizedMessage + ")";
            } else {
                return "(" + mFailureType + " " + mFailureMessage + ")";
            }
        }
        return "";
    }

    /**
     * State 0 shows the idle label, split by whether a failure was recorded. State 200 counts as
     * connected, and any other value, such as 100, counts as connecting.
     */
    public String getStateString(Context ctx) {
        switch (mState) {
            case 0:
                if (StringUtils.isEmpty(mFailureType)) {
                    return ctx.getString(R.string.state_tap_to_connect);
                } else {
                    return ctx.getString(R.string.state_disconnected);
                }
            case 200:
                return ctx.getString(R.string.state_connected);
            default:
                return ctx.getString(R.string.state_connecting);
        }
    }

    public String toString(Context ctx) {
        return getStateString(ctx) + getMessageString(ctx);
    }

    /**
     * The message is lowercased with the root locale, so the match does not depend on the device
     * language. A null message counts as empty.
     */
    public boolean isAuthLimitFreeTrial() {
        if (StringUtils.isNotEmpty(mFailureType) && mFailureType.startsWith("auth.limit")) {
            String s = mFailureMessage == null ? "" : mFailureMessage.toLowerCase(Locale.ROOT);
            return s.contains("free") || s.contains("test");
        }
        return false;
    }

    public boolean isAuthKyc() {
        return StringUtils.isNotEmpty(mFailureType) && mFailureType.startsWith("auth.kyc");
    }

    /**
     * Example: received 10000 and sent 2000 gives true, because either counter at or below 3072 is
     * enough.
     */
    public boolean isNetworkTimeout() {
        if (StringUtils.isNotEmpty(mFailureType) && (mFailureType.startsWith("timeout") || mFailureType.startsWith("net"))) {
            return mNetRxBytes <= 3072 || mNetTxBytes <= 3072;
        }
        return false;
    }

    public String getFriendlyNetRxBytesUnit() {
        return CommonUtils.formatBytes(mNetRxBytes);
    }

    public String getFriendlyNetTxBytesUnit() {
        return CommonUtils.formatBytes(mNetTxBytes);
    }

    /** Parcelable implements */

    public FVConnectionState(Parcel in) {
        // Null strings come back as empty, so startsWith in the checks above needs no null guard.
        mImplType = in.readInt();
        mState = in.readInt();
        mFailureType = in.readString();
        if (mFailureType == null) {
            mFailureType = "";
        }
        mFailureMessage = in.readString();
        if (mFailureMessage == null) {
            mFailureMessage = "";
        }
        mNetRxBytes = in.readLong();
        mNetTxBytes = in.readLong();
        // Booleans travel as one byte, and any nonzero byte reads as true.
        mUsingCustomDnsServers = in.readByte() != 0;
        mUsingNetworkLock = in.readByte() != 0;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mImplType);
        dest.writeInt(mState);
        dest.writeString(mFailureType);
        dest.writeString(mFailureMessage);
        dest.writeLong(mNetRxBytes);
        dest.writeLong(mNetTxBytes);
        dest.writeByte((byte) (mUsingCustomDnsServers ? 1 : 0));
        dest.writeByte((byte) (mUsingNetworkLock ? 1 : 0));
    }

    public static final Parcelable.Creator<FVConnectionState> CREATOR = new Parcelable.Creator<FVConnectionState>() {
        @Override
        public FVConnectionState createFromParcel(Parcel in) {
            return new FVConnectionState(in);
        }

        @Override
        public FVConnectionState[] newArray(int size) {
            return new FVConnectionState[size];
        }
    };
}
