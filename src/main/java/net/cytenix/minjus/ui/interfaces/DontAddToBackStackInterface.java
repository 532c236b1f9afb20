package net.cytenix.minjus.ui.interfaces;

/**
 *  Dummy interface. If Fragment implements this interface, do not add this fragment to BackStack.
 *
 */

public interface DontAddToBackStackInterface {

}
