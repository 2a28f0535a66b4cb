package app.call.handler

import app.ui.mvp.BaseView
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.dearcall.ui.caller.service.PhoneCallService
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact

interface CallView : BaseView {
  /**
   * localContact may be null, while the other onCallerLoaded arguments are non-null; onNameLoaded
   * gets null when the name lookup fails.
   */
  interface CallViewCallback {
    fun onCallerLoaded(caller: Caller, localContact: Contact?, callLog: CallLogInfo, callNameInfo: CallNameInfo)
    fun onNameLoaded(callNameInfo: CallNameInfo?)
  }

  fun showCallsOfType(number: String, callType: PhoneCallService.CallType)
  fun showPhoneLabel(number: String, location: Int)
  /**
   * Returns null when there is no name info for this number and call type.
   */
  fun getCallNameInfo(number: String, callType: PhoneCallService.CallType): CallNameInfo?
  fun refresh()
}
