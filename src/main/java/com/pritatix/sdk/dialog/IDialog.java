package com.pritatix.sdk.dialog;

/**
 * A dialog that DialogStack can show, cover and bring back.
 */
public interface IDialog {
    void show();

    void dismiss();

    void hide();

    void display();
}
