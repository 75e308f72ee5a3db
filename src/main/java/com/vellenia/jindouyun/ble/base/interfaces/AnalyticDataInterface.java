/*
 * A pluggable parser contract: implementations give a prefix to match, a notify channel and a
 * string-to-T parser, and the nested callbacks hand parsed values, completion and real-time values
 * to listeners.
 */
package com.vellenia.jindouyun.ble.base.interfaces;

/**
 * 数据分析接口
 *
 */
public interface AnalyticDataInterface<T> {
    /**
     * 获取开头 进行匹配后进入解析
     */
    String getTopString();

    /**
     * 获取返回的数据
     *
     */
    T analyticData(String data);

    /**
     * 获取通道
     *
     */
    String notifiUuId();

    /**
     * 通知返回值
     *
     */
    interface ReturnDataInterface<T> {
        /**
         * 返回 数据
         *
         */
        void returnValue(T t);

        /**
         * 接收完成 进行回调
         *
         */
        void receiveComplete();
    }


    interface RealTimeDataInterface<M> {
        /**
         * 返回
         *
         */
        void returnValue(M m);

    }

}
