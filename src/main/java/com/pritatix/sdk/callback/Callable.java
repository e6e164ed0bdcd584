/*
 * One-method callback that hands a single result back to the caller.
 */
package com.pritatix.sdk.callback;

public interface Callable<T> {
    void call(T t);
}
