/*
 * Lists the calls held in the traceless repository and opens the contact detail screen for a
 * tapped entry. onCreate sets up the RecyclerView with a vertical divider, reads the list once and
 * gives it to TracelessAdapter together with a click callback. Each TraceViewHolder remembers the
 * record it last bound, and its single click listener passes that record back to the callback,
 * which launches ContactDetailActivity with the record's number.
 */
package com.cylerix.dearcall.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dearcall.R
import com.cylerix.core.dao.model.NonTraceCalls
import com.cylerix.core.module.CoreService
import com.cylerix.dearcall.ui.contact.ContactDetailActivity
import com.google.gson.Gson

import app.call.ResourceIds
import app.telephony.ActivityNavigator
import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView

class TracelessActivity : BaseMvpActivity<BaseView>() {

    companion object {
        fun start(activity: Activity) {
            ActivityNavigator.startActivity(activity, Intent(activity, TracelessActivity::class.java))
        }
    }

    override fun getTitleRes(): Int {
        return com.cylerix.core.R.string.contact_traceless_btn_set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traceless)
        val recyclerView = findViewById<RecyclerView>(ResourceIds.listTraceless)
        recyclerView?.let { it ->
            it.layoutManager = LinearLayoutManager(this)
            // The divider is added only if the drawable resolves; otherwise the list is shown
            // without dividers.
            ContextCompat.getDrawable(it.context, R.drawable.shape_dialog_divider)?.let { drawable ->
                val dividerItemDecoration = DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL)
                dividerItemDecoration.setDrawable(drawable)
                it.addItemDecoration(dividerItemDecoration)
            }
            val list = CoreService.getInstance().callLogModule.getTracelessRepository().nonTraceCalls
            // The callback receives null only when a holder is clicked before its first bind; the
            // let skips the launch in that case.
            it.adapter = TracelessAdapter(list, this) { calls ->
                calls?.let {
                    ContactDetailActivity.launch(this@TracelessActivity, 0, calls.strNumber)
                }
            }
        }
    }

    class TracelessAdapter(
        var list: List<NonTraceCalls>,
        var tracelessActivity: TracelessActivity,
        val itemClick: (NonTraceCalls?) -> Unit
    ) : RecyclerView.Adapter<TracelessAdapter.TraceViewHolder>() {

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Inflates against parent with attachToRoot false, because RecyclerView attaches the item
         * view itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TraceViewHolder {
            val view = LayoutInflater.from(tracelessActivity).inflate(R.layout.item_traceless_list, parent, false)
            return TraceViewHolder(view, itemClick)
        }

        override fun onBindViewHolder(holder: TraceViewHolder, pos: Int) {
            holder.bind(list[pos])
        }

        class TraceViewHolder(itemView: View, itemClick: (NonTraceCalls?) -> Unit) : RecyclerView.ViewHolder(itemView) {
            var textView: TextView = itemView.findViewById(R.id.tv)

            /**
             * Updated on every bind, so the listener set once in init always reports the record
             * currently shown, even after the holder is recycled.
             */
            var calls: NonTraceCalls? = null

            init {
                itemView.setOnClickListener {
                    itemClick.invoke(calls)
                }
            }

            fun bind(nonTraceCalls: NonTraceCalls) {
                calls = nonTraceCalls
                // The row shows the whole record serialized to JSON by Gson rather than a
                // formatted field.
                textView.text = Gson().toJson(nonTraceCalls)
            }
        }
    }
}
