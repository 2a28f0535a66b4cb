/*
 * Gathers what the call screen shows for a phone number from the core service modules and hands it
 * to the view callback. showCallsOfType reads the caller, the contact and the first call log
 * entry, queries the call name, then passes all four to onCallerLoaded. The name query gives a
 * value in two ways: queryCallName2 returns one directly, and its callback passes data to
 * onNameLoaded.
 */
package app.call.presenter

import app.call.handler.CallView
import app.base.BasePresenter2
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.dearcall.ui.caller.service.PhoneCallService

class CallInfoPresenter(val view: CallView.CallViewCallback) : BasePresenter2(),
    CallView {
    override fun showCallsOfType(
        number: String,
        callType: PhoneCallService.CallType
    ) {

        val caller = CoreService.getInstance().callModule.getCallerRepository().findCaller(number)
        val contact = CoreService.getInstance().contactModule.getContactByNumber(number)
        // Null while the call log has no entry for the number yet.
        val info = CoreService.getInstance().callLogModule.getCallLogs(number).firstOrNull()
        // The second argument is true only for CALL_IN and false for every other call type.
        val nameInfo = CoreService.getInstance().callModule.getMarkRepository().queryCallName2(
            number,
            callType == PhoneCallService.CallType.CALL_IN,
            object : ApiCallback<CallNameInfo>(getCallbackTag()) {
                override fun onResult(code: Int, data: CallNameInfo?) {
                    view.onNameLoaded(data)
                }
            })

        // Runs after queryCallName2 has returned, so nameInfo is its direct return value;
        // onNameLoaded is reached separately through the callback.
        view.onCallerLoaded(caller, contact, info, nameInfo)
    }

    override fun refresh() {
        ConfigService.getInstance().getToolsModule().requestConfig()
    }

    /**
     * The same query as in showCallsOfType: the caller gets the returned value, and the callback
     * still reports to onNameLoaded.
     */
    override fun getCallNameInfo(number: String, callType: PhoneCallService.CallType): CallNameInfo? {
        return CoreService.getInstance().callModule.getMarkRepository().queryCallName2(
            number,
            callType == PhoneCallService.CallType.CALL_IN,
            object : ApiCallback<CallNameInfo>(getCallbackTag()) {
                override fun onResult(code: Int, data: CallNameInfo?) {
                    view.onNameLoaded(data)
                }
            })
    }

    /**
     * Only stores the number with labelType through saveGuideNumber; the view is not called.
     */
    override fun showPhoneLabel(number: String, labelType: Int) {
        CoreService.getInstance().callModule.getMarkRepository().saveGuideNumber(number, labelType)
    }
}
