/*
 * Binds mark types to a RecyclerView of icon-and-name rows and keeps at most one of them selected.
 * A click clears every isSelect flag, toggles the clicked icon, redraws all rows and tells the
 * listener whether a mark is now selected.
 */
package app.call.ui.mark

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.holder.ListItemHolder
import com.cylerix.android.dearcall.R
import com.cylerix.core.R as CoreR
import com.cylerix.core.dao.model.MarkType
import com.syvitia.imageshow.ImageShow
import app.util.DensityUtils

class MarkTypeAdapter(val listener: MarkSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface MarkSelectListener {
        fun onSelectChanged(isSelectOne: Boolean)
    }

    private var markTypes: List<MarkType>? = null

    fun setMarkTypes(markTypes: List<MarkType>?) {
        this.markTypes = markTypes
        notifyDataSetChanged()
    }

    fun getMarkTypes(): List<MarkType>? {
        return markTypes
    }

    override fun getItemCount(): Int {
        return markTypes?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView.findViewById<TextView>(R.id.tvMark)
        val ivView = holder.itemView.findViewById<ImageView>(R.id.ivIcon)
        val markType = markTypes?.get(position)
        // Icons load centred inside a 30 dp square, converted to pixels, over a transparent
        // placeholder.
        val iconSizeOffset = DensityUtils.dp2px(30F)
        ImageShow.getInstance().load(ivView.context, markType?.getIcon(), ivView, CoreR.color.transparent, ImageShow.ImageScaleType.SCALETYPE_CENTERINSIDE, iconSizeOffset, iconSizeOffset)

        view.text = markType?.getName()
        // The icon's selected state mirrors the mark's isSelect flag, which must be non-null here.
        ivView.isSelected = markType?.isSelect!!
        ivView.setOnClickListener {
            // Clearing all flags before the toggle makes the choice single. Clicking an already
            // selected icon flips its view to unselected, stores false and reports false, leaving
            // nothing chosen.
            markTypes?.forEach { it.isSelect = false }
            it.isSelected = !it.isSelected
            markType?.isSelect = it.isSelected
            notifyDataSetChanged()
            listener.onSelectChanged(markType?.isSelect!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mark, parent, false))
    }
}
