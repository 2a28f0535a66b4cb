/*
 * A toggle control's setters for checked, visible, enabled and selected state and title, plus size
 * changes.
 */
package app.ui.toggle

interface ToggleView {
    fun onSizeChanged(width: Int, height: Int)
    fun setChecked(checked: Boolean)
    fun setVisible(v: Boolean)
    fun setEnabled(checked: Boolean)
    fun setTitle(name: String)
    fun setSelected(checked: Boolean)
}
