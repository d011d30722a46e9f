/*
 * Timing records only become debug log lines: recordAlgoTimeCost("seg", "predict", 12, 0) logs
 * "seg predict cost 12 ms (0)".
 */
package com.baidu.ar.statistic;

import android.util.Log;

/**
 * 性能统计: 每项耗时写入日志; 接收统计的服务不在本库中
 */
public class StatisticApi {

    private static final String TAG = "StatisticApi";

    private static final StatisticApi PERFORMANCE_API = new StatisticApi();

    public static StatisticApi getPerformanceApi() {
        return PERFORMANCE_API;
    }

    public void recordAlgoTimeCost(String algo, String step, long cost, int extra) {
        Log.d(TAG, algo + " " + step + " cost " + cost + " ms (" + extra + ")");
    }
}
