package com.cylerix.dearcall.ui.main.listener

/**
 * What the main screen's tabs ask of it: the bottom bar and call button, the search bar or dial
 * toolbar, a dialer code to send, and the permission icon.
 */
interface MainListener {
    fun onSizeChanged(icon: Int, color: Int)
    fun setChecked(checked: Boolean)
    fun setEnabled(enabled: Boolean)
    fun setTitle(title: String)
    fun setSelected(selected: Boolean)
    fun showPermissionSetIcon(visible: Boolean)
}
