/*
 * One frame's detection: detector name, frame timestamp, the handle carrying the result, and
 * render data. The tests pair a result with its frame by timestamp and expect a non-zero handle.
 * The example destroys that handle through AlgoHandleAdapter once it has read the result.
 */
package com.baidu.ar.detector;

import com.baidu.ar.arrender.RenderNodeData;

/**
 * 检测结果
 */
public class DetectResult {

    private String mDetectorName;

    private long mTimestamp;

    private long mResultHandle;

    private RenderNodeData mResultData;

    public String getDetectorName() {
        return mDetectorName;
    }

    public void setDetectorName(String detectorName) {
        mDetectorName = detectorName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public long getResultHandle() {
        return mResultHandle;
    }

    public void setResultHandle(long resultHandle) {
        mResultHandle = resultHandle;
    }

    public RenderNodeData getResultData() {
        return mResultData;
    }

    public void setResultData(RenderNodeData resultData) {
        mResultData = resultData;
    }
}
