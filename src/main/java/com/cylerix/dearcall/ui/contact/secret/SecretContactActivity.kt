/*
 * Shows the contacts that ContactPresenter loads and lets the user take them off this list.
 * onCreate builds the RecyclerView and the refresh layout, then asks the presenter to load. The
 * presenter answers through showContacts, which fills the adapter, toggles the empty view and
 * closes the footer. Row callbacks from ContactListAdapter open the detail screen or start a call
 * or message. A long press shows a one-entry menu whose confirm dialog hands the contact to
 * removeContact. The options menu opens SecretPasswordActivity with the modify flag set.
 */
package com.cylerix.dearcall.ui.contact.secret

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.call.ResourceIds
import app.call.showToast
import app.call.ui.CallHelper
import app.loading.refresh.RefreshConfig
import app.telephony.ActivityNavigator
import app.tracking.agent.Agent
import app.ui.base.BaseMvpActivity
import app.ui.dialog.DialogUtils
import app.ui.dialog.adapter.DialogItemAdapter
import com.cylerix.common.view.smartrefresh.foot.ClassicsFooter
import com.cylerix.core.R
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel
import ui.main.contact.contract.ContactContract
import ui.main.contact.adapter.ContactListAdapter
import ui.main.contact.presenter.ContactPresenter
import com.github.android.contacts.Contact
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SecretContactActivity : BaseMvpActivity<ContactContract>(), ContactContract.ContactListView, ContactListAdapter.OnContactClickListener {

    /**
     * Assigned in initViews, which onCreate runs before loading, so showContacts and the row
     * callbacks can use it; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var secretContactAdapter: ContactListAdapter

    override fun getTitleResId() = R.string.contact_txt_secretcontact

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_contact_secret)

        initViews()

        // Runs after initViews so the adapter already exists when the presenter calls back with
        // showContacts.
        getPresenter().loadContacts()

        Agent.getInstance().onEvent("A20000020")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.cylerix.android.dearcall.R.menu.menu_secret_contact, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            com.cylerix.android.dearcall.R.id.action_change_code -> {
                Agent.getInstance().onEvent("A20000022")
                // The modify flag makes the passcode screen choose its change mode, but only when
                // a password is already stored there.
                SecretPasswordActivity.launch(this, modify = true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun initViews() {
        secretContactAdapter = ContactListAdapter(this, this)
        // list
        findViewById<RecyclerView>(ResourceIds.listContact)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = secretContactAdapter
        }
        // RefreshView
        findViewById<SmartRefreshLayout>(ResourceIds.pullFl)?.let {
            RefreshConfig.configureRefreshLayout(it)
            // Pull-to-refresh is off and load-more is on; showContacts later marks the footer as
            // having no more data, so the footer shows the text set on the next line.
            it.setEnableRefresh(false)
            it.setEnableLoadMore(true)
            it.setRefreshFooter(ClassicsFooter(it.context).apply { setNoMoreDataText(it.context.getString(com.cylerix.core.R.string.common_txt_nomore)) })
        }
    }

    //取消隐藏
    private class CancelItemClickListener(val contact: Contact, val activity: SecretContactActivity) : AdapterView.OnItemClickListener {
        /**
         * The list dialog from onItemLongClick has just one entry, so position is ignored and any
         * tap opens the confirmation. Confirming dismisses it, asks the presenter to remove the
         * captured contact and shows a toast.
         */
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            DialogUtils.showDialog(activity, activity.getString(com.cylerix.core.R.string.contact_secret_txt_cancelconfirm),
                    activity.getString(com.cylerix.core.R.string.contact_secret_btn_cancellxr),
                    com.cylerix.core.R.string.common_btn_ok, com.cylerix.core.R.string.common_btn_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        activity.getPresenter().removeContact(contact)
                        showToast(com.cylerix.core.R.string.contact_secret_msg_okok)
                    }, null).show()
        }
    }

    /**
     * Called by the presenter with the whole result; an empty list shows the empty-state text, any
     * other list hides the empty view.
     */
    override fun showContacts(list: ArrayList<MainContactModel>) {
        secretContactAdapter.setContacts(list)
        if (list.isEmpty()) {
            showEmptyView(R.string.contact_secret_txt_empty)
        } else {
            setEmptyViewVisible(false)
        }
        // All contacts arrive in one delivery, so the footer is put into its no-more-data state
        // after every call, whether or not the list is empty.
        findViewById<SmartRefreshLayout>(ResourceIds.pullFl)?.finishRefreshWithNoMoreData()
    }

    override fun onItemClick(mainContactModel: MainContactModel) {
        // Falls back to 0L and an empty string when the contact, or the first entry of its phoneNumbers
        // list, is absent.
        ContactDetailActivity.launch(this, mainContactModel.contact?.id ?: 0L, mainContactModel.contact?.phoneNumbers?.firstOrNull()?.normalizedNumber ?: "")
    }

    override fun onCallClick(mainContactModel: MainContactModel) {
        // Rows without a contact are ignored; this method and onMessageClick call the same
        // CallHelper.startCall and differ only in the last argument.
        mainContactModel.contact?.let { CallHelper.startCall(this, it, 1) }
    }

    override fun onMessageClick(mainContactModel: MainContactModel) {
        mainContactModel.contact?.let { CallHelper.startCall(this, it, 2) }
    }

    override fun onItemLongClick(mainContactModel: MainContactModel) {
        // Nothing happens when the row has no contact; otherwise the list dialog gets an empty
        // title and a CancelItemClickListener bound to this contact.
        mainContactModel.contact?.let {
            val list = arrayOf(getString(R.string.contact_secret_btn_cancellxr))
            DialogUtils.showListDialog(this, "", DialogItemAdapter(this, list), CancelItemClickListener(it, this)).show()
        }
    }

    override fun createPresenter(): ContactContract? {
        return ContactPresenter(this)
    }

    companion object Launcher {
        /**
         * Starts the screen with no extras; SecretPasswordActivity calls this after a password
         * check or after first-time setup.
         */
        fun launch(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, SecretContactActivity::class.java))
        }
    }
}
