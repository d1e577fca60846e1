package com.jallaren.interfaces;

/**
 * Click on an item or a button, given by its position.
 */
public interface JallaRenOnItemClickListener {

    void onClicked(int position);
}
