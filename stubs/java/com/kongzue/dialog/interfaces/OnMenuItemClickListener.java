// Stand-in for the Kongzue DialogV3 OnMenuItemClickListener: only the members this app calls.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {

    /**
     * Called with the chosen entry's text and its index in the array handed to BottomMenu.show.
     */
    void onClick(String text, int index);
}
