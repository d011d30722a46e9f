/*
 * Keeps each handle's input buffer, mask threshold, mask bytes and reserve list in a static
 * concurrent map keyed by counter-issued ids; any access to an id not created, or already
 * destroyed, throws NullPointerException.
 */
package com.baidu.ar.databasic;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native store of handles that the algorithms and the renderer share. It keeps,
 * in memory, what the segmentation models read and write on a handle: the input, the mask
 * threshold, the mask and the reserve data.
 */
public class AlgoHandleAdapter {

    private static final AtomicLong sLastHandle = new AtomicLong();

    private static final Map<Long, HandleData> sHandles = new ConcurrentHashMap<>();

    private static class HandleData {
        ByteBuffer mInput;
        float mMaskThreshold;
        byte[] mMaskData;
        List<byte[]> mReserveData;
    }

    public static long createHandle() {
        long handle = sLastHandle.incrementAndGet();
        sHandles.put(handle, new HandleData());
        return handle;
    }

    public static void destroyHandle(long handle) {
        sHandles.remove(handle);
    }

    public static void setHandleInput(long handle, int algoType, long timestamp, int pixelFormat, int width,
            int height, boolean isFrontCamera, int orientation, boolean syncRender, ByteBuffer input) {
        sHandles.get(handle).mInput = input;
    }

    public static ByteBuffer getHandleInput(long handle) {
        return sHandles.get(handle).mInput;
    }

    public static void setHandleMaskThreshold(long handle, float threshold) {
        sHandles.get(handle).mMaskThreshold = threshold;
    }

    public static float getHandleMaskThreshold(long handle) {
        return sHandles.get(handle).mMaskThreshold;
    }

    public static void setHandleMaskData(long handle, byte[] maskData) {
        sHandles.get(handle).mMaskData = maskData;
    }

    public static byte[] getHandleMaskData(long handle) {
        return sHandles.get(handle).mMaskData;
    }

    public static void setHandleReserveData(long handle, List<byte[]> reserveData) {
        sHandles.get(handle).mReserveData = reserveData;
    }

    public static List<byte[]> getHandleReserveData(long handle) {
        return sHandles.get(handle).mReserveData;
    }
}
