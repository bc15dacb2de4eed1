/*
 * Describes a server category with its code, name, order, level, size, server ids and child
 * categories. It is Serializable and sorts by mOrder, with mCode breaking ties.
 */
package com.garralia.android.fvclient.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class FVModelCategory implements Comparable<FVModelCategory>, Serializable {
    /**
     * Code and name start as empty strings, so a freshly built instance can be compared and
     * printed without a null code.
     */
    public String mCode = "";
    public String mName = "";
    public int mOrder;
    public int mLevel;
    public long mSize;
    public List<String> mServerIds;
    public List<FVModelCategory> mChildCategories;

    public FVModelCategory() {
    }

    @Override
    public String toString() {
        return "FVModelCategory{" +
                "mCode='" + mCode + '\'' +
                ", mName='" + mName + '\'' +
                ", mOrder='" + mOrder + '\'' +
                ", mLevel='" + mLevel + '\'' +
                ", mSize='" + mSize + '\'' +
                '}';
    }

    @Override
    public int compareTo(FVModelCategory o) {
        int delta = mOrder - o.mOrder;
        if (delta == 0) {
            // Equal order falls back to string order of the codes; for example, with order 2 on
            // both, code "a" sorts before "b".
            delta = mCode.compareTo(o.mCode);
        }
        return delta;
    }
}
