/*
 * Callback with a single method, fragmentPoped, that takes no arguments.
 */
package net.cytenix.minjus.model.listeners;

public interface OnFragmentPopedListener {

    void fragmentPoped();
}
