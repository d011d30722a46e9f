/*
 * Holder for a handle's extra byte arrays, filled as an out-parameter by
 * AlgoHandleController.getHandleReserveData.
 */
package com.baidu.ar.databasic;

import java.util.List;

/**
 * 句柄上的附加数据
 */
public class ReserveHandleData {

    private List<byte[]> mByteArrayListData;

    public List<byte[]> getByteArrayListData() {
        return mByteArrayListData;
    }

    public void setByteArrayListData(List<byte[]> byteArrayListData) {
        mByteArrayListData = byteArrayListData;
    }
}
