package com.ixlario.sharelib.base.listener;

/**
 * The outcome of one share, called on the main thread.
 */
public interface ShareCallBackListener {

    void uShareSuccess();

    void uShareFail();

    void uShareCancel();

    /**
     * The target app is missing; the message says which one, ready to show.
     */
    void notInstalledApp(String message);
}
