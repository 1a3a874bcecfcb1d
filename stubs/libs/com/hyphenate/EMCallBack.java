// Stand-in for the Hyphenate IM SDK's EMCallBack (the IM state lives in the app's process).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
