/*
 * Holds a 3x3 float matrix in a nine-element row-major array. It supports copying, in-place
 * multiplication and inverting a scale-plus-translate matrix. Values go in through the constructor
 * or setValues, which copy them element by element. Values come out of getValues as a fresh array,
 * so callers cannot change the internal array directly.
 */
package com.ralvoro.stickermaker.util;

public class Matrix3 {
    /**
     * Indices 0-2 are the first row, 3-5 the second and 6-8 the third; a new matrix starts as all
     * zeros.
     */
    private final float[] data = new float[9];

    public Matrix3() {
    }

    public Matrix3(float[] floatArray) {
        this();
        setValues(floatArray);
    }

    public float[] getValues() {
        float[] result = new float[9];
        System.arraycopy(data, 0, result, 0, 9);
        return result;
    }

    /**
     * Copies the first floatArray.length slots, so a shorter array leaves later entries unchanged
     * and one longer than nine throws ArrayIndexOutOfBoundsException.
     */
    public void setValues(float[] floatArray) {

        int length = floatArray.length;

        for (int i = 0; i < length; i++) {
            data[i] = floatArray[i];
        }
    }

    public Matrix3 copy() {
        return new Matrix3(getValues());
    }

    public void multiply(final Matrix3 matrix2) {
        // Both operands are read from copies before any result is written, so multiplying a matrix
        // by itself still uses its original values.
        float[] thisValues = copy().getValues();
        float[] otherValues = matrix2.copy().getValues();
        float m0, m1, m2, m3, m4, m5, m6, m7, m8;

        // Replaces this with this times matrix2 (this on the left): each entry is a row of this
        // dotted with a column of matrix2, e.g. m1 pairs row 0 of this with column 1.
        m0 = thisValues[0] * otherValues[0] + thisValues[1] * otherValues[3] + thisValues[2] * otherValues[6];
        m1 = thisValues[0] * otherValues[1] + thisValues[1] * otherValues[4] + thisValues[2] * otherValues[7];
        m2 = thisValues[0] * otherValues[2] + thisValues[1] * otherValues[5] + thisValues[2] * otherValues[8];

        m3 = thisValues[3] * otherValues[0] + thisValues[4] * otherValues[3] + thisValues[5] * otherValues[6];
        m4 = thisValues[3] * otherValues[1] + thisValues[4] * otherValues[4] + thisValues[5] * otherValues[7];
        m5 = thisValues[3] * otherValues[2] + thisValues[4] * otherValues[5] + thisValues[5] * otherValues[8];

        m6 = thisValues[6] * otherValues[0] + thisValues[7] * otherValues[3] + thisValues[8] * otherValues[6];
        m7 = thisValues[6] * otherValues[1] + thisValues[7] * otherValues[4] + thisValues[8] * otherValues[7];
        m8 = thisValues[6] * otherValues[2] + thisValues[7] * otherValues[5] + thisValues[8] * otherValues[8];

        data[0] = m0;
        data[1] = m1;
        data[2] = m2;
        data[3] = m3;
        data[4] = m4;
        data[5] = m5;
        data[6] = m6;
        data[7] = m7;
        data[8] = m8;

    }

    public Matrix3 inverseMatrix() {        //3*3矩阵的逆矩阵 (scale + translate only)
        float[] valueArray = copy().getValues();

        float x = valueArray[0];
        float x_inv = 1.0f / x;

        float y = valueArray[4];
        float y_inv = 1.0f / y;

        // For [sx 0 tx; 0 sy ty; 0 0 1] the inverse is [1/sx 0 -tx/sx; 0 1/sy -ty/sy; 0 0 1]; e.g.
        // sx=2, tx=10 gives 0.5 and -5, since x'=2x+10 means x=0.5x'-5. Entries 1, 3, 6, 7 and 8
        // of the input are ignored, and a zero scale yields non-finite values.
        valueArray[0] = x_inv;
        valueArray[1] = 0;
        valueArray[2] = -1.0f * (data[2] / x);
        valueArray[3] = 0;
        valueArray[4] = y_inv;
        valueArray[5] = -1.0f * (data[5] / y);
        valueArray[6] = 0;
        valueArray[7] = 0;
        valueArray[8] = 1.0f;

        return new Matrix3(valueArray);
    }

    public void println() {
        System.out.println("data--->" + data[0] + "  " + data[1] + "  " + data[2]);
        System.out.println("              " + data[3] + "  " + data[4] + "  " + data[5]);
        System.out.println("              " + data[6] + "  " + data[7] + "  " + data[8]);
    }

}
