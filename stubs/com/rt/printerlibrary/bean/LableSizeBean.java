package com.rt.printerlibrary.bean;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: the label's width and
 * height in millimetres.
 */
public class LableSizeBean {
    private int width;
    private int height;

    public LableSizeBean(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
