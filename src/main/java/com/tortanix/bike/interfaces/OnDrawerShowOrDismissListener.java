package com.tortanix.bike.interfaces;

/**
 * <pre>
 *     desc   : 左侧抽屉展示和隐藏监听
 * </pre>
 */
public interface OnDrawerShowOrDismissListener {

    /**
     * 展示
     */
    void onShow();

    /**
     * 隐藏
     */
    void onDismiss();
}
