/*
 * Holds one ad's record of type, load, show, click and close times, click count and text fields.
 * It can be saved through LitePal, which it extends, and passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the twelve values in the same
 * order. The id is not part of the parcel, so a record rebuilt from one has id 0.
 */
package com.lorvotor.doll.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * 广告数据类
 */
public class AdsDataSupport extends LitePalSupport implements Parcelable {
    /**
     * Android uses this to rebuild records from a parcel one at a time, and to size arrays for
     * parcelled lists.
     */
    public static final Creator<AdsDataSupport> CREATOR = new Creator<AdsDataSupport>() {
        @Override
        public AdsDataSupport createFromParcel(Parcel parcel) {
            return new AdsDataSupport(parcel);
        }

        @Override
        public AdsDataSupport[] newArray(int len) {
            return new AdsDataSupport[len];
        }
    };
    /**
     * 数据库需要
     * id自增
     */
    private int id;
    private int mAdtype;
    private long mAdLoadTime;
    private int mAdLoadFlag;
    private long mAdShowTime;
    private long mAdClickedTime;
    private long mAdCloseTime;
    private long mAdFirstClickedTime;
    private int mAdClickedNum;
    private String mAdClickedIntervalStr;
    private int mAdInvalidFlag;
    private String mAdActNameStr;
    private String mAdOPNamelStr;

//无参构造方法

    public AdsDataSupport() {

    }

    /**
     * No setter here assigns the id, and the Parcel constructor never reads one, so it stays 0 on
     * any record that was not loaded with an id.
     */
    public int getId() {
        return this.id;
    }

    /*Geter And Setter*/

    public String getmAdActNameStr() {
        return mAdActNameStr;
    }

    public String getmAdClickedIntervalStr() {
        return mAdClickedIntervalStr;
    }

    public int getmAdClickedNum() {
        return mAdClickedNum;
    }

    public long getmAdClickedTime() {
        return mAdClickedTime;
    }

    public long getmAdCloseTime() {
        return mAdCloseTime;
    }

    public long getmAdFirstClickedTime() {
        return mAdFirstClickedTime;
    }

    public int getmAdInvalidFlag() {
        return mAdInvalidFlag;
    }

    public int getmAdLoadFlag() {
        return mAdLoadFlag;
    }

    public long getmAdLoadTime() {
        return mAdLoadTime;
    }

    public String getmAdOPNamelStr() {
        return mAdOPNamelStr;
    }

    public long getmAdShowTime() {
        return mAdShowTime;
    }

    public int getmAdtype() {
        return mAdtype;
    }

    public void setmAdActNameStr(String mAdActNameStr) {
        this.mAdActNameStr = mAdActNameStr;
    }

    public void setmAdClickedIntervalStr(String mAdClickedIntervalStr) {
        this.mAdClickedIntervalStr = mAdClickedIntervalStr;
    }

    public void setmAdClickedNum(int mAdClickedNum) {
        this.mAdClickedNum = mAdClickedNum;
    }

    public void setmAdClickedTime(long mAdClickedTime) {
        this.mAdClickedTime = mAdClickedTime;
    }

    public void setmAdCloseTime(long mAdCloseTime) {
        this.mAdCloseTime = mAdCloseTime;
    }

    public void setmAdFirstClickedTime(long mAdFirstClickedTime) {
        this.mAdFirstClickedTime = mAdFirstClickedTime;
    }

    public void setmAdInvalidFlag(int mAdInvalidFlag) {
        this.mAdInvalidFlag = mAdInvalidFlag;
    }

    public void setmAdLoadFlag(int mAdLoadFlag) {
        this.mAdLoadFlag = mAdLoadFlag;
    }

    public void setmAdLoadTime(long mAdLoadTime) {
        this.mAdLoadTime = mAdLoadTime;
    }

    public void setmAdOPNamelStr(String mAdOPNamelStr) {
        this.mAdOPNamelStr = mAdOPNamelStr;
    }

    public void setmAdShowTime(long mAdShowTime) {
        this.mAdShowTime = mAdShowTime;
    }

    public void setmAdtype(int mAdtype) {
        this.mAdtype = mAdtype;
    }

    @Override
    public String toString() {
        // Builds a one-line dump that starts with the id and lists every field. Null string fields
        // print as "null".
        return new StringBuilder("[ID:").append(getId())
                .append("[mAdtype:").append(mAdtype)
                .append(",mAdLoadTime:").append(mAdLoadTime)
                .append(",mAdLoadFlag:").append(mAdLoadFlag)
                .append(",mAdShowTime:").append(mAdShowTime)
                .append(",mAdClickedTime:").append(mAdClickedTime)
                .append(", mAdCloseTime:").append(mAdCloseTime)
                .append(", mAdFirstClickedTime:").append(mAdFirstClickedTime)
                .append(", mAdClickedNum:").append(mAdClickedNum)
                .append(", mAdClickedIntervalStr:").append(mAdClickedIntervalStr)
                .append(", mAdInvalidFlag:").append(mAdInvalidFlag)
                .append(", mAdActNameStr:").append(mAdActNameStr)
                .append(", mAdOPNamelStr:").append(mAdOPNamelStr).append("]").toString();
    }

    //存入数据
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the values in the order int, long, int, four longs, int, String, int, String,
        // String. The id is left out.
        parcel.writeInt(mAdtype);
        parcel.writeLong(mAdLoadTime);
        parcel.writeInt(mAdLoadFlag);
        parcel.writeLong(mAdShowTime);
        parcel.writeLong(mAdClickedTime);
        parcel.writeLong(mAdCloseTime);
        parcel.writeLong(mAdFirstClickedTime);
        parcel.writeInt(mAdClickedNum);
        // writeString accepts null and readString later returns null, so unset text fields survive
        // the round trip.
        parcel.writeString(mAdClickedIntervalStr);
        parcel.writeInt(mAdInvalidFlag);
        parcel.writeString(mAdActNameStr);
        parcel.writeString(mAdOPNamelStr);

    }

    //读出数据，顺序必须和存储顺序一致
    public AdsDataSupport(Parcel parcel) {
        // Each read must match the write order and type exactly. Swapping two lines in only one
        // method would shift every later field, for example loading a show time into the click
        // time.
        mAdtype = parcel.readInt();
        mAdLoadTime = parcel.readLong();
        mAdLoadFlag = parcel.readInt();
        mAdShowTime = parcel.readLong();
        mAdClickedTime = parcel.readLong();
        mAdCloseTime = parcel.readLong();
        mAdFirstClickedTime = parcel.readLong();
        mAdClickedNum = parcel.readInt();
        // The string reads keep the same positions as their writes, interleaved with the int for
        // mAdInvalidFlag.
        mAdClickedIntervalStr = parcel.readString();
        mAdInvalidFlag = parcel.readInt();
        mAdActNameStr = parcel.readString();
        mAdOPNamelStr = parcel.readString();


    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    //必须实现CREATOR
}
