/*
 * Holds a layer's position (x, y) and size (w, h) as plain public ints.
 */
package com.lorvotor.doll.data;

/**
 * 图层在脸图(600x600)中的位置和大小
 */
public class ImageInfo {
    public int x;
    public int y;
    public int w;
    public int h;

    public ImageInfo(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
