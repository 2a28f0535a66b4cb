/*
 * Mutable holder for one call log list entry; only modelType and time are required, and every
 * other field defaults to zero, false or null until call log, contact, mark or caller data is set.
 */
package com.cylerix.dearcall.ui.main.calllog.model

import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.dao.model.MarkInfo
import com.cylerix.core.module.call.model.db.Caller
import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact

data class CallLogModel(
    var modelType: CallLogModelType,
    var time: Long,
    var count: Int = 0,
    var callLogInfo: CallLogInfo? = null,
    var contact: Contact? = null,
    var markInfo: MarkInfo? = null,
    var caller: Caller? = null,
    var isBlackNumber: Boolean = false,
    var refreshTimes: Int = 0,
    var callNameInfo: CallNameInfo? = null
)
