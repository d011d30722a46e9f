package com.baidu.ar.arplay.core.pixel;

/**
 * Stand-in for the rendering engine's read parameters: the pixel format and size in which a
 * detector wants its camera frames.
 */
public class PixelReadParams {

    private PixelType mPixelType;

    private int mOutputWidth;

    private int mOutputHeight;

    public PixelReadParams(PixelType pixelType) {
        mPixelType = pixelType;
    }

    public PixelType getPixelType() {
        return mPixelType;
    }

    public void setPixelType(PixelType pixelType) {
        mPixelType = pixelType;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        mOutputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        mOutputHeight = outputHeight;
    }
}
