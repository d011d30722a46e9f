/*
 * Immutable report of a detector's setup or release: its name, whether it succeeded and the
 * algorithm type. The tests read it right after setup or release returns.
 */
package com.baidu.ar.detector;

/**
 * 检测器启动与释放的结果
 */
public class ResultModel {

    private String mDetectorName;

    private boolean mSuccess;

    private int mAlgoType;

    public ResultModel(String detectorName, boolean success, int algoType) {
        mDetectorName = detectorName;
        mSuccess = success;
        mAlgoType = algoType;
    }

    public String getDetectorName() {
        return mDetectorName;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getAlgoType() {
        return mAlgoType;
    }
}
