/*
 * Runs a floating window hosted by PermanentWindowService. It wires click handlers onto the
 * window's views, shows a three-column grid of top contacts with an 'add' slot, and turns taps
 * into dialing, adding a contact or opening the app. bindClickListeners must run first, because it
 * sets the adapter, recyclerView and noPermissionView; refreshContacts and onWindowShown reach
 * these only through safe calls and do nothing without them. Once a non-empty contact list has
 * loaded, refreshContacts only updates the mark badge. Every action that leaves the window goes
 * through closeWindow, and onGlobalLayout runs once to split the bottom menu into four equal
 * widths.
 */
package app.permanent.window.contact

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.core.module.CoreService
import com.cylerix.core.permission.PermissionHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentService
import com.cylerix.dearcall.ui.caller.service.permanent.PermanentWindowService
import com.cylerix.dearcall.ui.contact.AddTopContactActivity
import com.cylerix.dearcall.ui.loading.LoadingActivity
import com.cylerix.dearcall.ui.main.MainActivity
import com.github.android.contacts.Contact

import app.holder.ListItemHolder
import com.cylerix.core.utils.Logger
import app.permission2.PermissionManager
import app.permission.rom.DeviceUtil
import app.permission.rom.FloatPermissionState
import app.telephony.AvatarColorCache
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent

import io.reactivex.functions.Consumer

import wei.mark.standout.ui.Window

class PermanentContactWindow(val service: PermanentWindowService,
                             val window: Window) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Stays null until a non-empty top-contact list arrives, and refreshContacts uses it as its
     * "already loaded" flag. The adapter is handed this same ArrayList reference, so a delete in
     * the adapter also shrinks this list.
     */
    var contacts: ArrayList<Contact>? = null

    /**
     * The adapter, recyclerView and noPermissionView are assigned only inside bindClickListeners
     * and are null before that call.
     */
    var adapter: ContactAdapter? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    var noPermissionView: View? = null
        private set

    /**
     * Call this once per window, before refreshContacts or onWindowShown. It finishes by
     * registering this object as a global layout listener.
     */
    fun bindClickListeners() {
        val closeView: View = window.findViewById(R.id.iv_window_close)
        closeView.setOnClickListener {
            Logger.debug("PermanentWindow close")
            closeWindow()
        }

        // Closes the window first and only then asks to become the default dialer, the same
        // request the no-permission view leads to.
        val gotoSet: View = window.findViewById(R.id.tv_goto_set)
        gotoSet.setOnClickListener {
            closeWindow()
            PhoneCallUtils.requestDefaultDialer(service)
        }
        // A tap on the window_layout view closes the window.
        val windowLayout: View = window.findViewById(R.id.window_layout)
        windowLayout.setOnClickListener {
            closeWindow()
        }
        // Undoes onContactLongPressed: the title comes back, the "complete" label is hidden and
        // the adapter leaves delete mode.
        val tvComplete: View = window.findViewById(R.id.tv_complete)
        tvComplete.setOnClickListener {
            window.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            window.findViewById<TextView>(R.id.tv_complete).visibility = View.GONE
            adapter?.setDeleteMode(false)
        }
        // The call, settings, contact and mark buttons all follow one pattern. Each checks the
        // permission, closes the window, logs an event, then picks MainActivity when the
        // key_is_complete_new_user flag is set and LoadingActivity otherwise. Every launch carries
        // source 2 and a router type that differs per button: 100 here, 800 for settings and 700
        // for contacts.
        window.findViewById<View>(R.id.view_call).setOnClickListener {
            if (checkPermissionOrShowDialog()) {
                closeWindow()
                Agent.getInstance().onEvent("A70000012")
                val intent = if (isCompleteNewUser()) {
                    Intent(service, MainActivity::class.java)
                } else {
                    Intent(service, LoadingActivity::class.java)
                }
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // Service context, which is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("local_router_from_source", 2)
                intent.putExtra("local_router_type", 100)
                service.startActivity(intent)
            }
        }

        window.findViewById<View>(R.id.view_set).setOnClickListener {
            if (checkPermissionOrShowDialog()) {
                closeWindow()
                Agent.getInstance().onEvent("A60000017")
                val intent = if (isCompleteNewUser()) {
                    Intent(service, MainActivity::class.java)
                } else {
                    Intent(service, LoadingActivity::class.java)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("local_router_from_source", 2)
                intent.putExtra("local_router_type", 800)
                service.startActivity(intent)
            }
        }

        window.findViewById<View>(R.id.view_contact).setOnClickListener {
            if (checkPermissionOrShowDialog()) {
                closeWindow()
                Agent.getInstance().onEvent("A70000013")
                val intent = if (isCompleteNewUser()) {
                    Intent(service, MainActivity::class.java)
                } else {
                    Intent(service, LoadingActivity::class.java)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("local_router_from_source", 2)
                intent.putExtra("local_router_type", 700)
                service.startActivity(intent)
            }


        }

        window.findViewById<View>(R.id.iv_mark).setOnClickListener {
            if (checkPermissionOrShowDialog()) {
                closeWindow()
                Agent.getInstance().onEvent("A70000014")
                val intent = if (isCompleteNewUser()) {
                    Intent(service, MainActivity::class.java)
                } else {
                    Intent(service, LoadingActivity::class.java)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val tvMarkCount = window.findViewById<TextView>(R.id.tv_mark_count)
                // The router type follows the badge that refreshContacts sets. For example, a
                // count of 3 leaves the badge visible and sends 400, while a count of 0 hides it
                // and sends 300.
                val router = if (tvMarkCount.visibility == View.VISIBLE) {
                    400
                } else {
                    300
                }
                intent.putExtra("local_router_from_source", 2)
                intent.putExtra("local_router_type", router)
                service.startActivity(intent)
            }
        }


        // Connects adapter events to this window. A delete-icon tap removes the contact from the
        // top contacts, and a long press switches the window into delete mode. An action on a null
        // item (the 'add' slot) opens AddTopContactActivity, and an action on a real contact dials
        // its selectedNumber.
        val listener = object : ContactListener {
            override fun onContactSelected(item: Contact?) {
                Agent.getInstance().onEvent("A70000017")
                CoreService.getInstance().contactModule.removeTopContact(item)
            }

            override fun onContactLongPressed(item: Contact?) {
                Agent.getInstance().onEvent("A70000016")
                window.findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
                window.findViewById<TextView>(R.id.tv_complete).visibility = View.VISIBLE
                adapter?.setDeleteMode(true)
            }

            override fun onContactAction(item: Contact?) {
                if (item == null) {
                    if (checkPermissionOrShowDialog()) {
                        closeWindow()
                        AddTopContactActivity.start(service)
                    }
                } else {
                    if (checkPermissionOrShowDialog()) {
                        closeWindow()
                        Agent.getInstance().onEvent("A70000011")
                        PhoneCallUtils.dialNumber(service, item.selectedNumber)
                    }
                }

            }
        }
        val rv = window.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView = rv
        noPermissionView = window.findViewById(R.id.view_no_permission)
        // If the layout has no recycler view, the adapter stays null and every later setContacts
        // or setDeleteMode call is skipped.
        rv?.let {
            // Three columns means six contacts fill two full rows, which is the count at which
            // getItemCount drops the 'add' slot.
            val lm = GridLayoutManager(service, 3)
            it.layoutManager = lm
            val adapter = ContactAdapter(listener)
            it.adapter = adapter
            this.adapter = adapter
        }
        // onGlobalLayout removes this listener itself, so the resizing runs only after the first
        // layout pass.
        window.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * The flag defaults to false, so when it is unset the buttons open LoadingActivity.
     */
    private fun isCompleteNewUser(): Boolean {
        return ConfigMng.getInstance().getBoolean("key_is_complete_new_user", false)

    }

    /**
     * Updates the mark badge on every call. The contact list is fetched only while contacts is
     * still null.
     */
    fun refreshContacts() {
        val tvMarkCount = window.findViewById<TextView>(R.id.tv_mark_count)
        val ivMark = window.findViewById<ImageView>(R.id.iv_mark)
        val unCalledCount = CoreService.getInstance().callModule.markRepository.getMarkUpdateCount(false)
        // A positive count shows the badge and swaps the icon. A zero count hides the badge and
        // puts the plain icon back.
        if (unCalledCount > 0) {
            tvMarkCount.visibility = View.VISIBLE
            // Counts above 9999 are capped. For example, 12000 shows "9999+" and 42 shows "42".
            if (unCalledCount > 9999) {
                tvMarkCount.text = "9999+"
            } else {
                tvMarkCount.text = unCalledCount.toString()
            }
            ivMark.setImageResource(R.drawable.ic_window_harass_upgrade)
        } else {
            tvMarkCount.visibility = View.GONE
            ivMark.setImageResource(R.drawable.ic_window_harass)
        }

        // A list that has already loaded is not fetched again. onWindowShown rebinds it instead.
        if (contacts != null) {
            return
        }
        // check granted permissions
        val isPhoneStateEnabled = PermissionManager.getInstance().arePermissionsGranted(service,
                PermissionHelper.callLogPermissions)
        val isContactsEnabled = PermissionManager.getInstance().arePermissionsGranted(service,
                PermissionHelper.contactsPermissions)
        // Either the call-log or the contacts permission group is enough to try the fetch.
        if (isPhoneStateEnabled || isContactsEnabled) {
            // need to fetch contacts data...
            CoreService.getInstance().contactModule.getTopContacts().subscribe(object : Consumer<List<Contact>> {
                // The result is copied into a new ArrayList so the adapter can remove items from
                // it. An empty result logs an event and leaves contacts null, so the adapter shows
                // only the 'add' slot and the next refresh fetches again. In both cases the grid
                // is shown and the no-permission view is hidden.
                override fun accept(cts: List<Contact>) {
                    if (!cts.isEmpty()) {
                        contacts = ArrayList(cts)
                    } else {
                        Agent.getInstance().onEvent("A70000015")
                    }
                    noPermissionView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    adapter?.setContacts(contacts)
                }
            })
        } else {
            // With neither permission: if the app could become the default dialer but is not one
            // yet, the no-permission view replaces the grid. Otherwise the grid shows only 'add'.
            if (PhoneCallUtils.canRequestDefaultDialer(service) && !PhoneCallUtils.isDefaultDialer(service)) {
                recyclerView?.visibility = View.GONE
                noPermissionView?.visibility = View.VISIBLE
            } else {// set empty data to show 'add'
                adapter?.setContacts(null)
            }
        }
    }

    /**
     * Logs two events and refreshes. When refreshContacts returned early because contacts were
     * already loaded, this block makes the grid visible again and rebinds the list.
     */
    fun onWindowShown() {
        Agent.getInstance().onEvent("A70000010")
        Agent.getInstance().onEvent("A80000004")
        refreshContacts()
        if (contacts != null) {
            recyclerView?.visibility = View.VISIBLE
            noPermissionView?.visibility = View.GONE
            adapter?.setContacts(contacts)
        }
    }

    /**
     * Every path out of the window calls this method. It hands the window's context to
     * PermanentService.showWindowDelayed before dismissing the service.
     */
    private fun closeWindow() {
        Agent.getInstance().onEvent("A80000005")
        PermanentService.showWindowDelayed(window.context)
        service.dismissService()
    }

    // On Xiaomi devices, shows a hint dialog until the floating window permission is confirmed
    fun checkPermissionOrShowDialog(): Boolean {
        // When the DeviceUtil check is true and the float-permission state is anything other than
        // 1, this shows the in-window dialog and returns false, so the caller skips its action.
        // The OK button closes the window and requests the permission; Cancel only hides the
        // dialog. The button listeners are set again on each call.
        if (DeviceUtil.isXiaomi() &&
                FloatPermissionState.getState(service) != 1) {
            val viewDialog = window.findViewById<FrameLayout>(R.id.view_dialog)
            val dialogMsg = window.findViewById<TextView>(R.id.dialog_msg)
            val dialogTitle = window.findViewById<TextView>(R.id.dialog_title)
            val dialogBtnOk = window.findViewById<TextView>(R.id.dialog_btn_ok)
            val dialogBtnCancel = window.findViewById<TextView>(R.id.dialog_btn_cancel)
            val dialogBtnNeutral = window.findViewById<TextView>(R.id.dialog_btn_neutral)
            dialogTitle.visibility = View.GONE
            viewDialog.visibility = View.VISIBLE
            dialogMsg.text = service.getString(R.string.folat_txt_xiaomifloattsi)
            dialogBtnNeutral.visibility = View.GONE
            dialogBtnCancel.visibility = View.VISIBLE
            dialogBtnCancel.setText(R.string.common_btn_cancel)
            dialogBtnOk.visibility = View.VISIBLE
            dialogBtnOk.setText(R.string.common_btn_ok)
            dialogBtnCancel.setOnClickListener {
                viewDialog.visibility = View.GONE
            }
            dialogBtnOk.setOnClickListener {
                closeWindow()
                FloatPermissionState.requestPermission(service)
            }
            return false
        }
        return true
    }

    /**
     * Holds the same list reference the window owns. Both setters call notifyDataSetChanged, so
     * every visible cell is rebound whenever the list or the delete mode changes.
     */
    class ContactAdapter(private val listener: ContactListener)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var contacts: ArrayList<Contact>? = null
        private var deleteMode = false
        fun setContacts(contacts: ArrayList<Contact>?) {
            this.contacts = contacts
            notifyDataSetChanged()
        }

        fun setDeleteMode(isDeleteMode: Boolean) {
            deleteMode = isDeleteMode
            notifyDataSetChanged()
        }

        // one extra slot for the 'add' item while fewer than six contacts are shown
        override fun getItemCount(): Int {
            // For example, a null or empty list gives 1 (just 'add'), 4 contacts give 5, and 6 or
            // more give exactly the contact count with no 'add' slot.
            return when {
                contacts?.size ?: 0 == 0 -> 1
                contacts?.size ?: 0 < 6 -> (contacts?.size ?: 0) + 1
                else -> contacts?.size ?: 0

            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position at or past the list size (the 'add' slot) produces a null item, and a
            // null item is drawn as 'add'.
            val item = contacts?.takeIf { it.size > position }?.get(position)
            val ivDelete = holder.itemView.findViewById<ImageView>(R.id.iv_delete)
            // The delete icon appears only on real contacts, so the 'add' slot can never be
            // deleted.
            if (deleteMode && item != null) {
                ivDelete.visibility = View.VISIBLE
            } else {
                ivDelete.visibility = View.GONE
            }
            val ivAvatar = holder.itemView.findViewById<AvatarView>(R.id.view_avatar)
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
            if (item == null) {
                ivAvatar.set(holder.itemView.context, null, null, R.drawable.ic_window_add)
                tvName.setTextColor(Color.parseColor("#005eeb"))
                tvName.setText(R.string.common_btn_add)
            } else {

                tvName.setTextColor(Color.parseColor("#E6000000"))
                val color = AvatarColorCache.getInstance().getIdColor(item.id)
                val name = item.displayName?.firstOrNull()?.toString() ?: ""
                ivAvatar.set(holder.itemView.context, item.photoUri, name, color)
                tvName.text = if (item.displayName == null) "" else item.displayName
            }

            // Taps are ignored in delete mode, but a long press still works. A long press on the
            // 'add' slot also turns on delete mode.
            ivAvatar.setOnClickListener {
                if (deleteMode) {
                    return@setOnClickListener
                }
                listener.onContactAction(item)
            }
            ivAvatar.setOnLongClickListener {
                listener.onContactLongPressed(item)
                true
            }
            // Takes the item's index and notifies the removal before the item leaves the shared
            // list, then reports the deletion so the contact module removes it from the top
            // contacts.
            ivDelete.setOnClickListener {
                contacts?.let { notifyItemRemoved(it.indexOf(item)) }
                contacts?.remove(item)
                listener.onContactSelected(item)
            }
        }

        /**
         * Every position uses the same item layout, wrapped in ListItemHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_permanent_window_contact, parent, false)
            return ListItemHolder(itemView)
        }

    }

    /**
     * Removes itself first so the resizing runs once. Versions below Jelly Bean use the older
     * removal method. The menu width is split by four, so a 1000 px menu gives each of the call,
     * contact, mark and settings items 250 px. Any exception ends the resizing without
     * propagating.
     */
    override fun onGlobalLayout() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                window.viewTreeObserver.removeGlobalOnLayoutListener(this)
            } else {
                window.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            val bottomMenu = window.findViewById<LinearLayout>(R.id.bottom_menu)
            val itemWidth = bottomMenu.width / 4
            val callLayoutParams = window.findViewById<LinearLayout>(R.id.view_window_call).layoutParams
            callLayoutParams.width = itemWidth

            var contactLayoutParams = window.findViewById<LinearLayout>(R.id.view_window_contact).layoutParams
            contactLayoutParams.width = itemWidth
            val markLayoutParams = window.findViewById<RelativeLayout>(R.id.view_window_mark).layoutParams
            markLayoutParams.width = itemWidth

            val setLayoutParams = window.findViewById<LinearLayout>(R.id.view_window_set).layoutParams
            setLayoutParams.width = itemWidth
        } catch (e: Exception) {
        }
    }

    /**
     * Events the adapter raises. A null item stands for the 'add' slot in onContactAction and
     * onContactLongPressed.
     */
    interface ContactListener {
        fun onContactSelected(item: Contact?)
        fun onContactLongPressed(item: Contact?)
        fun onContactAction(item: Contact?)
    }

}
