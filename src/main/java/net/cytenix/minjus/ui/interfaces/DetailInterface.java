package net.cytenix.minjus.ui.interfaces;

/**
 * Dummy interface to mark detail fragments.
 */
public interface DetailInterface {
}
