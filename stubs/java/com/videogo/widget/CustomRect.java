// Stand-in for the Ezviz Open SDK's CustomRect: a rectangle in view pixels for digital zoom.
package com.videogo.widget;

public class CustomRect {
    int left, top, right, bottom;

    public void setValue(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
