/*
 * Single-method callback that receives one result of type T.
 */
package com.prilano.imlibrary.chat.base;

public interface ReplyCallback<T> {
    void callback(T result);
}
