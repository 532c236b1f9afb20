/*
 * Base for objects that receive a request's bytes and report the outcome to a Handler. The caller
 * sets error and offline state, and handleError turns that state into an empty message. Subclasses
 * implement processIncomingData and may override hasError.
 */
package net.cytenix.minjus.io.common;

import android.content.Context;
import android.os.Handler;

import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Constants;

public abstract class CustomParser implements Constants {

    protected Context context = null;
    protected Handler handler = null;

    private String errorMessage = null;
    private boolean isOffline = false;

    public CustomParser(Context _context, Handler _handler) {
        this.context = _context;
        this.handler = _handler;
    }

    public void setErrorMessage(String _error) {
        this.errorMessage = _error;
        if(_error!=null)
            CLog.e(errorMessage);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean isError() {
        return this.errorMessage!= null;
    }

    /**
     * Default false means every non-empty 200 result gets cached unless a subclass inspects the
     * bytes.
     */
    public boolean hasError(byte[] result) {
        return false;
    }

    public void setOffline(boolean offline) {
        this.isOffline = offline;
    }

    public boolean isOffline() {
        return this.isOffline;
    }

    /**
     * The offline flag wins over any stored error message.
     */
    public void handleError() {
        if (isOffline)
            handleError(HANDLER_MSG_OFFLINE);
        else
            handleError(HANDLER_MSG_ERROR);

    }

    /**
     * Any type other than EMPTY or OFFLINE sends HANDLER_MSG_ERROR; the handler must be non-null.
     */
    public void handleError(int type) {
        switch (type) {
            case HANDLER_MSG_EMPTY:
                handler.sendEmptyMessage(HANDLER_MSG_EMPTY);
                break;
            case HANDLER_MSG_OFFLINE:
                handler.sendEmptyMessage(HANDLER_MSG_OFFLINE);
                break;
            default:
                handler.sendEmptyMessage(HANDLER_MSG_ERROR);
        }
    }

    /**
     * May run on a worker thread with a null result when every attempt failed; code is the last
     * HTTP status seen.
     */
    public abstract void processIncomingData(byte[] result, int code);

}
