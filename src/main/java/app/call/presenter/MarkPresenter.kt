/*
 * Loads the mark types a user can attach to a number and submits the chosen ones, reporting back
 * through the view callback. hide fetches the types and passes those not at level 3 to
 * onMarksLoaded. showMarksForNumber collects the type of each selected entry, sends them with
 * markNumber2, and on success logs two analytics events and calls onFinished. In both requests a
 * nonzero result code goes to onError and stops further handling. showMarks does nothing and
 * refresh only requests config.
 */
package app.call.presenter

import app.call.handler.MarkView
import app.base.BasePresenter2
import app.tracking.agent.Agent
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.dao.model.MarkType
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.github.android.contacts.Contact
import com.google.gson.JsonObject

class MarkPresenter(val view: MarkView.MarkViewCallback) : BasePresenter2(),
    MarkView {
    override fun showMarks(contact: Contact?, list: List<MarkType>?) {
    }

    override fun refresh() {
        ConfigService.getInstance().getToolsModule().requestConfig()
    }

    override fun hide() {
        CoreService.getInstance().callModule.getMarkRepository()
            .fetchMarkTypes(object : ApiCallback<List<MarkType>>(getCallbackTag()) {
                override fun onResult(code: Int, data: List<MarkType>?) {
                    // A nonzero code counts as failure, and data is not read then.
                    if (code != 0) {
                        view.onError(code)
                        return
                    }
                    val list = mutableListOf<MarkType>()
                    // marks of level 3 are left out
                    data?.forEach {
                        // A null level is kept as well; when data is null the view still gets an
                        // empty list.
                        if (it.level == null || it.level != 3) {
                            list.add(it)
                        }
                    }
                    view.onMarksLoaded(list)
                }
            })
    }

    override fun showMarksForNumber(number: String?, data: List<MarkType>?) {
        // Returns without any request when data is null or empty, so neither onFinished nor
        // onError is called.
        data ?: return
        if (data.isNullOrEmpty())
            return
        // Type values of the selected entries, e.g. entries of types 1 and 4 selected gives [1,
        // 4]; if nothing is selected the list stays empty and the request is still sent.
        val list = mutableListOf<Int>()
        data.forEach {
            if (it.isSelect)
                list.add(it.type.toInt())
        }
        CoreService.getInstance().callModule.getMarkRepository()
            .markNumber2(number, list, object : ApiCallback<JsonObject>(getCallbackTag()) {
                override fun onResult(code: Int, data: JsonObject?) {
                    if (code != 0) {
                        view.onError(code)
                        return
                    }
                    // Both events are logged only after code 0, before the view is told to finish.
                    Agent.instance.onEvent("A40000019")
                    FirebaseAnalyticsHelper.onEvent(getContext(), "add_tag")
                    view.onFinished()
                }
            })
    }
}
