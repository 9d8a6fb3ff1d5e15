/*
 * Float coordinate with offset fields; toString prints only x and y.
 */
package com.ralvoro.stickermaker.ui.image.edit;

class Point {
    float x, y;

    public float dx;
    public float dy;

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
