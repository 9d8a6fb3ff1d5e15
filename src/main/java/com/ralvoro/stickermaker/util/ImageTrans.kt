/*
 * Finds the bounding box of a bitmap's non-background pixels and returns that crop. Rows are
 * scanned first from the top and bottom, then columns only within the kept rows, each read into a
 * buffer and compared with an array filled with the background color.
 */
package com.ralvoro.stickermaker.util

import android.graphics.Bitmap
import java.util.Arrays

class ImageTrans {
    companion object {
        // Crops away the outer rows and columns that consist entirely of the given color
        fun trim(source: Bitmap, color: Int = 0): Bitmap {
            var source = source
            var top = 0
            var bottom = source.height
            var left = 0
            var right = source.width

            // Pixels must equal the packed ARGB int exactly, so colors that are close but not
            // equal count as content.
            val imagePixels = IntArray(source.width)
            val trimPixels = IntArray(source.width)
            var index = 0 // for "while" loops
            for (i in trimPixels.indices) {
                trimPixels[i] = color // switch to whatever  channel you're testing
            }

            // If no row differs, top stays 0 and bottom later stays at height, so a single-colored
            // image keeps its full size.
            while (index < bottom) {
                source.getPixels(imagePixels, 0, source.width, 0, index, source.width, 1)
                if (!Arrays.equals(trimPixels, imagePixels)) {
                    top = index
                    break
                }
                index++
            }

            // The scan stops at top, so bottom never moves above the first content row.
            index = bottom - 1
            if (index >= top) {
                while (true) {
                    source.getPixels(imagePixels, 0, source.width, 0, index, source.width, 1)
                    if (!Arrays.equals(trimPixels, imagePixels)) {
                        bottom = index + 1
                        break
                    }
                    if (index == top) {
                        break
                    }
                    index--
                }
            }

            // Columns span only rows top until bottom: content in rows 3 to 6 of a 10-row image
            // gives top 3, bottom 7, length 4.
            val imagePixels2 = IntArray(bottom - top)
            val trimPixels2 = IntArray(bottom - top)
            for (i in trimPixels2.indices) {
                trimPixels2[i] = color
            }

            index = 0
            while (index < right) {
                // Stride 1 with width 1 packs the column's pixels consecutively into the buffer.
                source.getPixels(imagePixels2, 0, 1, index, top, 1, bottom - top)
                if (!Arrays.equals(trimPixels2, imagePixels2)) {
                    left = index
                    break
                }
                index++
            }

            index = right - 1
            if (index >= left) {
                while (true) {
                    source.getPixels(imagePixels2, 0, 1, index, top, 1, bottom - top)
                    if (!Arrays.equals(trimPixels2, imagePixels2)) {
                        right = index + 1
                        break
                    }
                    if (index == left) {
                        break
                    }
                    index--
                }
            }

            // If cropping throws, the message is printed and the uncropped source is returned.
            try {
                source = Bitmap.createBitmap(source, left, top, right - left, bottom - top)
            } catch (e: Exception) {
                println("bitmap  exception occur....." + e.message)
            }

            return source
        }
    }
}
