/*
 * Lets the user pick a contact from an embedded contact list and add it as a top contact. onCreate
 * adds ContactListFragment into the fly container. The activity acts as the ContactFilter, and
 * matches does the handling. An already saved contact only gets a message. Otherwise the user
 * confirms, the presenter saves one number, the PermanentWindowService is started, and the screen
 * finishes. A back press also starts that service, so it runs again whether or not a contact was
 * added.
 */
package com.cylerix.dearcall.ui.contact

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import app.call.ui.CallHelper
import app.call.showToast
import app.contact.call.presenter.ContactContract
import app.contact.call.presenter.impl.ContactPresenter
import app.contact.list.ContactListFragment
import app.main.contact.filter.ContactFilter
import app.tracking.agent.Agent
import app.ui.base.BaseMvpActivity
import app.ui.dialog.DialogUtils
import com.cylerix.core.R
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentWindowService
import com.github.android.contacts.Contact
import com.github.android.contacts.PhoneNumber

class AddTopContactActivity : BaseMvpActivity<ContactContract>(), ContactFilter, ContactContract.View2 {

    override fun getTitleResId(): Int {
        return R.string.float_txt_addcylxr
    }

    override fun createPresenter(): ContactContract {
        return ContactPresenter(this)
    }

    /**
     * A null contact returns false. Any other contact returns true after a dialog is shown, so the
     * return value does not reflect whether anything was saved.
     */
    override fun matches(contact: Contact?): Boolean {
        if (contact == null) {
            return false
        }
        if (presenter.isSaved(contact)) {
            DialogUtils.showMessageDialog(this, "该联系人已在常用联系人列表中", R.string.common_btn_ok, null).show()
        } else {
            DialogUtils.showSimpleDialog(
                this,
                getString(R.string.float_txt_addcylxrtxt, contact.displayName),
                R.string.common_btn_ok,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    // A contact with two or more numbers goes through a chooser. A contact with
                    // one number, or none, goes to saveFirstNumber.
                    if (contact.phoneNumbers.size > 1) {
                        CallHelper.startCallWithChooser(this, contact, 3,
                            object : CallHelper.OnPhoneNumberSelected {
                                override fun onSelected(contact: Contact, number: PhoneNumber) {
                                    // Saves the chosen entry's number field as it is stored on the
                                    // PhoneNumber.
                                    val stdNumber = number.number
                                    presenter.saveNumber(contact, stdNumber)
                                    showToast(R.string.common_msg_addok)
                                    Agent.getInstance().onEvent("A70000018")
                                    PermanentWindowService.start(this@AddTopContactActivity)
                                    finish()
                                }
                            })
                    } else {
                        presenter.saveFirstNumber(contact)
                        showToast(R.string.common_msg_addok)
                        Agent.getInstance().onEvent("A70000018")
                        PermanentWindowService.start(this@AddTopContactActivity)
                        finish()
                    }

                }, null
            ).show()
        }
        return true
    }

    /**
     * The filter reset reloads the contact data through reload.
     */
    override fun reset() {
        reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_add_top_contact)
        initView()

        // The fragment is added once in onCreate into the fly container.
        val fragment = ContactListFragment.newInstanceWithType(2)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(com.cylerix.android.dearcall.R.id.fly, fragment).commit();
    }


    override fun onBackPressed() {
        // Starts the service after the default back handling has finished the activity.
        super.onBackPressed()
        PermanentWindowService.start(this)
    }

    companion object {
        fun start(activity: Context) {
            val intent = Intent(
                activity,
                AddTopContactActivity::class.java
            )
            // FLAG_ACTIVITY_NEW_TASK lets start be called from a non-Activity Context such as a
            // service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
