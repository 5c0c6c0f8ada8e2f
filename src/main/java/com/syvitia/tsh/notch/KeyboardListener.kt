package com.syvitia.tsh.notch

/**
 * Callback for the keyboard changes.
 */
interface KeyboardListener {
    /**
     * callback invoked when keyboard appears or hides
     *
     * @param visible  is keyboard visible to client
     * @param rootHeight   root height of activity or fragment
     * @param keyboardHeight height of the keyboard, available when keyboard is visible
     */
    fun onKeyboardStateChanged(visible: Boolean, rootHeight: Int, keyboardHeight: Int)
}
