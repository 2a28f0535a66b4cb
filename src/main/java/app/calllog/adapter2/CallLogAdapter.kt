/*
 * Shows a call log as a RecyclerView list that mixes date header rows and call rows, each type
 * chosen by the model's modelType ordinal. The fragment pushes models in through setData,
 * removeItem or forceRefresh, and every bind passes the current refreshCount to
 * CallLogViewHolder.bind. For call rows, bind fills in contact, block, mark, name and caller
 * details from CoreService only when the model's refreshTimes differs from that count, then draws
 * avatar, title, status icon, count, tip and time. Taps and long presses on a row go back to the
 * OnCallLogClickListener with the bound model.
 */
package app.calllog.adapter2

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.call.ui.CallHelper
import app.util2.DateFormats
import app.telephony.AvatarColorCache
import app.util2.DateUtil
import com.cylerix.android.dearcall.R
import com.cylerix.appcommonres.view.CommonL3_1
import com.cylerix.core.module.CoreService
import com.cylerix.dearcall.ui.main.calllog.model.CallLogModel
import com.cylerix.dearcall.ui.main.calllog.model.CallLogModelType

/**
 * Binds a list of CallLogModel items to rows and forwards row gestures to the listener, which
 * holder callbacks use.
 */
class CallLogAdapter(val fragment: Fragment, var listener: OnCallLogClickListener) :
    RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder>() {

    /**
     * The adapter's own list; setData copies elements into it, so later changes to the caller's
     * list do not reach the adapter.
     */
    protected var callLogModels = arrayListOf<CallLogModel>()

    /**
     * Refresh pass counter compared with each model's refreshTimes in bind; for example, with
     * count 1 a model already at 1 skips its lookups, and after forceRefresh makes it 2 the next
     * bind reloads it and stores 2.
     */
    private var refreshCount = 1

    /**
     * Replaces the whole content and redraws every row.
     */
    fun setData(list: List<CallLogModel>) {
        callLogModels.clear()
        callLogModels.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(callLogModel: CallLogModel) {
        // The index is taken before removal because afterwards the model is no longer in the list;
        // indexOf compares with equals.
        val index = indexOfModel(callLogModel)
        callLogModels.remove(callLogModel)
        notifyItemRemoved(index)
    }

    /**
     * Bumping the counter makes every call row that is bound next redo its CoreService lookups
     * even when the models are unchanged.
     */
    fun forceRefresh() {
        refreshCount++
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return callLogModels.size
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal is the view type, so onCreateViewHolder and the holder's view lookups
        // compare against the same ordinals.
        return callLogModels[position].modelType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
        return when (viewType) {
            // Date headers and any type other than NOR use the date layout; only NOR gets the list
            // layout with the CommonL3_1 view.
            CallLogModelType.DATE.ordinal -> {
                CallLogViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_main_call_log_date,
                        parent,
                        false
                    ), viewType, listener
                )
            }
            CallLogModelType.NOR.ordinal -> {
                CallLogViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_main_call_log_list,
                        parent,
                        false
                    ), viewType, listener
                )
            }
            else -> {
                CallLogViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_main_call_log_date,
                        parent,
                        false
                    ), viewType, listener
                )
            }
        }

    }

    override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
        // An exception thrown while binding is logged, and the holder keeps whatever it showed
        // before.
        try {
            // The adapter's refreshCount is passed so the holder can decide whether this model's
            // details need reloading.
            holder.bind(fragment, callLogModels[position], refreshCount)

        } catch (e: Exception) {
            Log.e("CallLogAdapter", "bind failed at position $position", e)
        }
    }

    fun isListEmpty(): Boolean {
        return callLogModels.isEmpty()
    }


    fun indexOfModel(callLogModel: CallLogModel): Int {
        // Returns -1 when the model is not in the list.
        return callLogModels?.indexOf(callLogModel) ?: -1
    }

    /**
     * Holds either a date header or a call row; which views exist depends on viewType, fixed when
     * the holder is created.
     */
    class CallLogViewHolder(itemView: View, viewType: Int, var listener: OnCallLogClickListener) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Set on each bind and read by the click listeners; while it is still null, before the
         * first bind, gestures report nothing.
         */
        private var callLogModel: CallLogModel? = null
        /**
         * Null for call rows, so date text updates are skipped there through the safe calls.
         */
        private val dateTimeView: TextView? =
            if (viewType == CallLogModelType.NOR.ordinal) null else itemView.findViewById(R.id.tvDateTime)

        /**
         * Present only for NOR rows; other row types skip all call row drawing.
         */
        private val l3View: CommonL3_1? =
            if (viewType == CallLogModelType.NOR.ordinal) itemView.findViewById(R.id.l3_1) else null

        init {
            // A tap anywhere on the row reports the bound model through onItemRemove.
            itemView.setOnClickListener {
                callLogModel?.let {
                    listener.onItemRemove(it)
                }
            }

            // The more button inside the call row reports through onItemClick; date rows have no
            // l3View, so no listener is attached.
            l3View?.ivL3_1More?.setOnClickListener {
                callLogModel?.let {
                    listener.onItemClick(it)
                }
            }

            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire for it.
            itemView.setOnLongClickListener {
                callLogModel?.let {
                    listener.onItemLongClick(it)
                }
                true
            }
        }

        /**
         * Called again whenever a recycled holder gets a new position, so every view it touches is
         * set on each path to avoid leftovers from an earlier model.
         */
        fun bind(fragment: Fragment, callLogModel: CallLogModel, count: Int) {
            this.callLogModel = callLogModel
            when (callLogModel.modelType) {
                CallLogModelType.DATE -> {
                    val dateTime = callLogModel.time
                    // Today shows a fixed string; other dates in the current year show weekday
                    // with MM/dd, and older dates add the year as yyyy/MM/dd.
                    if (DateUtil.isSameDay(System.currentTimeMillis(), dateTime)) {
                        dateTimeView?.setText(R.string.calllog_txt_today)
                    } else if (DateUtil.isSameYearAsNow(dateTime)) {
                        dateTimeView?.text = String.format(
                            "%s, %s",
                            DateUtil.getWeekdayText(fragment.context, dateTime),
                            DateFormats.format(dateTime, "MM/dd")
                        )
                    } else {
                        dateTimeView?.text = String.format(
                            "%s, %s",
                            DateUtil.getWeekdayText(fragment.context, dateTime),
                            DateFormats.format(dateTime, "yyyy/MM/dd")
                        )
                    }
                }
                CallLogModelType.NOR -> {
                    // Reload the caller details only once per refresh pass
                    if (callLogModel.refreshTimes != count) {
                        val callLogInfo = callLogModel.callLogInfo
                        if (callLogInfo != null) {
                            // The results are stored on the model, not the holder, so the next
                            // bind with the same count reuses them without querying again.
                            CoreService.getInstance().run {
                                callLogModel.contact = contactModule.findContactByNumber(callLogInfo.callNumber)
                                callLogModel.isBlackNumber =
                                    callModule.blackRepository.isBlocked(callLogInfo.callNumber)
                                callLogModel.markInfo =
                                    CoreService.getInstance().callModule.markRepository.getMarkInfo(
                                        callLogInfo.callNumber
                                    )
                                callLogModel.callNameInfo =
                                    CoreService.getInstance().callModule.markRepository.queryCallName2(
                                        callLogInfo.callNumber,
                                        false,
                                        null
                                    )
                                // The caller record is fetched only when there is no mark text to
                                // show, since the tip below prefers mark content over caller geo.
                                if (callLogModel.markInfo == null || TextUtils.isEmpty(
                                        callLogModel.markInfo?.getMarkShowContent()
                                    )
                                ) {
                                    //获取BaseCaller用于显示归属地等信息
                                    callLogModel.caller =
                                        CoreService.getInstance().callModule.callerRepository.findCaller(
                                            callLogInfo.callNumber
                                        )
                                }
                            }
                        }
                        // Set even when callLogInfo is null, so a model without call info is not
                        // retried until the next forceRefresh.
                        callLogModel.refreshTimes = count
                    }

                    l3View?.run {

                        // A blocked number with no contact gets the shield drawable; otherwise the
                        // color comes from the contact id, or from the call number when there is
                        // no contact.
                        val icon = if (callLogModel.isBlackNumber && callLogModel.contact == null) {
                            R.drawable.ic_head_shield
                        } else {
                            callLogModel.contact?.let {
                                AvatarColorCache.getInstance().getIdColor(it.id)

                            } ?: AvatarColorCache.getInstance().getNumberColor(
                                context,
                                callLogModel.callLogInfo?.callNumber ?: ""
                            )
                        }

                        // The avatar initial is the first character of the contact's displayName, or empty
                        // when there is no contact.
                        val s = callLogModel.contact?.displayName?.firstOrNull() ?: ""
                        val name = s.toString()
                        ivL3_1.setAvatar(
                            fragment,
                            callLogModel.contact?.photoUri,
                            name,
                            icon
                        )

                        // The title prefers the contact's displayName, then the non-empty callNameInfo
                        // name, then the call's number.
                        var name2 = callLogModel.contact?.displayName
                        if (TextUtils.isEmpty(name2) && callLogModel.callNameInfo != null && !TextUtils.isEmpty(
                                callLogModel.callNameInfo?.name
                            )
                        ) {
                            name2 = callLogModel.callNameInfo?.name
                        }
                        // Falls back to the number only when name2 is still null; an empty
                        // displayName with no usable callNameInfo is shown as empty.
                        tvL3_1Title?.text = name2 ?: callLogModel.callLogInfo?.callNumber
                        callLogModel.callLogInfo?.let {
                            ivL3_1Status.setImageResource(
                                CallHelper.getCallLogIcon(it)
                            )
                        }
                        tvL3_1Count?.text = "(${callLogModel.count})"
                        // A single call hides the count, while for example a count of 3 shows
                        // "(3)".
                        tvL3_1Count?.visibility =
                            if (callLogModel.count <= 1) View.GONE else View.VISIBLE

                        val markInfo = callLogModel.markInfo
                        val showContent = markInfo?.getMarkShowContent(true)
                        // Tip priority is mark content in color t5, then the number in t2 when a
                        // callNameInfo name already fills the title, then the caller's geo in t2;
                        // with none of these the tip is hidden.
                        if (markInfo != null && showContent != null) {
                            tvL3_1Tip.visibility = View.VISIBLE
                            tvL3_1Tip.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.t5
                                )
                            )
                            tvL3_1Tip.text = showContent
                        } else if (callLogModel.callNameInfo != null && !TextUtils.isEmpty(
                                callLogModel.callNameInfo?.name
                            )
                        ) {
                            tvL3_1Tip.visibility = View.VISIBLE
                            tvL3_1Tip.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.t2
                                )
                            )
                            tvL3_1Tip.text = callLogModel.callLogInfo?.callNumber
                        } else {
                            val caller = callLogModel.caller
                            if (caller != null) {
                                tvL3_1Tip.visibility = View.VISIBLE
                                tvL3_1Tip.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.t2
                                    )
                                )
                                tvL3_1Tip.text = caller.geo
                            } else {
                                tvL3_1Tip.visibility = View.GONE
                            }
                        }
                        // A missing call date is formatted as 0 milliseconds.
                        tvL3_1Time?.text =
                            DateFormats.format(callLogModel.callLogInfo?.date ?: 0, "HH:mm")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Row callbacks, each receiving the model bound to the row that was touched.
     */
    interface OnCallLogClickListener {
        fun onItemClick(callLogModel: CallLogModel)
        fun onItemRemove(callLogModel: CallLogModel)
        fun onItemLongClick(callLogModel: CallLogModel)
    }

}
