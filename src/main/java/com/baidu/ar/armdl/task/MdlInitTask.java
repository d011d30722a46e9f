/*
 * Load step for one model type; MdlDetector runs executeInit on the tag's thread and logs a
 * non-zero status.
 */
package com.baidu.ar.armdl.task;

import com.baidu.ar.mdl.MdlConfig;

/**
 * 模型加载任务
 */
public abstract class MdlInitTask {

    protected int mMdlType;

    public MdlInitTask(int mdlType) {
        mMdlType = mdlType;
    }

    public abstract int executeInit(MdlConfig config);

    public abstract String getTag();
}
