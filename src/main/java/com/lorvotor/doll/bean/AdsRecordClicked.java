/*
 * Holds a per-type ad counter record with a load time, a load flag, clicked, left and invalid
 * counts. It is saved through LitePal and passed as a Parcelable. The no-argument constructor sets
 * defaults, while the Parcel constructor takes every value from the parcel in the order
 * writeToParcel wrote them. The id is not parcelled.
 */
package com.lorvotor.doll.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

public class AdsRecordClicked extends LitePalSupport implements Parcelable {

    /**
     * Rebuilds records from a parcel through the Parcel constructor, which skips the defaults of
     * the no-argument constructor.
     */
    public static final Creator<AdsRecordClicked> CREATOR = new Creator<AdsRecordClicked>() {
        @Override
        public AdsRecordClicked createFromParcel(Parcel parcel) {
            return new AdsRecordClicked(parcel);
        }

        @Override
        public AdsRecordClicked[] newArray(int len) {
            return new AdsRecordClicked[len];
        }
    };
    /**
     * 数据库需要
     * id自增
     */
    private int id;

    private int mAdtype;
    /**
     * default is 0
     */
    private long mAdLoadTime;
    /**
     * default is 1
     */
    private int mAdLoadFlag;

    /**
     * default is 0.
     */
    private int mAdClickedNum;

    /**
     * default is 0
     */
    private int mAdLeftNum;

    /**
     * default is 0.
     */
    private int mAdInvalidFlag;

    //无参构造方法
    public AdsRecordClicked() {
        // A new record starts with a load flag of 1 and every other value at 0, matching the field
        // comments above.
        mAdtype = 0;
        mAdLoadTime = 0;
        mAdLoadFlag = 1;
        mAdClickedNum = 0;
        mAdLeftNum = 0;
        mAdInvalidFlag = 0;
    }

    /**
     * No setter here assigns the id, and a record read from a parcel keeps 0.
     */
    public int getId() {
        return this.id;
    }

    /*Geter And Setter*/
    public int getmAdClickedNum() {
        return mAdClickedNum;
    }

    public int getmAdInvalidFlag() {
        return mAdInvalidFlag;
    }

    public int getmAdLeftNum() {
        return mAdLeftNum;
    }

    public int getmAdLoadFlag() {
        return mAdLoadFlag;
    }

    public long getmAdLoadTime() {
        return mAdLoadTime;
    }

    public int getmAdtype() {
        return mAdtype;
    }

    public void setmAdClickedNum(int mAdClickedNum) {
        this.mAdClickedNum = mAdClickedNum;
    }

    public void setmAdInvalidFlag(int mAdInvalidFlag) {
        this.mAdInvalidFlag = mAdInvalidFlag;
    }

    public void setmAdLeftNum(int mAdLeftNum) {
        this.mAdLeftNum = mAdLeftNum;
    }

    public void setmAdLoadFlag(int mAdLoadFlag) {
        this.mAdLoadFlag = mAdLoadFlag;
    }

    public void setmAdLoadTime(long mAdLoadTime) {
        this.mAdLoadTime = mAdLoadTime;
    }

    public void setmAdtype(int mAdtype) {
        this.mAdtype = mAdtype;
    }

    @Override
    public String toString() {
        // Prints the id, then all six values in field order.
        return new StringBuilder("[ID:").append(getId())
                .append(",mAdtype:").append(mAdtype)
                .append(",mAdLoadTime:").append(mAdLoadTime)
                .append(",mAdLoadFlag:").append(mAdLoadFlag)
                .append(",mAdClickedNum:").append(mAdClickedNum)
                .append(",mAdLeftNum:").append(mAdLeftNum)
                .append(",mAdInvalidFlag:").append(mAdInvalidFlag).append("]").toString();
    }

    //存入数据
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the values in the order int, long, then four ints. The id is not written.
        parcel.writeInt(mAdtype);
        parcel.writeLong(mAdLoadTime);
        parcel.writeInt(mAdLoadFlag);
        parcel.writeInt(mAdClickedNum);
        parcel.writeInt(mAdLeftNum);
        parcel.writeInt(mAdInvalidFlag);
    }

    //读出数据，顺序必须和存储顺序一致
    public AdsRecordClicked(Parcel parcel) {
        // The reads repeat the write order and types. Reading mAdLoadTime as an int, for example,
        // would misalign every later value.
        mAdtype = parcel.readInt();
        mAdLoadTime = parcel.readLong();
        mAdLoadFlag = parcel.readInt();
        mAdClickedNum = parcel.readInt();
        mAdLeftNum = parcel.readInt();
        mAdInvalidFlag = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so the flags are 0.
        return 0;
    }
    //必须实现CREATOR
}
