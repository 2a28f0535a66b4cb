/*
 * Bundles the data for a contact detail screen: the contact, its caller and blacklist data keyed
 * by number string, the mark info, and mutable flags and call-name info.
 */
package com.cylerix.dearcall.ui.contact.model

import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.dao.model.MarkInfo
import com.cylerix.core.module.call.model.db.Caller
import com.github.android.contacts.Contact

data class ContactDetailModel(
    val contact: Contact?,
    val callerMap: HashMap<String, Caller?>,
    val markInfo: MarkInfo?,
    val blackMap: HashMap<String, Boolean>,
    var isTraceless: Boolean,
    var isSecret: Boolean,
    var callNameInfo: CallNameInfo?
)
