/*
 * Shows the contact list, either in a normal mode with an add button or in a picker mode without
 * it, chosen by the fragment argument. When READ_CONTACTS is already granted, onViewCreated builds
 * the list and schedules a delayed forced load through the presenter. Otherwise
 * checkContactPermission passes setupList as the callback of a permission request. The presenter
 * reports back through onContactsLoaded, which fills the adapter and schedules a retry after an
 * empty forced load. Adapter click callbacks log an event and then start a call or message, open
 * the detail screen, or open the secret password screen.
 */
package app.contact.list

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.call.ResourceIds
import app.call.ui.CallHelper
import app.loading.refresh.RefreshConfig
import app.main.contact.adapter.ContactListAdapter
import app.main.contact.filter.ContactFilter
import app.main.contact.presenter.ContactPresenter
import app.main.contact.view.ContactView
import app.permission2.PermissionManager
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.base.BaseFragment
import com.cylerix.common.view.smartrefresh.foot.ClassicsFooter
import com.cylerix.core.R
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.cylerix.dearcall.ui.contact.secret.SecretPasswordActivity
import com.cylerix.dearcall.ui.main.contact.model.MainContactModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ContactListFragment : BaseFragment<ContactView>(), ContactView.ContactsLoadCallback,
    ContactListAdapter.ContactClickListener {

    /**
     * Stays null until setupList runs, so the adapter calls before that do nothing.
     */
    private var adapter: ContactListAdapter? = null
    /**
     * Holds the single pending delayed load, so a new schedule can first remove the previous one
     * from the list view's queue and never leave two queued.
     */
    private var refreshTask: RefreshTask? = null
    /**
     * Set in onAttach only when the host context implements ContactFilter. While it is null, the
     * reset and match steps are skipped.
     */
    private var listener: ContactFilter? = null
    /**
     * Replaced in onViewCreated by the value from the arguments.
     */
    private var fromType: Int = FROM_MODE_NORMAL

    override fun onContactsLoaded(contacts: ArrayList<MainContactModel>, forceLoad: Boolean) {
        listener?.reset()
        adapter?.setContacts(contacts)
        if (contacts.isEmpty()) {
            showEmptyText(R.string.contact_txt_empty)
            // Only an empty forced load schedules a retry, and the retry is itself forced, five
            // seconds later.
            if (forceLoad) {
                refreshTask?.let {
                    view?.findViewById<RecyclerView>(ResourceIds.listContact)?.removeCallbacks(it)
                }
                refreshTask = RefreshTask(supportPresenter, true)
                view?.findViewById<RecyclerView>(ResourceIds.listContact)?.postDelayed(refreshTask, 5000)
            }
        } else {
            setEmptyViewVisible(false)
        }
        // Load-more is enabled in setupList. This ends any running footer load and switches it to
        // the no-more text set there.
        view?.findViewById<SmartRefreshLayout>(ResourceIds.pullFl)?.finishRefreshWithNoMoreData()
    }

    override fun createModule(): ContactView {
        return ContactPresenter(this)
    }

    override fun onCallClick(mainContactModel: MainContactModel) {
        val activity = safeActivity ?: return
        val contact = mainContactModel.contact ?: return
        Agent.getInstance().onEvent("A20000003")
        CallHelper.startCall(activity, contact, 1)
    }

    override fun onContactClick(mainContactModel: MainContactModel) {
        val activity = safeActivity ?: return
        // A click is ignored when the filter matches the contact. With no filter or no contact,
        // the detail screen still opens.
        if (mainContactModel.contact?.let { listener?.matches(it) } == true) return
        Agent.getInstance().onEvent("A20000005")
        // A missing contact or number falls back to id 0 and an empty number.
        val contactId = mainContactModel.contact?.id ?: 0L
        val number = mainContactModel.contact?.phoneNumbers?.firstOrNull()?.number ?: ""
        ContactDetailActivity.launch(activity, contactId, number)
    }

    override fun onMessageClick(mainContactModel: MainContactModel) {
        val activity = safeActivity ?: return
        val contact = mainContactModel.contact ?: return
        Agent.getInstance().onEvent("A20000004")
        CallHelper.startCall(activity, contact, 2)
    }

    override fun onTopClick() {
        val activity = safeActivity ?: return
        SecretPasswordActivity.launch(activity)
    }

    fun checkContactPermission() {
        val list = view?.findViewById<RecyclerView>(ResourceIds.listContact)
        if (list == null)
            return
        // Before setupList runs, adapter is null and counts as empty, so the permission is
        // requested.
        if ((adapter?.itemCount ?: 0) == 0) {
            PermissionHelper.getInstance().requestContactsPermission(safeActivity) {
                setupList()
            }
        }
    }

    fun setupList() {
        // Each call replaces the adapter, so the list shows nothing until the next
        // onContactsLoaded.
        adapter = ContactListAdapter(this, this)
        adapter?.mode = fromType
        view?.findViewById<RecyclerView>(ResourceIds.listContact)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        view?.findViewById<SmartRefreshLayout>(ResourceIds.pullFl)?.apply {
            RefreshConfig.configureRefreshLayout(this)
            // Pull-to-refresh is off; only the load-more footer is used.
            setEnableRefresh(false)
            setEnableLoadMore(true)
            val footer = ClassicsFooter(this.context)
            footer.setNoMoreDataText(this.context.getString(R.string.common_txt_nomore))
            setRefreshFooter(footer)
        }

        context?.let {
            val colorStateList =
                ContextCompat.getColorStateList(it, R.color.c5)
            view?.findViewById<FloatingActionButton>(ResourceIds.ivAdd)
                ?.backgroundTintList = colorStateList
        }

        view?.findViewById<FloatingActionButton>(ResourceIds.ivAdd)
            ?.setOnClickListener {
                val activity = safeActivity ?: return@setOnClickListener
                Agent.getInstance().onEvent("A20000024")
                PhoneCallUtils.addContact(activity, "")
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ContactFilter) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.cylerix.android.dearcall.R.layout.fragment_main_contact, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to the normal mode.
        fromType = arguments?.getInt(KEY_FROM_TYPE, FROM_MODE_NORMAL) ?: FROM_MODE_NORMAL

        if (fromType == FROM_MODE_PICKER) {
            requireView().findViewById<FloatingActionButton>(ResourceIds.ivAdd).visibility = View.GONE
        }

        // The presenter receives the mode before any load is scheduled.
        supportPresenter.setMode(fromType)

        if (PermissionManager.getInstance().arePermissionsGranted(context, arrayOf(Manifest.permission.READ_CONTACTS))) {
            setupList()
            refreshTask?.let {
                requireView().findViewById<RecyclerView>(ResourceIds.listContact)?.removeCallbacks(it)
            }
            // The first load is forced and runs one second later from the list view's message
            // queue.
            refreshTask = RefreshTask(supportPresenter, true)
            requireView().findViewById<RecyclerView>(ResourceIds.listContact)?.postDelayed(refreshTask, 1000)
        }
    }

    /**
     * Bundles the presenter and the force flag, so a posted instance can call loadContacts later
     * and can be removed by identity.
     */
    private class RefreshTask constructor(private val supportPresenter: ContactView, private val forceLoad: Boolean) :
        Runnable {
        override fun run() {
            supportPresenter.loadContacts(forceLoad)
        }
    }

    companion object {
        private const val KEY_FROM_TYPE = "key_from_type"
        private const val FROM_MODE_NORMAL = 1
        private const val FROM_MODE_PICKER = 2

        @JvmStatic
        fun newInstance(): ContactListFragment {
            return newInstanceWithType(FROM_MODE_NORMAL)
        }

        /**
         * Any int is accepted. Only FROM_MODE_PICKER hides the add button, and the raw value is
         * passed to the adapter and the presenter.
         */
        fun newInstanceWithType(fromType: Int): ContactListFragment {
            val fragment = ContactListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_FROM_TYPE, fromType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
