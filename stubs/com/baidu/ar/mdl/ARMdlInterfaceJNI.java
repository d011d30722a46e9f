package com.baidu.ar.mdl;

import com.baidu.ar.databasic.AlgoHandleAdapter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Stand-in for the native segmentation models, which no served package replaces. A model loads
 * from a file that exists (from assets: any non-empty name) and, while loaded, predicts a mask
 * from the frame itself: each mask cell samples the luminance at the matching place of the frame
 * (BGR for image segmentation, the Y plane of NV21 for hair and sky) and is 255 above the
 * threshold, else 0. With a handle, the input comes from the handle and the mask goes back into it.
 */
public class ARMdlInterfaceJNI {

    private static final int MID_GREY = 127;

    private static final int HUMAN_SEG_MASK_SIZE = 192;

    private static volatile boolean sHumanSegLoaded;

    private static volatile boolean sHairSegLoaded;

    private static volatile boolean sSkySegLoaded;

    public static int initHumanSeg(String modelPath, int mode, int[] modelWHAK) {
        return status(sHumanSegLoaded = new File(modelPath).isFile());
    }

    public static int initHumanSegFromAssetDir(String assetDir, int mode, int[] modelWHAK) {
        return status(sHumanSegLoaded = !assetDir.isEmpty());
    }

    public static int initHairSeg(String modelPath) {
        return status(sHairSegLoaded = new File(modelPath).isFile());
    }

    public static int initHairSegFromAssetDir(String assetDir) {
        return status(sHairSegLoaded = !assetDir.isEmpty());
    }

    public static int initSkySeg(String modelPath) {
        return status(sSkySegLoaded = new File(modelPath).isFile());
    }

    public static int initSkySegFromAssetDir(String assetDir) {
        return status(sSkySegLoaded = !assetDir.isEmpty());
    }

    public static void releaseHumanSeg() {
        sHumanSegLoaded = false;
    }

    public static void releaseHairSeg() {
        sHairSegLoaded = false;
    }

    public static void releaseSkySeg() {
        sSkySegLoaded = false;
    }

    public static int predictHumanSeg(ByteBuffer input, int width, int height, int orientation,
            boolean isFrontCamera, byte[] result, int[] info, long handle) {
        return segment(sHumanSegLoaded, true, input, width, height, HUMAN_SEG_MASK_SIZE, HUMAN_SEG_MASK_SIZE,
                MID_GREY, result, handle);
    }

    public static int predictHairSeg(ByteBuffer input, int width, int height, int maskWidth, int maskHeight,
            int mode, int orientation, boolean mirror, byte[] result, long handle) {
        int threshold = handle == 0 ? MID_GREY : (int) (AlgoHandleAdapter.getHandleMaskThreshold(handle) * 255);
        return segment(sHairSegLoaded, false, input, width, height, maskWidth, maskHeight, threshold, result, handle);
    }

    public static int predictSkySeg(ByteBuffer input, int width, int height, int maskWidth, int maskHeight,
            int mode, int orientation, boolean mirror, byte[] result, long handle) {
        return segment(sSkySegLoaded, false, input, width, height, maskWidth, maskHeight, MID_GREY, result, handle);
    }

    private static int status(boolean loaded) {
        return loaded ? 0 : -1;
    }

    private static int segment(boolean loaded, boolean imageSeg, ByteBuffer input, int width, int height,
            int maskWidth, int maskHeight, int threshold, byte[] result, long handle) {
        if (!loaded) {
            return -1;
        }
        ByteBuffer frame = handle == 0 ? input : AlgoHandleAdapter.getHandleInput(handle);
        byte[] mask = handle == 0 ? result : new byte[maskWidth * maskHeight];
        for (int y = 0; y < maskHeight; y++) {
            for (int x = 0; x < maskWidth; x++) {
                int i = y * height / maskHeight * width + x * width / maskWidth;
                int luma = imageSeg ? (29 * (frame.get(3 * i) & 0xff) + 150 * (frame.get(3 * i + 1) & 0xff)
                        + 77 * (frame.get(3 * i + 2) & 0xff)) >> 8 : frame.get(i) & 0xff;
                mask[y * maskWidth + x] = (byte) (luma > threshold ? 255 : 0);
            }
        }
        if (handle != 0 && imageSeg) {
            AlgoHandleAdapter.setHandleReserveData(handle, Collections.singletonList(mask));
        } else if (handle != 0) {
            AlgoHandleAdapter.setHandleMaskData(handle, mask);
        }
        return 0;
    }
}
