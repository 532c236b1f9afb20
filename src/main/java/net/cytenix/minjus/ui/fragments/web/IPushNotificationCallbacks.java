package net.cytenix.minjus.ui.fragments.web;

/**
 * Callback used when client needs to trigger additional push notification actions after the page has loaded.
 */
public interface IPushNotificationCallbacks {

    /**
     * Load push notification screen after HOMEPAGE has loaded.
     */
    void loadPushNotificationParameter();

}
