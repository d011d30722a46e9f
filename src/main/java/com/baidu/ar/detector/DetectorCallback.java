/*
 * Events a caller receives: setup, release and one result per detected frame.
 */
package com.baidu.ar.detector;

/**
 * 检测器回调, 由调用方实现
 */
public interface DetectorCallback {

    void onSetup(ResultModel model);

    void onDetected(DetectResult result);

    void onRelease(ResultModel model);
}
