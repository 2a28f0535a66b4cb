/*
 * Describes one row of the main contact list: a row kind from the three constants, its title text
 * and an optional contact.
 */
package com.cylerix.dearcall.ui.main.contact.model

import com.github.android.contacts.Contact

data class MainContactModel(
    val modelType: Int,
    val strTitle: String,
    val contact: Contact?
) {

    companion object {
        const val MODEL_TYPE_TOP = 1
        const val MODEL_TYPE_TITLE = 2
        const val MODEL_TYPE_NOR = 3
    }
}
