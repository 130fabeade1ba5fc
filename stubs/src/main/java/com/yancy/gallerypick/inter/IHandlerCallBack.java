// Replacement for the gallery picker library's result callback in this project, written from the
// app's callers; not the library itself.
package com.yancy.gallerypick.inter;

import java.util.List;

/**
 * Told when the picker opens, what was picked, when it is cancelled or fails, and when it closes.
 */
public interface IHandlerCallBack {

    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
