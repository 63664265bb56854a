/*
 * No-argument callback that YesNoDialog runs when one of its buttons is pressed.
 */
package com.fenlalor.client.ui.dialogs;

@FunctionalInterface
public interface DialogActionListener {
    void action();
}
