/*
 * Shows every contact returned by ContactManager in a vertical list with dividers, one contact per
 * row rendered as raw JSON text. The list is built once in onCreate. The adapter keeps the contact
 * list and the activity, and uses the activity only as the context for inflating rows. Each view
 * holder serializes its contact when it is bound.
 */
package com.cylerix.dearcall.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dearcall.R
import com.github.android.contacts.Contact
import com.google.gson.Gson

import app.ui.base.BaseMvpActivity
import app.ui.mvp.BaseView
import com.cylerix.core.module.contact.ContactManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_contact_list.*

class ContactListActivity : BaseMvpActivity<BaseView>() {

    override fun getTitleRes(): Int {
        return com.cylerix.core.R.string.app_call_name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        // A local copy lets the null check smart-cast the synthetic view. If the view is missing,
        // the list is never set up.
        val listContact = this.listContact
        if (listContact != null) {
            listContact.layoutManager = LinearLayoutManager(this)
            // A missing divider drawable only skips the decoration; the adapter is still attached.
            val drawable = ContextCompat.getDrawable(listContact.context, R.drawable.shape_dialog_divider)
            if (drawable != null) {
                val dividerItemDecoration = DividerItemDecoration(listContact.context, LinearLayoutManager.VERTICAL)
                dividerItemDecoration.setDrawable(drawable)
                listContact.addItemDecoration(dividerItemDecoration)
            }
            // Contacts are read once, at creation. The adapter's list is not refreshed afterwards.
            listContact.adapter = ContactAdapter(ContactManager.getInstance().getContacts(), this)
        }
    }

    class ContactAdapter(
            var contacts: List<Contact>,
            mActivity: ContactListActivity
    ) : RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {

        /**
         * Used only as the context for LayoutInflater in onCreateViewHolder.
         */
        var activity = mActivity

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val viewItem = LayoutInflater.from(activity).inflate(R.layout.item_contact_list, parent, false)
            return ContactViewHolder(viewItem)
        }

        override fun getItemCount(): Int {
            return contacts.size
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            val info = contacts[position]
            holder.bind(info)
        }

        class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var textView: TextView = itemView.findViewById(R.id.tv)

            fun bind(contact: Contact) {
                // A new Gson instance per bind turns the whole contact into a single JSON string
                // for the row's text.
                val json = Gson().toJson(contact)
                textView.text = json
            }
        }
    }
}
