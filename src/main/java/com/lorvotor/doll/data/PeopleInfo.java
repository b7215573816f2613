/*
 * A serializable record of one layer on the face: the scene slot and tab it came from, its image
 * file, its colours and its drag offset. The public fields and the accessors reach the same state.
 * clone gives a copy whose colour and scene lists are separate, so editing the copy's lists leaves
 * the original untouched.
 */
package com.lorvotor.doll.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 脸上的一个图层: stored in lists by PropertiesConfig
 */
public class PeopleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int sencePos;
    public List<Integer> colorFrom;
    public List<Integer> colorTo;
    public List<List<Integer>> colorTos;
    public String colorFile;
    public List<Integer> sences;
    public int tabPos;
    public String Filename;
    public float movedX;
    public float movedY;

    /**
     * Only sencePos, colorFrom, tabPos and the file are set here. colorTo, colorTos, colorFile,
     * sences and the offsets keep their defaults of null or 0. The colorFrom list is stored as
     * passed, not copied.
     */
    public PeopleInfo(int sencePos, List<Integer> colorFrom, int tabPos, String file) {
        this.sencePos = sencePos;
        this.colorFrom = colorFrom;
        this.tabPos = tabPos;
        this.Filename = file;
    }

    public int getSencePos() {
        return sencePos;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

    public void setColorFrom(List<Integer> colorFrom) {
        this.colorFrom = colorFrom;
    }

    public List<Integer> getColorTo() {
        return colorTo;
    }

    public void setColorTo(List<Integer> colorTo) {
        this.colorTo = colorTo;
    }

    public List<List<Integer>> getColorTos() {
        return colorTos;
    }

    public void setColorTos(List<List<Integer>> colorTos) {
        this.colorTos = colorTos;
    }

    public void setSences(List<Integer> sences) {
        this.sences = sences;
    }

    @Override
    public PeopleInfo clone() {
        // Each Integer list is copied into a new ArrayList, and colorTos is copied list by list,
        // so the copy shares no list with the original. Null lists stay null. The Integer elements
        // themselves are shared, and since Integers cannot change, that is enough.
        PeopleInfo vCopy = new PeopleInfo(sencePos, copy(colorFrom), tabPos, Filename);
        vCopy.colorTo = copy(colorTo);
        if (colorTos != null) {
            vCopy.colorTos = new ArrayList<>();
            for (List<Integer> vList : colorTos) {
                vCopy.colorTos.add(copy(vList));
            }
        }
        vCopy.colorFile = colorFile;
        vCopy.sences = copy(sences);
        vCopy.movedX = movedX;
        vCopy.movedY = movedY;
        return vCopy;
    }

    private static List<Integer> copy(List<Integer> list) {
        return list == null ? null : new ArrayList<>(list);
    }
}
