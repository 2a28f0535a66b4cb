/*
 * Asks for permission to read the call log, then lists the matching call-log entries, each shown
 * as raw JSON text. All list setup waits for the permission callback, so nothing is queried or
 * shown until access is granted. A denial closes the screen. The adapter holds the queried list
 * and the activity, and uses the activity only to inflate row layouts. Each view holder turns one
 * entry into JSON when it is bound.
 */
package com.cylerix.dearcall.test

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dearcall.R
import com.github.android.calllog.CallLogInfo
import com.google.gson.Gson

import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView
import com.cylerix.core.module.contact.ContactManager
import app.permission2.PermissionCallback
import app.permission2.PermissionManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_contact_list.*

class CallLogListActivity : BaseMvpActivity<BaseView>() {

    override fun getTitleRes(): Int {
        return R.string.app_call_name2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        // The list is set up only inside onPermissionsGranted, so the call-log query never runs
        // without READ_CALL_LOG.
        PermissionManager.getInstance().requestPermissions(this,
                arrayOf(
                        Manifest.permission.READ_CALL_LOG
                ),
                object : PermissionCallback() {
                    override fun onPermissionsGranted() {
                        // Copying the synthetic view into a local allows the null check to
                        // smart-cast. If the view is absent, no setup happens and the screen stays
                        // open but empty.
                        val listContact = this@CallLogListActivity.listContact
                        if (listContact != null) {
                            listContact.layoutManager = LinearLayoutManager(this@CallLogListActivity)
                            val drawable = ContextCompat.getDrawable(listContact.context, R.drawable.shape_dialog_divider)
                            // If the divider drawable cannot be loaded, the list still gets its
                            // layout manager and adapter, just without dividers.
                            if (drawable != null) {
                                val dividerItemDecoration = DividerItemDecoration(listContact.context, LinearLayoutManager.VERTICAL)
                                dividerItemDecoration.setDrawable(drawable)
                                listContact.addItemDecoration(dividerItemDecoration)
                            }
                            // addFilter is applied before queryCallLogs, so the returned list
                            // holds only entries that match the CallNumber filter.
                            val queryCallLogs = ContactManager.newCallLogDeleter().apply {
                                addFilter(CallLogInfo.Field.CallNumber,"170")
                            }.queryCallLogs()
                            listContact.adapter = CallLogAdapter(queryCallLogs, this@CallLogListActivity)
                        }
                    }

                    // Any denied permission closes the activity. The denied permission's name is
                    // not used.
                    override fun onPermissionDenied(deniedPermission: String?) {
                        finish()
                    }
                }
        )
    }

    // Wraps the list queried when permission was granted. Nothing here reloads it, so later
    // call-log changes do not appear.
    class CallLogAdapter(
            var callLogs: List<CallLogInfo>,
            var activity: CallLogListActivity
    ) : RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
            val viewItem = LayoutInflater.from(activity).inflate(R.layout.item_call_log_info_list, parent, false)
            return CallLogViewHolder(viewItem)
        }

        override fun getItemCount(): Int {
            return callLogs.size
        }

        override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
            val info = callLogs[position]
            holder.bind(info)
        }

        class CallLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var textView: TextView = itemView.findViewById(R.id.tv)

            fun bind(callLogInfo: CallLogInfo) {
                // A new Gson instance on every bind serializes the whole entry, so the row shows
                // all of its fields as one JSON string.
                val json = Gson().toJson(callLogInfo)
                textView.text = json
            }
        }
    }
}
