/*
 * Pairs an optional call-log entry with an optional contact, both null by default.
 */
package com.cylerix.dearcall.model

import com.github.android.calllog.CallLogInfo
import com.github.android.contacts.Contact

data class SearchItemModel(
        var callLogInfo: CallLogInfo? = null,
        var contact: Contact? = null
)
