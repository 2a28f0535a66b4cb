/*
 * Shows the user's block list and lets them add or remove entries. The presenter fills the list
 * through onNumbersLoaded on every resume, so entries added in the three add screens opened from
 * the floating menu appear when the user returns. A deletion first asks for confirmation. It then
 * removes the row from the adapter at once and asks the presenter to delete the entry. The same
 * empty-state rule is applied after each load and after each deletion.
 */
package com.cylerix.dearcall.ui.main.intercept

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.dialog.DialogUtils
import app.ui.base.BaseMvpActivity
import blacklist.adapter.BlackListAdapter
import blacklist.contract.BlackListView
import blacklist.presenter.BlackListPresenter
import app.tracking.agent.Agent
import com.cylerix.core.R
import com.cylerix.core.agent.FirebaseAnalyticsHelper
import com.cylerix.core.dao.model.BlackNumber
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddCountryActivity
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddKeywordActivity
import com.cylerix.dearcall.ui.main.intercept.style.InterceptAddNumberActivity
import kotlinx.android.synthetic.main.activity_blacklist.*

class BlackListActivity : BaseMvpActivity<BlackListView>(),
    BlackListView.LoadCallback,
    BlackListAdapter.Listener,
    View.OnClickListener {
    private lateinit var blackListAdapter: BlackListAdapter

    override fun onNumbersLoaded(result: ArrayList<BlackNumber>?) {
        hideLoading()
        // A list holding only one null element counts as empty, just like a null or zero-size
        // list; the adapter is then cleared and the empty message shown.
        if (result.isNullOrEmpty() || (result.size == 1 && result[0] == null)) {
            blackListAdapter.setNumbers(null)
            showEmpty(R.string.block_txt_empty)
        } else {
            blackListAdapter.setNumbers(result)
            showEmpty(false)
        }
    }

    // Each floating button opens its add screen and closes the menu with animation; clicks from
    // any other view are ignored.
    override fun onClick(view: View?) {
        when (view) {
            fabNumber -> {
                InterceptAddNumberActivity.start(this)
                fabMenu.close(true)
            }
            fabCountry -> {
                InterceptAddCountryActivity.start(this)
                fabMenu.close(true)
            }
            fabKeyword -> {
                InterceptAddKeywordActivity.start(this)
                fabMenu.close(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.dearcall.R.layout.activity_blacklist)
        fabMenu.setClosedOnTouchOutside(true)
        fabNumber.setOnClickListener(this)
        fabCountry.setOnClickListener(this)
        fabKeyword.setOnClickListener(this)
        initView()
        blackListAdapter = BlackListAdapter(this)
        // The list view is used only if present, and the adapter must already exist when it is
        // attached here.
        list?.let {
            it.setLayoutManager(LinearLayoutManager(it.context))
            it.adapter = blackListAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, not only on first creation, so the list reflects
        // entries added or changed on other screens.
        presenter.loadNumbers()
    }

    // Builds a readable label for the confirmation message from the entry's type. It falls back to
    // the keyword for unlisted types and for a type 4 entry without a name.
    override fun onDeleteClick(blackNumber: BlackNumber) {
        var s: String = blackNumber.interceptKeyword
        when (blackNumber.type) {
            4 -> if (!TextUtils.isEmpty(blackNumber.name)) {
                s = blackNumber.name
            }
            // For example, country name A with dial code 44 gives A(+44).
            5 -> s = String.format("%s(+%s)", blackNumber.countryName, blackNumber.dialCode) // 国家码
            // Types 1, 3 and 2 put a matching string resource in front of the keyword.
            1 -> s = String.format("%s%s", getString(R.string.addblock_txt_startas), blackNumber.interceptKeyword, blackNumber.dialCode)
            3 -> s = String.format("%s%s", getString(R.string.addblock_txt_endas), blackNumber.interceptKeyword, blackNumber.dialCode)
            2 -> s = String.format("%s%s", getString(R.string.addblock_txt_include), blackNumber.interceptKeyword, blackNumber.dialCode) // 包含关键字
        }
        DialogUtils.showDialog(
            this,
            getString(R.string.contact_txt_cancelconfirm, s),
            null,
            R.string.common_btn_ok,
            R.string.common_btn_cancel,
            DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
                val index = blackListAdapter.getNumbers()?.indexOf(blackNumber)
                // The position is read before removal because notifyItemRemoved needs the row's
                // old index. It is null when the adapter holds no list, and then no change is
                // posted.
                blackListAdapter.getNumbers()?.remove(blackNumber)
                if (index != null) {
                    blackListAdapter.notifyItemRemoved(index)
                }
                // 调用删除接口
                presenter.deleteNumber(blackNumber)
                // Each confirmed deletion records one event in each of the two tracking services.
                Agent.get().onEvent("A30000021")
                FirebaseAnalyticsHelper.onEvent(this, "cancel_block")
                // Repeats the empty rule from onNumbersLoaded: no rows, or a single row holding
                // null, shows the empty message. Otherwise the view is left as it is.
                when {
                    blackListAdapter.itemCount == 0 -> showEmpty(R.string.block_txt_empty)
                    blackListAdapter.itemCount == 1 && blackListAdapter.getNumbers()?.get(0) == null -> showEmpty(R.string.block_txt_empty)
                }
                di.dismiss()
            },
            null
        ).show()
    }

    companion object {
        /**
         * Starts the screen with a plain explicit intent that carries no extras.
         */
        fun launch(activity: Context) = activity.startActivity(Intent(activity, BlackListActivity::class.java))
    }

    override fun createPresenter() = BlackListPresenter(this)

    override fun getTitleRes(): Int = R.string.block_txt_myblocklisttitle

    // Only type 4 entries open contact details, always with id 0. The number is chosen in order:
    // strNumber if set, then the bare keyword when dialCode is 0, otherwise a plus sign, the dial
    // code and the keyword.
    override fun onItemClick(blackNumber: BlackNumber) {
        if (blackNumber.type == 4) {
            if (!TextUtils.isEmpty(blackNumber.strNumber)) {
                ContactDetailActivity.launcher.launch(this, 0L, blackNumber.strNumber)
            } else if (blackNumber.dialCode == 0) {
                ContactDetailActivity.launcher.launch(this, 0L, blackNumber.interceptKeyword)
            } else {
                // For example, dialCode 44 and keyword 2071234567 give +442071234567.
                ContactDetailActivity.launcher.launch(this, 0L, "+${blackNumber.dialCode}${blackNumber.interceptKeyword}")
            }
        }
    }
}
