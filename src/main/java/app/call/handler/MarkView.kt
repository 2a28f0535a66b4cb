/*
 * The view contract for marks: hide, show marks for a contact or a bare number, and refresh, plus
 * callbacks for loaded marks, completion and error codes.
 */
package app.call.handler

import app.ui.mvp.BaseView
import com.cylerix.core.dao.model.MarkType
import com.github.android.contacts.Contact

interface MarkView : BaseView {
  interface MarkViewCallback {
    fun onMarksLoaded(marks: List<MarkType>?)
    fun onFinished()
    fun onError(errorCode: Int)
  }

  fun hide()
  fun showMarks(contact: Contact?, markTypes: List<MarkType>?)
  fun showMarksForNumber(number: String?, markTypes: List<MarkType>?)
  fun refresh()
}
