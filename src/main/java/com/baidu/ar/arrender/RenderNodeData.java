/*
 * Mask handed to rendering, tagged with an ability name. The tests read the bytes as one per cell,
 * row by row, width by height, so a 192 by 192 mask holds 36864 bytes. The setter keeps the array
 * it is given.
 */
package com.baidu.ar.arrender;

/**
 * 交给渲染的能力数据
 */
public class RenderNodeData {

    private String mAbilityName;

    private int mWidth;

    private int mHeight;

    private byte[] mMaskData;

    public String getAbilityName() {
        return mAbilityName;
    }

    public void setAbilityName(String abilityName) {
        mAbilityName = abilityName;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public byte[] getMaskData() {
        return mMaskData;
    }

    public void setMaskData(byte[] maskData) {
        mMaskData = maskData;
    }
}
