/*
 * Describes one phone number row with its caller info and a mutable blacklist flag.
 */
package com.cylerix.dearcall.ui.contact.model

import com.cylerix.core.module.call.model.db.Caller

data class DetailPhoneItem(
    val phoneNumber: String,
    var caller: Caller?,
    var isBlack: Boolean
)
