/*
 * Empty interface with no members; implementing it adds no methods.
 */
package net.cytenix.minjus.ui.fragments;

public interface INavNews {

}
