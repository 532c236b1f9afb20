/*
 * Carries results from page JavaScript back to native code: onJsResult logs every result it
 * receives, but only values starting with http are forwarded to the supplied Handler, as a share
 * URL in the message Bundle.
 */
package net.cytenix.minjus.ui.fragments.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import net.cytenix.minjus.utils.CLog;

/**
 * Remote javascript listener for asynchronous calls.
 */
public class JavaScriptInterface {

    private Handler _shareHandler;
    /**
     * Default constructor
     */
    public JavaScriptInterface(Handler shareHandler) {
        super();
        _shareHandler = shareHandler;
    }

    /**
     * Page script can call this method; sending through the Handler lets the receiver handle the
     * URL on the Handler's own thread instead of the WebView bridge thread.
     */
    @JavascriptInterface
    public void onJsResult(String content) {
        CLog.d(getClass().getSimpleName() + " response: " + content);

        if(content != null && content.startsWith("http")){
            Message shareMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_ID_SHARE_URL_STRING", content);
            shareMessage.setData(bundle);
            _shareHandler.sendMessage(shareMessage);
        }
    }

}
