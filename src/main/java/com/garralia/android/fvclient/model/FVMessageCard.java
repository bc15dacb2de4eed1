/*
 * Holds one notification message with its title, content, image, creation time and read flag,
 * which can be sorted and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, because the Parcel stores no field names.
 */
package com.garralia.android.fvclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class FVMessageCard implements Comparable<FVMessageCard>, Parcelable {
    // 消息属性
    public int mId;
    public String mNotificationTitle;
    // 显示内容信息
    public String mNotificationContent;

    public String mNotificationImage;

    public Long mCreateTimestamp;

    public boolean mHaveRead;

    public FVMessageCard() {
    }

    @Override
    public String toString() {
        return "FVMessageCard{" +
                "mId=" + mId +
                ", mNotificationTitle='" + mNotificationTitle + '\'' +
                ", mNotificationContent='" + mNotificationContent + '\'' +
                ", mNotificationImage='" + mNotificationImage + '\'' +
                ", mCreateTimestamp='" + mCreateTimestamp + '\'' +
                '}';
    }

    @Override
    public int compareTo(@NonNull FVMessageCard o) {
        // 按时间先后排列, 时间相同按id倒序排列
        int delta = Long.compare(mCreateTimestamp, o.mCreateTimestamp);
        // A nonzero time difference alone decides the order. For example, 1000 against 2000 gives
        // a negative result, so the earlier card comes first.
        if (delta != 0) {
            return delta;
        }

        // For equal timestamps, when this card has id 3 and the other has id 5, the result is 5 -
        // 3 = 2, so the card with the higher id sorts first.
        return o.mId - mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them back: an int, three
        // strings, a long, and the read flag as one byte.
        dest.writeInt(this.mId);
        dest.writeString(this.mNotificationTitle);
        dest.writeString(this.mNotificationContent);
        dest.writeString(this.mNotificationImage);
        dest.writeLong(this.mCreateTimestamp);
        // The boolean is stored as byte 1 or 0, and on reading any nonzero byte becomes true.
        dest.writeByte(this.mHaveRead ? (byte) 1 : (byte) 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild cards from a Parcel; it hands each
     * Parcel to the Parcel constructor.
     */
    public static final Creator<FVMessageCard> CREATOR = new Creator<FVMessageCard>() {
        @Override
        public FVMessageCard createFromParcel(Parcel source) {
            return new FVMessageCard(source);
        }

        @Override
        public FVMessageCard[] newArray(int size) {
            return new FVMessageCard[size];
        }
    };

    public FVMessageCard(Parcel source) {
        mId = source.readInt();
        mNotificationTitle = source.readString();
        mNotificationContent = source.readString();
        mNotificationImage = source.readString();
        mCreateTimestamp = source.readLong();
        mHaveRead = source.readByte() != 0;
    }
}
