/*
 * Adds no members, so implementers supply only ListInterface's two callbacks.
 */
package net.cytenix.minjus.ui.interfaces;

public interface SubListInterface extends ListInterface {

}
