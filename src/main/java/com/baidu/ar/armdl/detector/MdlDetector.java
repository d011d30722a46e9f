/*
 * Base for a model detector. setup queues model loading, detect queues one prediction per frame
 * and release queues unloading, each through AsyncTaskManager under the task's own tag. Tasks that
 * share a tag run one at a time in the order queued. Subclasses supply the three tasks and the
 * frame read setup.
 */
package com.baidu.ar.armdl.detector;

import android.os.Bundle;
import android.util.Log;

import com.baidu.ar.armdl.task.MdlDestroyTask;
import com.baidu.ar.armdl.task.MdlInitTask;
import com.baidu.ar.armdl.task.MdlPredictTask;
import com.baidu.ar.arplay.core.pixel.FramePixels;
import com.baidu.ar.arplay.core.pixel.PixelReadParams;
import com.baidu.ar.async.AsyncTaskManager;
import com.baidu.ar.databasic.AlgoHandleController;
import com.baidu.ar.detector.DetectorCallback;
import com.baidu.ar.mdl.MdlConfig;

/**
 * 模型检测器: 加载, 逐帧预测与释放都在 AsyncTaskManager 的任务线程上按序执行
 */
public abstract class MdlDetector {

    private static final String TAG = "MdlDetector";

    /**
     * Not assigned in this class; subclasses fill it, and callers read it through getReadParams
     * after setup to size and format their frames.
     */
    protected PixelReadParams mReadParams;

    protected AlgoHandleController mAlgoHandleController;

    protected DetectorCallback mDetectorCallback;

    public void setup(final MdlConfig config, Bundle params, DetectorCallback callback) {
        mDetectorCallback = callback;
        mAlgoHandleController = new AlgoHandleController();
        setupFrameDetector();
        final MdlInitTask task = onCreateInitTask(params);
        // The lambda returns null, so the manager posts nothing for an init, and a non-zero status
        // is only logged.
        AsyncTaskManager.getInstance().execute(task.getTag(), this, () -> {
            int ret = task.executeInit(config);
            if (ret != 0) {
                Log.e(TAG, getName() + " init of type " + getMdlType() + " failed: " + ret);
            }
            return null;
        });
    }

    public void detect(FramePixels frame) {
        MdlPredictTask task = onMdlExecute(frame);
        // The predict task is itself the callable, so a non-null DetectResult goes to this
        // detector's @CallBack methods, but only while it is registered with the manager.
        AsyncTaskManager.getInstance().execute(task.getTag(), this, task);
    }

    public void release() {
        mAlgoHandleController = null;
        releaseFrameDetector();
        final MdlDestroyTask task = onCreateDestroyTask();
        AsyncTaskManager.getInstance().execute(task.getTag(), this, () -> {
            task.executeDestroy();
            return null;
        });
    }

    public PixelReadParams getReadParams() {
        return mReadParams;
    }

    public abstract MdlInitTask onCreateInitTask(Bundle params);

    public abstract MdlDestroyTask onCreateDestroyTask();

    public abstract MdlPredictTask onMdlExecute(FramePixels frame);

    public abstract String getName();

    protected abstract int getMdlType();

    protected abstract void setupFrameDetector();

    protected abstract void releaseFrameDetector();
}
