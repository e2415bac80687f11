/*
 * A callback interface with one method that takes no arguments and returns nothing.
 */
package com.bribetia.util;

public interface OperationCallback {
    /**
     * 操作回调接口
     */
    void doSth();
}
