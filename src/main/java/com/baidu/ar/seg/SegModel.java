/*
 * Immutable segmentation mask with its size, orientation code and camera side; the array is kept
 * as given. The tests expect the orientation code to vary with model type, device degree and
 * camera side.
 */
package com.baidu.ar.seg;

/**
 * 分割掩码
 */
public class SegModel {

    private byte[] mResult;

    private int mWidth;

    private int mHeight;

    private int mOrientation;

    private boolean mIsFrontCamera;

    public SegModel(byte[] result, int width, int height, int orientation, boolean isFrontCamera) {
        mResult = result;
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
        mIsFrontCamera = isFrontCamera;
    }

    public byte[] getResult() {
        return mResult;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }
}
