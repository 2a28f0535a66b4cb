/*
 * Shows the details of either a saved contact or a bare phone number. It takes an id and a number
 * from the launching intent and asks the presenter to load a ContactDetailModel. Presenter
 * callbacks store that model and render it through one of two binding paths, and every button and
 * menu action checks whether the model holds a contact before choosing a contact action or a
 * number action. The options menu can be created before or after the model arrives, so menu state
 * is either applied at once or parked in pendingMenuAction until the menu exists. The block,
 * secret and traceless toggles each confirm through a dialog, call the presenter, retitle the menu
 * item and update local state.
 */
package com.cylerix.dearcall.ui.contact

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.appcommonres.view.AvatarView
import com.cylerix.appcommonres.view.font.FontTextView
import com.cylerix.core.R
import com.cylerix.core.dao.model.CallNameInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.call.model.db.Caller
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.PhoneNumberFormatter
import com.cylerix.dearcall.ui.calllog.PhoneNumberCallLogActivity
import com.cylerix.dearcall.ui.caller.PhoneMarkActivity
import com.cylerix.dearcall.ui.contact.model.ContactDetailModel
import com.cylerix.dearcall.ui.contact.model.DetailPhoneItem
import com.cylerix.dearcall.ui.main.MainActivity
import com.cylerix.android.dearcall.R as DearcallR
import com.github.android.contacts.Contact
import com.github.android.contacts.PhoneNumber
import com.google.gson.Gson
import app.call.ResourceIds
import app.call.showToast
import app.call.ui.CallHelper
import app.contact.call.presenter.CallDetailContract
import app.contact.call.presenter.impl.CallDetailPresenter
import app.contact.detail.adapter.DetailPhoneAdapter
import app.telephony.ActivityNavigator
import app.telephony.AvatarColorCache
import app.telephony.PhoneCallUtils
import app.tracking.agent.Agent
import app.ui.base.AppManager
import app.ui.base.BaseMvpActivity
import app.ui.dialog.DialogUtils
import app.util.BundleUtils
import app.util.ClipboardHelper
import java.util.ArrayList
import java.util.HashMap

/**
 * 联系人详情页面
 */
class ContactDetailActivity : BaseMvpActivity<CallDetailContract>(), CallDetailContract.DetailView,
    DetailPhoneAdapter.OnPhoneClickListener {
    /**
     * Zero means the intent carried no id. If phoneNumber is also empty, onCreate closes the
     * screen. The value is echoed back in the finish result.
     */
    private var contactId: Long = 0L
    /**
     * Empty when the intent has no number. Every number-based action uses it when the model has no
     * contact or is not loaded yet, and it is the starting title for an unknown caller.
     */
    private var phoneNumber: String = ""
    /**
     * Null until onDetailLoaded. A null model or a null contact sends actions down the number
     * path. The toggles flip isSecret and isTraceless on this object, so the next tap opens the
     * opposite dialog.
     */
    private var model: ContactDetailModel? = null
    /**
     * Rebuilt on every bind. Its items' isBlack flags, not the model's blackMap, are what
     * refreshCallColors and toggleBlock read to decide whether the screen counts as blocked.
     */
    private var phoneAdapter: DetailPhoneAdapter? = null
    /**
     * Null until onCreateOptionsMenu runs. While it is null, every findItem call below does
     * nothing, which is why menu setup can be deferred.
     */
    private var optionsMenu: Menu? = null
    /**
     * Holds the menu setup requested by a bind that ran before the menu existed. It runs at most
     * once and is then cleared.
     */
    private var pendingMenuAction: java.lang.Runnable? = null
    /**
     * Wall-clock milliseconds of the most recent menu opening, used only for debouncing the event.
     */
    private var lastMenuOpenTime: Long = 0L

    // ──────────────────────────────────────────────
    //  生命周期
    // ──────────────────────────────────────────────

    override fun getTitleResId(): Int = 0

    /**
     * The presenter gets this activity as its view and reports back through onDetailLoaded,
     * onCallerLoaded and onCallNameLoaded.
     */
    override fun createPresenter(): CallDetailContract = CallDetailPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(DearcallR.layout.activity_contact_detail)
        // The event is logged before the intent is checked, so it fires even when the screen
        // closes straight away.
        Agent.getInstance().onEvent("A20000002")

        // 从 Intent 获取数据
        contactId = intent?.getLongExtra(EX_CONTACT_ID, 0L) ?: 0L
        // A missing extra becomes an empty string, so later code never has to handle a null
        // number.
        phoneNumber = intent?.getStringExtra(EX_PHONE_NUMBER) ?: ""

        // With neither an id nor a number there is nothing to load. The screen closes before any
        // listener is bound or the presenter is called, and because model is still null, finish
        // sets no result.
        if (contactId == 0L && phoneNumber.isEmpty()) {
            finish()
            return
        }

        // Listeners are bound before loading starts. Each one copes with a null model by falling
        // back to phoneNumber, so taps during loading still act on the number.
        bindClickListeners()
        loadContact()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(DearcallR.menu.menu_contact_detail, menu)
        optionsMenu = menu
        // The deferred setup runs only after inflation, because it calls findItem on the items
        // just inflated. It is cleared so a second menu creation does not reapply stale values.
        pendingMenuAction?.let {
            it.run()
            pendingMenuAction = null
        }
        return true
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        // 防止快速重复打开菜单的埋点抖动
        if (System.currentTimeMillis() - lastMenuOpenTime > 1000) {
            Agent.getInstance().onEvent("A20000012")
        }
        lastMenuOpenTime = System.currentTimeMillis()
        return super.onMenuOpened(featureId, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Each handled id returns true to consume the selection. Any other id, including a null
        // item, goes to the superclass.
        return when (item?.itemId) {
            DearcallR.id.action_edit -> {
                Agent.getInstance().onEvent("A20000013")
                openContact()
                true
            }
            DearcallR.id.action_copy -> {
                Agent.getInstance().onEvent("A20000014")
                copyPhoneNumber()
                true
            }
            DearcallR.id.action_contact_traceless -> {
                toggleTraceless()
                true
            }
            DearcallR.id.action_contact_secret -> {
                toggleSecret()
                true
            }
            DearcallR.id.action_intercept -> {
                toggleBlock()
                true
            }
            DearcallR.id.action_del -> {
                confirmDeleteContact()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Colors are recomputed from the adapter's block flags on every resume. Before any data
        // loads the adapter is null, so the unblocked scheme is shown.
        refreshCallColors()
    }

    // ──────────────────────────────────────────────
    //  初始化绑定
    // ──────────────────────────────────────────────

    private fun bindClickListeners() {
        // A flat action bar sits against rlTop, which refreshCallColors paints in the same color.
        supportActionBar?.elevation = 0f

        val listPhone = findViewById<RecyclerView>(ResourceIds.listPhoneNumber)
        // The layout manager refuses vertical scrolling, so the number list never scrolls by
        // itself.
        listPhone?.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = false
        }

        // A20000006 → 拨号 / A20000007 → 短信 / A20000008 → 标记 / A20000009 → 添加联系人 / A20000010 → 通话记录
        findViewById<LinearLayout>(ResourceIds.llCall)?.setOnClickListener {
            Agent.getInstance().onEvent("A20000006")
            val contactModel = model?.contact
            // With a loaded contact, the whole contact goes to CallHelper.startCall. Otherwise the
            // intent number is dialed, which also covers taps before loading finishes.
            if (contactModel != null) {
                CallHelper.startCall(this, contactModel, 1)
            } else {
                PhoneCallUtils.dialNumber(this, phoneNumber)
            }
        }

        findViewById<LinearLayout>(ResourceIds.llMsg)?.setOnClickListener {
            Agent.getInstance().onEvent("A20000007")
            val contactModel = model?.contact
            // Same split as the call button, with a different mode value and SMS as the number
            // fallback.
            if (contactModel != null) {
                CallHelper.startCall(this, contactModel, 2)
            } else {
                PhoneCallUtils.sendSms(this, phoneNumber)
            }
        }

        // For a contact, an empty or null phoneNumbers list returns before the event is logged. One entry opens
        // the mark screen directly. More than one shows a chooser.
        findViewById<LinearLayout>(ResourceIds.llTag)?.setOnClickListener {
            val contactModel = model?.contact
            if (contactModel != null) {
                val phones = contactModel.phoneNumbers
                if (phones == null || phones.isEmpty()) return@setOnClickListener
                Agent.getInstance().onEvent("A20000008")
                if (phones.size == 1) {
                    // This local shadows the phoneNumber field, so the field is not used in this
                    // branch.
                    val phoneNumber = phones.firstOrNull()
                    PhoneMarkActivity.launchIfNumberPresent(this, phoneNumber?.normalizedNumber)
                } else {
                    DialogUtils.showListDialog(
                        this,
                        getString(R.string.contact_btn_tag),
                        CallHelper.PhoneNumberAdapter(phones),
                        AdapterView.OnItemClickListener { _, _, position, _ ->
                            PhoneMarkActivity.launchIfNumberPresent(this, contactModel.phoneNumbers[position]?.normalizedNumber)
                        }).show()
                }
            } else {
                // Without a contact the event is always logged and the intent number is passed as
                // it is, even when empty.
                Agent.getInstance().onEvent("A20000008")
                PhoneMarkActivity.launchIfNumberPresent(this, phoneNumber)
            }
        }

        findViewById<LinearLayout>(ResourceIds.llAddContact)?.setOnClickListener {
            Agent.getInstance().onEvent("A20000009")
            // Always uses the intent number. The button is hidden for known contacts in
            // bindKnownContact and shown for unknown callers in bindUnknownCaller.
            PhoneCallUtils.addContact(this, phoneNumber)
        }

        // The map key is every basic variant of each number, from PhoneNumberFormatter, and the
        // value is that number's type. If two entries produce the same variant, the later one wins.
        // A contact whose phoneNumbers list is empty still opens the log, with an empty map.
        findViewById<LinearLayout>(ResourceIds.llCallLog)?.setOnClickListener {
            val callerMap = HashMap<String, PhoneNumber.Type>()
            val contactModel = model?.contact
            // If one number yields three variants, the map gets three keys that all carry that
            // number's type. Null entries in the list are skipped.
            if (contactModel != null && contactModel.phoneNumbers != null) {
                contactModel.phoneNumbers.forEach { phoneNumber ->
                    phoneNumber?.let {
                        PhoneNumberFormatter.getBasicPhoneVariants(this, it.normalizedNumber).forEach { number ->
                            callerMap[number] = it.type
                        }
                    }
                }
                Agent.getInstance().onEvent("A20000010")
                PhoneNumberCallLogActivity.start(this, callerMap)
            } else {
                // On the number path every variant maps to UNKNOWN, because there is no contact to
                // supply a type.
                PhoneNumberFormatter.getBasicPhoneVariants(this, phoneNumber).forEach { number ->
                    callerMap[number] = PhoneNumber.Type.UNKNOWN
                }
                Agent.getInstance().onEvent("A20000010")
                PhoneNumberCallLogActivity.start(this, callerMap)
            }
        }
    }

    private fun loadContact() {
        // Results come back through onDetailLoaded. The activity starts no other load.
        presenter.loadDetail(contactId, phoneNumber)
    }

    // ──────────────────────────────────────────────
    //  UI 绑定
    // ──────────────────────────────────────────────

    /** 已知联系人：标准布局 */
    private fun bindKnownContact() {
        // Does nothing if the model is missing or has no contact, so it is safe to call only from
        // onDetailLoaded after model is set.
        val m = model ?: return
        val contact = m.contact ?: return

        // callerMap and blackMap are both keyed by phone number. Caller values may be null, and
        // blackMap holds each number's blocked flag.
        val callerMap = m.callerMap
        val markInfo = m.markInfo
        val blackMap = m.blackMap
        val callNameInfo = m.callNameInfo

        // The name falls back in three steps: contact displayName if not empty, then the looked-up call
        // name if not empty, then the first phone number's number, set below.
        val displayName = contact.displayName.let {
            if (it.isNullOrEmpty() && callNameInfo != null && !TextUtils.isEmpty(callNameInfo.getName())) {
                callNameInfo.getName()
            } else {
                it
            }
        }

        if (displayName.isNullOrEmpty()) {
            // This is the last fallback: the first phone's raw number. If the contact has no
            // numbers, the text becomes null.
            findViewById<FontTextView>(ResourceIds.tvName)?.text = contact.phoneNumbers?.firstOrNull()?.number
        } else {
            findViewById<FontTextView>(ResourceIds.tvName)?.text = displayName
        }

        val sign = markInfo?.getMarkShowContent()
        // The mark row shows only when the mark content itself is non-null, not merely when
        // markInfo exists.
        if (markInfo != null && sign != null) {
            findViewById<FontTextView>(ResourceIds.tvMarkInfo)?.visibility = View.VISIBLE
            findViewById<FontTextView>(ResourceIds.tvMarkInfo)?.text = sign
        } else {
            findViewById<FontTextView>(ResourceIds.tvMarkInfo)?.visibility = View.GONE
        }

        // A saved contact never shows the add-contact button.
        findViewById<LinearLayout>(ResourceIds.llAddContact)?.visibility = View.GONE

        // A fresh adapter replaces any earlier one. onCallerLoaded later patches rows in whichever
        // adapter is current.
        val items = buildPhoneItems(callerMap, blackMap)
        phoneAdapter = DetailPhoneAdapter(this, items)
        findViewById<RecyclerView>(ResourceIds.listPhoneNumber)?.adapter = phoneAdapter

        // A single blocked number makes the whole contact show as blocked in the intercept menu
        // title.
        var hasBlack = false
        blackMap.forEach {
            if (it.value) hasBlack = true
        }

        val avatarColor = AvatarColorCache.getInstance().getIdColor(contact.id)
        // Uses the first character of the display name, or an empty string when there is no name.
        // The color is keyed by contact.id.
        val letter = displayName?.getOrNull(0)?.toString() ?: ""

        // Without a photo, the avatar shows the letter on the id-derived color.
        if (contact.photoUri.isNullOrEmpty()) {
            findViewById<AvatarView>(ResourceIds.ivAvatar)?.setAvatar(this, null, letter, avatarColor)
        } else {
            findViewById<AvatarView>(ResourceIds.ivAvatar)?.setAvatar(this, contact.photoUri, letter, avatarColor)
        }

        // If the menu already exists, its items are set now. Otherwise the same call is deferred,
        // with hasBlack captured as it is here and the model flags read when the runnable runs.
        optionsMenu?.let {
            applyKnownCallerMenu(m.isTraceless, m.isSecret, hasBlack)
        } ?: run {
            pendingMenuAction = java.lang.Runnable {
                applyKnownCallerMenu(model!!.isTraceless, model!!.isSecret, hasBlack)
            }
        }
    }

    /** 陌生号码：隐藏部分功能 */
    private fun bindUnknownCaller() {
        // Needs only a model, because this path exists precisely when the contact is null.
        val m = model ?: return

        val callerMap = m.callerMap
        val markInfo = m.markInfo
        val blackMap = m.blackMap
        val callNameInfo = m.callNameInfo

        // The intent number is shown first and is replaced by a non-empty call name, the same rule
        // onCallNameLoaded applies later.
        findViewById<FontTextView>(ResourceIds.tvName)?.text = phoneNumber
        if (callNameInfo != null && !TextUtils.isEmpty(callNameInfo.getName())) {
            findViewById<FontTextView>(ResourceIds.tvName)?.text = callNameInfo.getName()
        }

        // Unlike the known path, the row is made visible whenever markInfo exists, whatever
        // getMarkShowContent returns.
        if (markInfo != null) {
            findViewById<FontTextView>(ResourceIds.tvMarkInfo)?.visibility = View.VISIBLE
            findViewById<FontTextView>(ResourceIds.tvMarkInfo)?.text = markInfo.getMarkShowContent()
        } else {
            findViewById<FontTextView>(ResourceIds.tvMarkInfo)?.visibility = View.GONE
        }

        // An unknown number offers the add-contact button.
        findViewById<LinearLayout>(ResourceIds.llAddContact)?.visibility = View.VISIBLE

        val items = buildPhoneItems(callerMap, blackMap)
        phoneAdapter = DetailPhoneAdapter(this, items)
        findViewById<RecyclerView>(ResourceIds.listPhoneNumber)?.adapter = phoneAdapter

        var hasBlack = false
        blackMap.forEach {
            if (it.value) hasBlack = true
        }

        // A blocked number gets the shield drawable. Otherwise it gets a color derived from the
        // number, the same pair of choices used by showBlockConfirm and by the unblock dialog.
        if (hasBlack) {
            findViewById<AvatarView>(ResourceIds.ivAvatar)?.setAvatar(this, null, null, R.drawable.ic_head_shield)
        } else {
            val c = AvatarColorCache.getInstance().getNumberColor(this, phoneNumber)
            findViewById<AvatarView>(ResourceIds.ivAvatar)?.setAvatar(this, null, null, c)
        }

        // The deferred runnable captures m and hasBlack from this bind, so it applies them even if
        // model is replaced before the menu exists.
        optionsMenu?.let {
            applyUnknownCallerMenu(m.isTraceless, hasBlack)
        } ?: run {
            pendingMenuAction = java.lang.Runnable {
                applyUnknownCallerMenu(m.isTraceless, hasBlack)
            }
        }
    }

    /**
     * Produces one item per callerMap entry, in HashMap iteration order rather than the contact's
     * own order. A number missing from blackMap counts as unblocked. For example, callerMap {A to
     * x, B to null} with blackMap {A to true} gives items (A, x, true) and (B, null, false).
     */
    private fun buildPhoneItems(
        callerMap: HashMap<String, Caller?>,
        blackMap: HashMap<String, Boolean>
    ): ArrayList<DetailPhoneItem> {
        val list = ArrayList<DetailPhoneItem>()
        callerMap.forEach { (phone, caller) ->
            val isBlack = blackMap[phone] ?: false
            list.add(DetailPhoneItem(phone, caller, isBlack))
        }
        return list
    }

    private fun refreshCallColors() {
        // Any single blocked item switches the whole top area to the intercept icons and the t5
        // theme text color. A missing or empty adapter yields the normal scheme.
        var isBlock = false
        phoneAdapter?.phoneItems?.forEach {
            if (it.isBlack) isBlock = true
        }

        val textColor: Int
        val callColor: Int
        if (isBlock) {
            textColor = BundleUtils.getThemeColor(this, R.attr.attr_t5)
            findViewById<AppCompatImageView>(ResourceIds.ivCall)?.setImageResource(R.drawable.ic_personal_phone_intercept)
            findViewById<TextView>(ResourceIds.tvCall)?.setTextColor(textColor)
            findViewById<AppCompatImageView>(ResourceIds.ivMsg)?.setImageResource(R.drawable.ic_personal_message_intercept)
            findViewById<TextView>(ResourceIds.tvMsg)?.setTextColor(textColor)
            findViewById<AppCompatImageView>(ResourceIds.ivTag)?.setImageResource(R.drawable.ic_personal_sign_intercept)
            findViewById<TextView>(ResourceIds.tvTag)?.setTextColor(textColor)
            callColor = Color.parseColor("#ffeded")
        } else {
            textColor = BundleUtils.getThemeColor(this, R.attr.attr_t4)
            findViewById<AppCompatImageView>(ResourceIds.ivCall)?.setImageResource(R.drawable.ic_personal_phone)
            findViewById<TextView>(ResourceIds.tvCall)?.setTextColor(textColor)
            findViewById<AppCompatImageView>(ResourceIds.ivMsg)?.setImageResource(R.drawable.ic_personal_message)
            findViewById<TextView>(ResourceIds.tvMsg)?.setTextColor(textColor)
            findViewById<AppCompatImageView>(ResourceIds.ivTag)?.setImageResource(R.drawable.ic_personal_sign)
            findViewById<TextView>(ResourceIds.tvTag)?.setTextColor(textColor)
            callColor = Color.parseColor("#f5fafb")
        }

        // The status bar, the top layout and the action bar all get the same color, so they read
        // as one band.
        setStatusBarColor(callColor)
        findViewById<RelativeLayout>(ResourceIds.rlTop)?.setBackgroundColor(callColor)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(callColor))
    }

    // ──────────────────────────────────────────────
    //  操作方法
    // ──────────────────────────────────────────────

    private fun toggleBlock() {
        // Blocked state comes from the adapter rows, because the block and unblock dialogs update
        // those rows through markAllBlack and unmarkAllBlack rather than the model's blackMap.
        var isBlock = false
        phoneAdapter?.phoneItems?.forEach {
            if (it.isBlack) isBlock = true
        }

        val contact = model?.contact
        if (contact != null) {
            if (isBlock) {
                DialogUtils.showDialog(
                    this,
                    getString(R.string.contact_txt_cancelconfirm, contact.displayName),
                    "",
                    R.string.common_btn_ok,
                    R.string.common_btn_cancel,
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // The contact is unblocked as a whole. All rows are cleared and the colors
                        // are redrawn, so the next tap offers blocking again.
                        presenter.unblockContact(contact)
                        optionsMenu?.findItem(DearcallR.id.action_intercept)?.title =
                            getString(R.string.contact_btn_block)
                        phoneAdapter?.unmarkAllBlack()
                        refreshCallColors()
                    },
                    null
                ).show()
            } else {
                // This question is asked only while the key_is_agree_sync_black_data flag is
                // unset. Both buttons set the flag to true, so it never appears again, and they
                // differ only in the value passed to setAutoPostBlackNumber. Either button then
                // goes on to the block confirmation.
                if (!ConfigMng.getInstance().getBoolean("key_is_agree_sync_black_data", false)) {
                    val okListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        ConfigMng.getInstance().putBoolean("key_is_agree_sync_black_data", true)
                        ConfigMng.getInstance().applyChanges()
                        ConfigService.getInstance().getSettingModule().setAutoPostBlackNumber(true)
                        Agent.getInstance().onEvent("A40000028")
                        confirmBlockContact(contact)
                    }
                    val cancelListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        ConfigMng.getInstance().putBoolean("key_is_agree_sync_black_data", true)
                        ConfigMng.getInstance().applyChanges()
                        ConfigService.getInstance().getSettingModule().setAutoPostBlackNumber(false)
                        Agent.getInstance().onEvent("A40000029")
                        confirmBlockContact(contact)
                    }
                    Agent.getInstance().onEvent("A40000027")
                    val dialog = DialogUtils.showSimpleDialog(
                        this,
                        getString(R.string.tag_txt_warning1),
                        R.string.common_btn_ok1,
                        R.string.common_btn_cancel,
                        okListener,
                        cancelListener
                    )
                    dialog.show()
                    // Back presses and outside taps cannot dismiss this dialog, so one of the two
                    // buttons must run and set the flag before blocking continues.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    confirmBlockContact(contact)
                }
            }
            refreshCallColors()
        } else {
            // 陌生号码
            if (isBlock) {
                DialogUtils.showDialog(
                    this,
                    getString(R.string.contact_txt_cancelconfirm, phoneNumber),
                    "",
                    R.string.common_btn_ok,
                    R.string.common_btn_cancel,
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Unblocking a bare number also restores the number-colored avatar that
                        // the shield replaced.
                        presenter.removeNumberFromBlacklist(phoneNumber)
                        val c = AvatarColorCache.getInstance().getNumberColor(this, phoneNumber)
                        findViewById<AvatarView>(ResourceIds.ivAvatar)?.setAvatar(this, null, null, c)
                        optionsMenu?.findItem(DearcallR.id.action_intercept)?.title =
                            getString(R.string.contact_btn_block)
                        phoneAdapter?.unmarkAllBlack()
                        refreshCallColors()
                    },
                    null
                ).show()
            } else {
                if (!ConfigMng.getInstance().getBoolean("key_is_agree_sync_black_data", false)) {
                    val okListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        ConfigMng.getInstance().putBoolean("key_is_agree_sync_black_data", true)
                        ConfigMng.getInstance().applyChanges()
                        ConfigService.getInstance().getSettingModule().setAutoPostBlackNumber(true)
                        Agent.getInstance().onEvent("A40000028")
                        showBlockConfirm()
                    }
                    val cancelListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        ConfigMng.getInstance().putBoolean("key_is_agree_sync_black_data", true)
                        ConfigMng.getInstance().applyChanges()
                        ConfigService.getInstance().getSettingModule().setAutoPostBlackNumber(false)
                        Agent.getInstance().onEvent("A40000029")
                        showBlockConfirm()
                    }
                    Agent.getInstance().onEvent("A40000027")
                    val dialog = DialogUtils.showSimpleDialog(
                        this,
                        getString(R.string.tag_txt_warning1),
                        R.string.common_btn_ok1,
                        R.string.common_btn_cancel,
                        okListener,
                        cancelListener
                    )
                    dialog.show()
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                } else {
                    showBlockConfirm()
                }
            }
            refreshCallColors()
        }
    }

    /**
     * Number path for blocking. On OK, the number is blacklisted, the avatar becomes the shield,
     * the intercept item is retitled to cancel, and every row is marked black so refreshCallColors
     * switches to the blocked scheme.
     */
    private fun showBlockConfirm() {
        DialogUtils.showDialog(
            this,
            getString(R.string.contact_txt_blockconfirm, phoneNumber),
            "",
            R.string.common_btn_ok,
            R.string.common_btn_cancel,
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                presenter.addNumberToBlacklist(phoneNumber)
                findViewById<AvatarView>(ResourceIds.ivAvatar)?.setAvatar(this, null, null, R.drawable.ic_head_shield)
                optionsMenu?.findItem(DearcallR.id.action_intercept)?.title =
                    getString(R.string.contact_btn_cancelblock)
                phoneAdapter?.markAllBlack()
                refreshCallColors()
                Agent.getInstance().onEvent("A20000018")
            },
            null
        ).show()
    }

    /**
     * Contact path for blocking. It works like showBlockConfirm but blocks the whole contact
     * through the presenter and leaves the avatar unchanged.
     */
    private fun confirmBlockContact(contact: Contact) {
        DialogUtils.showDialog(
            this,
            getString(R.string.contact_txt_blockconfirm, contact.displayName),
            "",
            R.string.common_btn_ok,
            R.string.common_btn_cancel,
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                presenter.blockContact(contact)
                optionsMenu?.findItem(DearcallR.id.action_intercept)?.title =
                    getString(R.string.contact_btn_cancelblock)
                phoneAdapter?.markAllBlack()
                refreshCallColors()
                Agent.getInstance().onEvent("A20000018")
            },
            null
        ).show()
    }

    /**
     * Copies the normalized form of a number. Without a contact, it copies the intent number
     * exactly as given.
     */
    private fun copyPhoneNumber() {
        val contact = model?.contact
        if (contact != null) {
            val phoneNumbers = contact.phoneNumbers
            // Exactly one number is copied at once. Any other case opens a chooser over the
            // contact's list.
            if (phoneNumbers == null || phoneNumbers.size != 1) {
                DialogUtils.showListDialog(
                    this,
                    getString(R.string.contact_btn_copy),
                    CallHelper.PhoneNumberAdapter(phoneNumbers),
                    AdapterView.OnItemClickListener { _, _, position, _ ->
                        val phone = contact.phoneNumbers[position]
                        ClipboardHelper.copyToClipboard(this, phone?.normalizedNumber)
                        showToast(R.string.contact_msg_copyok)
                    }).show()
            } else {
                ClipboardHelper.copyToClipboard(this, phoneNumbers.firstOrNull()?.normalizedNumber)
                showToast(R.string.contact_msg_copyok)
            }
        } else {
            ClipboardHelper.copyToClipboard(this, phoneNumber)
            showToast(R.string.contact_msg_copyok)
        }
    }

    /**
     * Deletion exists only for saved contacts. The screen closes only when the presenter reports
     * success, and finish then returns the loaded caller map.
     */
    private fun confirmDeleteContact() {
        val contact = model?.contact ?: return
        DialogUtils.showDialog(
            this,
            getString(R.string.contact_txt_deletconfirm),
            "",
            R.string.common_btn_ok,
            R.string.common_btn_cancel,
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                if (presenter.deleteContact(contact.id)) {
                    Agent.getInstance().onEvent("A20000019")
                    finish()
                }
            },
            null
        ).show()
    }

    /**
     * Works only for saved contacts and branches on the model's current flag. Each confirmation
     * calls the presenter, retitles the item and flips isSecret, so the next tap opens the other
     * dialog.
     */
    private fun toggleSecret() {
        val m = model ?: return
        val contact = m.contact ?: return
        if (m.isSecret) {
            DialogUtils.showDialog(
                this,
                getString(R.string.contact_secret_txt_cancelconfirm),
                getString(R.string.contact_secret_btn_cancellxr),
                R.string.common_btn_ok,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    presenter.removeFromSecret(contact)
                    optionsMenu?.findItem(DearcallR.id.action_contact_secret)?.title =
                        getString(R.string.contact_secret_btn_set)
                    showToast(R.string.contact_secret_msg_okok)
                    model?.isSecret = false
                },
                null
            ).show()
        } else {
            DialogUtils.showDialog(
                this,
                getString(R.string.contact_secret_txt_setcomfirm),
                getString(R.string.contact_secret_btn_set),
                R.string.common_btn_ok,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    presenter.addToSecret(contact)
                    optionsMenu?.findItem(DearcallR.id.action_contact_secret)?.title =
                        getString(R.string.contact_secret_btn_cancellxr)
                    showToast(R.string.common_msg_setok)
                    model?.isSecret = true
                    Agent.getInstance().onEvent("A20000017")
                },
                null
            ).show()
        }
    }

    /**
     * Available for both paths, since it needs only the model. Each branch calls the contact
     * method when m has a contact and the number method otherwise, then flips m.isTraceless and
     * retitles the item to match.
     */
    private fun toggleTraceless() {
        val m = model ?: return
        if (m.isTraceless) {
            DialogUtils.showDialog(
                this,
                getString(R.string.contact_traceless_txt_cancelconfirm),
                getString(R.string.contact_traceless_btn_cancel),
                R.string.common_btn_ok,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    val contact = m.contact
                    if (contact != null) {
                        presenter.hideContactCallLogs(contact)
                    } else {
                        presenter.hideNumberCallLogs(phoneNumber)
                    }
                    optionsMenu?.findItem(DearcallR.id.action_contact_traceless)?.title =
                        getString(R.string.contact_traceless_btn_set)
                    showToast(R.string.common_msg_cancelokcancel)
                    m.isTraceless = false
                    Agent.getInstance().onEvent("A20000016")
                },
                null
            ).show()
        } else {
            DialogUtils.showDialog(
                this,
                getString(R.string.contact_traceless_txt_confirm),
                getString(R.string.contact_traceless_btn_set),
                R.string.common_btn_ok,
                R.string.common_btn_cancel,
                DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    val contact = m.contact
                    if (contact != null) {
                        presenter.deleteContactCallLogs(contact)
                    } else {
                        presenter.deleteNumberCallLogs(phoneNumber)
                    }
                    optionsMenu?.findItem(DearcallR.id.action_contact_traceless)?.title =
                        getString(R.string.contact_traceless_btn_cancel)
                    showToast(R.string.common_msg_setok)
                    m.isTraceless = true
                    Agent.getInstance().onEvent("A20000015")
                },
                null
            ).show()
        }
    }

    private fun openContact() {
        val contact = model?.contact ?: return
        // Returns early for an unknown number, where applyUnknownCallerMenu also hides this item.
        PhoneCallUtils.editContact(this, contact.id)
    }

    /**
     * Shows edit and delete, and titles the three toggle items from the given flags. The secret
     * item's visibility is left as it is.
     */
    private fun applyKnownCallerMenu(isTraceless: Boolean, isSecret: Boolean, isBlock: Boolean) {
        optionsMenu?.findItem(DearcallR.id.action_edit)?.setVisible(true)
        optionsMenu?.findItem(DearcallR.id.action_contact_traceless)?.title =
            getString(if (isTraceless) R.string.contact_traceless_btn_cancel else R.string.contact_traceless_btn_set)
        optionsMenu?.findItem(DearcallR.id.action_contact_secret)?.title =
            getString(if (isSecret) R.string.contact_secret_btn_cancellxr else R.string.contact_secret_btn_set)
        optionsMenu?.findItem(DearcallR.id.action_intercept)?.title =
            getString(if (isBlock) R.string.contact_btn_cancelblock else R.string.contact_btn_block)
        optionsMenu?.findItem(DearcallR.id.action_del)?.setVisible(true)
    }

    /**
     * Hides edit, secret and delete, because those need a saved contact. Traceless and intercept
     * stay available with state-based titles.
     */
    private fun applyUnknownCallerMenu(isTraceless: Boolean, isBlock: Boolean) {
        optionsMenu?.findItem(DearcallR.id.action_edit)?.setVisible(false)
        optionsMenu?.findItem(DearcallR.id.action_contact_traceless)?.title =
            getString(if (isTraceless) R.string.contact_traceless_btn_cancel else R.string.contact_traceless_btn_set)
        optionsMenu?.findItem(DearcallR.id.action_contact_secret)?.setVisible(false)
        optionsMenu?.findItem(DearcallR.id.action_intercept)?.title =
            getString(if (isBlock) R.string.contact_btn_cancelblock else R.string.contact_btn_block)
        optionsMenu?.findItem(DearcallR.id.action_del)?.setVisible(false)
    }

    // ──────────────────────────────────────────────
    //  CallDetailContract.DetailView 回调
    // ──────────────────────────────────────────────

    override fun onDetailLoaded(contactDetailModel: ContactDetailModel) {
        // The model is stored before binding, because both bind methods read it from the field.
        // refreshCallColors runs last because it reads the adapter the bind just created.
        this.model = contactDetailModel
        if (contactDetailModel.contact != null) {
            bindKnownContact()
        } else {
            bindUnknownCaller()
        }
        refreshCallColors()
    }

    override fun onCallerLoaded(phoneNumber: String, caller: Caller?) {
        // Null or empty callers are ignored, so earlier data stays. A real caller updates both the
        // model map, which is returned on finish, and the matching adapter row.
        if (caller != null && !caller.isEmpty()) {
            model?.callerMap?.set(phoneNumber, caller)
            phoneAdapter?.updateCaller(phoneNumber, caller)
        }
    }

    override fun onCallNameLoaded(callNameInfo: CallNameInfo?) {
        // A non-empty call name replaces the title on either path, including a saved contact's
        // display name.
        if (callNameInfo != null && !TextUtils.isEmpty(callNameInfo.getName())) {
            findViewById<FontTextView>(ResourceIds.tvName)?.text = callNameInfo.getName()
        }
    }

    // ──────────────────────────────────────────────
    //  DetailPhoneAdapter.OnPhoneClickListener
    // ──────────────────────────────────────────────

    override fun onPhoneClick(item: DetailPhoneItem?) {
        // Dials the tapped row's number directly, logging the same event as the call button. A
        // null item does nothing.
        item?.let {
            Agent.getInstance().onEvent("A20000006")
            PhoneCallUtils.dialNumber(this, it.phoneNumber)
        }
    }

    // ──────────────────────────────────────────────
    //  其他
    // ──────────────────────────────────────────────

    override fun finish() {
        // A result is set only after a model has loaded. The caller map is sent as Gson JSON under
        // EX_CALLER_MAP, alongside the id and number the screen was opened with.
        val m = model
        if (m != null) {
            val resultIntent = Intent().apply {
                putExtra(EX_CONTACT_ID, contactId)
                putExtra(EX_PHONE_NUMBER, phoneNumber)
                putExtra(EX_CALLER_MAP, Gson().toJson(m.callerMap))
            }
            setResult(Activity.RESULT_OK, resultIntent)
        }
        super.finish()
    }

    override fun onBackPressed() {
        // When AppManager has no MainActivity, one is started through restartMainActivity and this
        // screen closes, instead of taking the default back behavior.
        if (!AppManager.getInstance().hasActivityOfClass(MainActivity::class.java)) {
            MainActivity.restartMainActivity(this)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * These keys serve both the launch intent and the result intent, so callers reading the result
     * use the same names.
     */
    companion object launcher {
        private const val EX_CONTACT_ID = "EX_CONTACT_ID"
        private const val EX_PHONE_NUMBER = "EX_PHONE_NUMBER"
        private const val EX_CALLER_MAP = "EX_CALLER_MAP"

        fun launch(activity: Activity, contactId: Long, phoneNumber: String) {
            // Starts through ActivityNavigator with no request code, so no result is delivered
            // back to the caller.
            val intent = Intent(activity, ContactDetailActivity::class.java)
            intent.putExtra(EX_CONTACT_ID, contactId)
            intent.putExtra(EX_PHONE_NUMBER, phoneNumber)
            ActivityNavigator.startActivity(activity, intent)
        }

        fun launchForResult(fragment: Fragment, contactId: Long, phoneNumber: String, requestCode: Int) {
            // A fragment with no context starts nothing and reports nothing.
            if (fragment.context == null) return
            val intent = Intent(fragment.context, ContactDetailActivity::class.java)
            intent.putExtra(EX_CONTACT_ID, contactId)
            intent.putExtra(EX_PHONE_NUMBER, phoneNumber)
            ActivityNavigator.startActivityForResult(fragment, intent, requestCode)
        }
    }
}
