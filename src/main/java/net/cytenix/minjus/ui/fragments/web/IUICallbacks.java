package net.cytenix.minjus.ui.fragments.web;

/**
 * Callbacks webview triggers so UI can update
 */
public interface IUICallbacks {

    /**
     * Activate loading dialogue
     */
    void addLoading();

    /**
     * Deactivate loading dialogue
     */
    void removeLoading();

    /**
     * Show back button when it should be shown for page currently loaded.
     */
    void showBackButton();

}
