/*
 * Holds one frame's segmentation output as a SegModel, next to the detector name, timestamp and
 * result handle kept by DetectResult.
 */
package com.baidu.ar.seg;

import com.baidu.ar.detector.DetectResult;

/**
 * 分割检测结果
 */
public class SegResult extends DetectResult {

    private SegModel mModel;

    public SegResult(String detectorName, SegModel segModel, long timestamp, long resultHandle) {
        mModel = segModel;
        setResultHandle(resultHandle);
        setDetectorName(detectorName);
        setTimestamp(timestamp);
    }

    public SegResult() {
    }

    /**
     * Null after the no-argument constructor until setModel is called.
     */
    public SegModel getBgSegModel() {
        return mModel;
    }

    public void setModel(SegModel model) {
        mModel = model;
    }
}
