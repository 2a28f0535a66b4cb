/*
 * Shows call log entries in a RecyclerView, with each row holding the number, a timestamp, a
 * status icon, a phone type label and a duration. setCallLogs replaces the whole list and
 * clearCallLogs empties it, and each one redraws every row. onBindViewHolder passes the
 * NumberLabelProvider to each CallLogViewHolder.bind call, which uses it for the label text.
 */
package app.calllog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.dearcall.R
import com.github.android.calllog.CallLogInfo

import app.call.ui.CallHelper
import app.util2.DateFormats
import app.util2.DateUtil

class CallLogAdapter(private val callBack: NumberLabelProvider) :
    RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder>() {

    /**
     * This is the adapter's own copy of the entries, so later changes to the list passed into
     * setCallLogs do not show until setCallLogs is called again.
     */
    private val callLogs = ArrayList<CallLogInfo>()

    /**
     * The old entries are cleared before adding, so entries from earlier calls never pile up.
     */
    fun setCallLogs(callLogList: List<CallLogInfo>) {
        callLogs.clear()
        callLogs.addAll(callLogList)
        notifyDataSetChanged()
    }

    fun clearCallLogs() {
        callLogs.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return callLogs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_phone_number_call_log, parent, false)
        return CallLogViewHolder(view)
    }

    override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
        holder.bind(callLogs[position], callBack)
    }

    class CallLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val timeView: TextView = itemView.findViewById(R.id.tvTime)
        private val statusView: ImageView = itemView.findViewById(R.id.ivStatus)
        private val phoneTypeView: TextView = itemView.findViewById(R.id.tvPhoneType)
        private val phoneNumberView: TextView = itemView.findViewById(R.id.tvPhoneNumber)
        private val durationView: TextView = itemView.findViewById(R.id.tvDuration)

        fun bind(callLogInfo: CallLogInfo, callBack: NumberLabelProvider) {
            phoneNumberView.text = callLogInfo.callNumber
            // The current time is read on every bind, so a row can change format when it is
            // rebound after midnight or after the year turns.
            val nowDate = System.currentTimeMillis()
            val createDate = callLogInfo.date
            // The format is chosen by date: the same day shows only HH:mm, the same year adds
            // MM/dd, and anything older shows yyyy/MM/dd HH:mm.
            if (DateUtil.isSameDay(nowDate, createDate)) {
                timeView.text = DateFormats.format(callLogInfo.date, "HH:mm")
            } else if (DateUtil.isSameYearAsNow(createDate)) {
                timeView.text = DateFormats.format(createDate, "MM/dd HH:mm")
            } else {
                timeView.text = DateFormats.format(createDate, "yyyy/MM/dd HH:mm")
            }

            statusView.setImageResource(CallHelper.getCallLogIcon(callLogInfo))

            // The ", " separator is added to the provider's label even when the duration view is
            // hidden below.
            phoneTypeView.text = callBack.getPhoneTypeLabel(callLogInfo.callNumber) + ", "
            // Calls longer than an hour use the long duration format
            if (callLogInfo.duration > 3600) {
                durationView.text = DateUtil.formatDuration(callLogInfo.duration)
            } else {
                // A duration of exactly 3600 is not greater than 3600, so it still takes this
                // short format.
                durationView.text = DateUtil.formatShortDuration(callLogInfo.duration)
            }
            // A zero duration hides the view with GONE, so it takes no space, even though its text
            // was set above.
            durationView.visibility = if (callLogInfo.duration == 0L) View.GONE else View.VISIBLE
        }
    }

    interface NumberLabelProvider {
        fun getPhoneTypeLabel(phoneNumber: String): String
    }
}
