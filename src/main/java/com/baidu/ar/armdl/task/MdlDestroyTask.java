/*
 * Unload step for one model type; MdlDetector runs executeDestroy on the tag's thread and ignores
 * its status.
 */
package com.baidu.ar.armdl.task;

/**
 * 模型释放任务
 */
public abstract class MdlDestroyTask {

    protected int mMdlType;

    public MdlDestroyTask(int mdlType) {
        mMdlType = mdlType;
    }

    public abstract int executeDestroy();

    public abstract String getTag();
}
