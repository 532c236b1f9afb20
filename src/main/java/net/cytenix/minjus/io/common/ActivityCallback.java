/*
 * Hooks for turning a loading indicator on before a request and off after it.
 */
package net.cytenix.minjus.io.common;

public interface ActivityCallback {

    void addLoading();
    void removeLoading();
}
