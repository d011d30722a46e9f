package com.baidu.ar.arplay.core.pixel;

import java.nio.ByteBuffer;

/**
 * Stand-in for the rendering engine's camera frame: plain data that the caller builds, in the
 * format and size of the detector's PixelReadParams.
 */
public class FramePixels {

    private ByteBuffer mPixels;

    private int mWidth;

    private int mHeight;

    private long mTimestamp;

    private boolean mIsFrontCamera;

    private Orientation mOrientation;

    private SegOrientation mSegOrientation;

    public FramePixels(ByteBuffer pixels, int width, int height, long timestamp, boolean isFrontCamera,
            Orientation orientation, SegOrientation segOrientation) {
        mPixels = pixels;
        mWidth = width;
        mHeight = height;
        mTimestamp = timestamp;
        mIsFrontCamera = isFrontCamera;
        mOrientation = orientation;
        mSegOrientation = segOrientation;
    }

    public ByteBuffer getPixelsAddress() {
        return mPixels;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public SegOrientation getSegOrientation() {
        return mSegOrientation;
    }

    /**
     * The device's rotation: -90, 0, 90 or 180 degrees.
     */
    public static class Orientation {

        private final int mDegree;

        public Orientation(int degree) {
            mDegree = degree;
        }

        public int getDegree() {
            return mDegree;
        }
    }

    /**
     * The orientation code that the renderer reads off a segmentation handle.
     */
    public static class SegOrientation {

        private final int mValue;

        public SegOrientation(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
