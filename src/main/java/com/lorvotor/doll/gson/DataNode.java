/*
 * Mutable holder for one grid cell: its image strings, its layer (tips), its type, the edit,
 * delete, deleteAdd, lock and isPs flags, its colour data and the nested cells it opens. Each
 * field is set through a plain setter. preUrl and type have setters only, so their values cannot
 * be read back through this class. There is no logic linking one field to another.
 */
package com.lorvotor.doll.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * a cell of a tab's grid: a piece (type 1) or a colour (type 2), with its sub-pieces
 */
public class DataNode {
    private String icon;
    private String log;
    private String nextUrl;
    private String preUrl;
    private int tips;
    /**
     * Per the class comment, 1 marks a piece and 2 a colour; nothing here checks the value.
     */
    private int type;
    private boolean edit;
    private boolean delete;
    private boolean deleteAdd;
    private boolean lock;
    /**
     * isPs is public as well as settable through setPs, so either route changes the same flag.
     */
    public boolean isPs;
    /**
     * colorNode holds one colour, colorNodes several colour lists, and senceNode the scene
     * positions a colour cell recolours. All three stay null until set.
     */
    private List<Integer> colorNode;
    private List<List<Integer>> colorNodes;
    private List<Integer> senceNode;
    /**
     * Typed as ArrayList rather than List, so the setter's caller must pass an ArrayList. The
     * getter returns the stored list itself, so changes made through it change this node.
     */
    private ArrayList<DataNode> dataNode;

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

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean getDeleteAdd() {
        return deleteAdd;
    }

    public void setDeleteAdd(boolean deleteAdd) {
        this.deleteAdd = deleteAdd;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setPs(boolean isPs) {
        this.isPs = isPs;
    }

    public List<Integer> getColorNode() {
        return colorNode;
    }

    public void setColorNode(List<Integer> colorNode) {
        this.colorNode = colorNode;
    }

    public List<List<Integer>> getColorNodes() {
        return colorNodes;
    }

    public void setColorNodes(List<List<Integer>> colorNodes) {
        this.colorNodes = colorNodes;
    }

    public List<Integer> getSenceNode() {
        return senceNode;
    }

    public void setSenceNode(List<Integer> senceNode) {
        this.senceNode = senceNode;
    }

    public ArrayList<DataNode> getDataNode() {
        return dataNode;
    }

    public void setDataNode(ArrayList<DataNode> dataNode) {
        this.dataNode = dataNode;
    }
}
