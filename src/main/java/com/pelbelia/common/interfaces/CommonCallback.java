/*
 * Single-method callback that delivers one parsed result, as getBaseInfo does with a UserBean.
 */
package com.pelbelia.common.interfaces;

public interface CommonCallback<T> {
    void callback(T bean);
}
