package com.rt.printerlibrary.bean;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: a point on the label,
 * in dots from its top left corner.
 */
public class Position {
    private int x;
    private int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
