/*
 * Runs callables on background threads, one single-thread executor per tag, so same-tag tasks run
 * one at a time in queue order while different tags run side by side. A non-null result reaches
 * the owner's @CallBack methods by reflection, but only if the owner is registered. Exceptions
 * from the task or from delivery are logged and dropped.
 */
package com.baidu.ar.async;

import android.util.Log;

import com.baidu.ar.bus.CallBack;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务管理: 同一 tag 的任务在一条后台线程上按序执行, 结果交给排队它的已注册对象的 @CallBack 方法
 */
public class AsyncTaskManager {

    private static final String TAG = "AsyncTaskManager";

    private static final AsyncTaskManager INSTANCE = new AsyncTaskManager();

    private final Map<String, ExecutorService> mExecutors = new ConcurrentHashMap<>();

    private final Set<Object> mCallBacks = new HashSet<>();

    public static AsyncTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallBack(Object callBack) {
        mCallBacks.add(callBack);
    }

    public synchronized void unRegisterCallBack(Object callBack) {
        mCallBacks.remove(callBack);
    }

    /**
     * Runs task on the thread of tag and hands a non-null result to owner while it is registered.
     */
    public void execute(final String tag, final Object owner, final Callable<?> task) {
        // computeIfAbsent on the concurrent map makes racing first calls for a tag share one
        // executor; its daemon thread, named after the tag, does not keep the process alive.
        mExecutors.computeIfAbsent(tag, t -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "async-" + t);
            thread.setDaemon(true);
            return thread;
        })).execute(() -> {
            try {
                Object result = task.call();
                if (result != null) {
                    post(owner, result);
                }
            } catch (Exception e) {
                Log.e(TAG, "task " + tag + " failed", e);
            }
        });
    }

    // Holds the lock that unRegisterCallBack takes, so nothing arrives after it returns.
    private synchronized void post(Object owner, Object result) throws Exception {
        if (!mCallBacks.contains(owner)) {
            return;
        }
        // Every public method with one parameter whose type accepts the result is invoked,
        // inherited ones included. A subclass of DetectResult therefore reaches a method taking
        // DetectResult, and several matching methods are all called.
        for (Method method : owner.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(CallBack.class) && types.length == 1 && types[0].isInstance(result)) {
                method.invoke(owner, result);
            }
        }
    }
}
