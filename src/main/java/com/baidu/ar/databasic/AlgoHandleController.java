/*
 * Thin wrapper over the static AlgoHandleAdapter: handles are long ids created there, and each
 * call forwards its arguments unchanged. Beyond that, the controller keeps only the handle being
 * predicted.
 */
package com.baidu.ar.databasic;

import java.nio.ByteBuffer;

/**
 * 算法句柄的创建与读写, 经由 AlgoHandleAdapter
 */
public class AlgoHandleController {

    /**
     * 正在预测的句柄, 0 表示没有
     */
    private long mUsingHandle;

    public long createHandle() {
        return AlgoHandleAdapter.createHandle();
    }

    public void setHandleInput(long handle, int algoType, long timestamp, int pixelFormat, int width, int height,
            boolean isFrontCamera, int orientation, boolean syncRender, ByteBuffer input) {
        AlgoHandleAdapter.setHandleInput(handle, algoType, timestamp, pixelFormat, width, height,
                isFrontCamera, orientation, syncRender, input);
    }

    public void setUsingHandle(long handle) {
        mUsingHandle = handle;
    }

    public void setHandleMaskThreshold(long handle, float threshold) {
        AlgoHandleAdapter.setHandleMaskThreshold(handle, threshold);
    }

    public byte[] getHandleMaskData(long handle) {
        return AlgoHandleAdapter.getHandleMaskData(handle);
    }

    /**
     * Fills the caller's data object with the adapter's reserve list rather than returning it; the
     * list reference is stored as returned.
     */
    public void getHandleReserveData(long handle, ReserveHandleData data) {
        data.setByteArrayListData(AlgoHandleAdapter.getHandleReserveData(handle));
    }
}
