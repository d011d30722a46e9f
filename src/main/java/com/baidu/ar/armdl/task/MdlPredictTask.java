/*
 * Prediction for one frame, captured at construction: call passes it to predict, so
 * AsyncTaskManager can run the task itself, and a null result is posted to no one.
 */
package com.baidu.ar.armdl.task;

import com.baidu.ar.arplay.core.pixel.FramePixels;
import com.baidu.ar.detector.DetectResult;

import java.util.concurrent.Callable;

/**
 * 单帧预测任务, 结果交给排队它的检测器
 */
public abstract class MdlPredictTask implements Callable<DetectResult> {

    protected int mMdlType;

    private FramePixels mFrame;

    public MdlPredictTask(int mdlType, FramePixels frame) {
        mMdlType = mdlType;
        mFrame = frame;
    }

    public abstract DetectResult predict(FramePixels pixels);

    public abstract String getTag();

    @Override
    public DetectResult call() {
        return predict(mFrame);
    }
}
