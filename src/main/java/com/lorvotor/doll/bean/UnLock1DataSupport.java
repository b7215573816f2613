package com.lorvotor.doll.bean;

import org.litepal.crud.DataSupport;

/**
 * 已解锁的图片 (MengActivity1): the piece's log path and when it was unlocked
 */
public class UnLock1DataSupport extends DataSupport {
    private String name;
    /**
     * LitePal saves this with the row; the class offers no getter for it.
     */
    private long unLockTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnLockTime(long unLockTime) {
        this.unLockTime = unLockTime;
    }
}
