/*
 * Plain mutable holder for one tab, with a getter and setter per field and no logic tying the
 * fields together.
 */
package com.lorvotor.doll.data;

/**
 * 一个标签页(tab): its icon, the list it opens, and what its items allow
 */
public class LayoutNode {
    private String title;
    private String icon;
    private String log;
    private String nextUrl;
    /**
     * This is a boxed Boolean, and so is delete. Both stay null until set, so unboxing them in a
     * condition without a null check throws a NullPointerException.
     */
    private Boolean edit;
    private Boolean delete;
    /**
     * tips and layer are primitive ints, so they read as 0 until set, which cannot be told apart
     * from an explicit 0.
     */
    private int tips;
    private int layer;
    /** the tab's word: its title in the json (title holds its icon key) */
    private String word;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public Boolean getDelete() {
        return delete;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
