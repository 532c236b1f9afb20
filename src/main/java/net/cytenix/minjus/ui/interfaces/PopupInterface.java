package net.cytenix.minjus.ui.interfaces;

/**
 * Dummy interface to see if two Fragments (both detail) need different treatment 
 */

public interface PopupInterface {

}
