/*
 * Binds parallel lists of labels and drawables into quick-start rows and forwards each row's
 * clicks and focus changes, with its position, to one OnRecyclerItemListener. setList replaces
 * both lists and refreshes every row; it must supply non-null lists before the RecyclerView counts
 * or binds items, because both steps use !!.
 */
package me.jalnerel.screenmirror.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemListener

class QuickStartRecycleViewAdapter(private val context: Context) : RecyclerView.Adapter<QuickStartRecycleViewAdapter.QuickStartRecycleViewHolder>() {
	private var textList: List<String>? = null
	private var imageList: List<Drawable?>? = null
	private var listener: OnRecyclerItemListener? = null
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickStartRecycleViewHolder {
		val view = LayoutInflater.from(context)
				.inflate(R.layout.activity_quick_start_list_item, parent, false)
		return QuickStartRecycleViewHolder(view)
	}
	
	override fun onBindViewHolder(holder: QuickStartRecycleViewHolder, position: Int) {
		// Position must exist in both lists, so imageList needs at least as many entries as
		// textList, whose size alone sets the item count.
		holder.textView.text = textList!![position]
		holder.imageView.setImageDrawable(imageList!![position])
		holder.itemView.onFocusChangeListener = getOnItemFocusChangeListener(position)
		holder.itemView.setOnClickListener(getOnItemClickListener(position))
		
	}
	
	/**
	 * The listener is read when the click happens, so setOnItemListener also affects rows already
	 * shown; with no listener the click is dropped, and null fills the resource-id slot.
	 */
	private fun getOnItemClickListener(position: Int): View.OnClickListener {
		return View.OnClickListener {
			val temp = listener
			if (it != null && temp != null) temp.onItemClickListener(it, null, position)
		}
	}
	
	private fun getOnItemFocusChangeListener(position: Int): View.OnFocusChangeListener {
		return View.OnFocusChangeListener { view, hasFocus ->
			val temp = listener
			if (view != null && temp != null) temp.onItemFocusChangeListener(
					view,
					null,
					position,
					hasFocus
			)
		}
	}
	
	
	
	fun setList(textList: List<String>?, imageList: List<Drawable?>?) {
		this.textList = textList
		this.imageList = imageList
		notifyDataSetChanged()
	}
	
	override fun getItemCount(): Int {
		return textList!!.size
	}
	
	class QuickStartRecycleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val textView: TextView = view.findViewById(R.id.activity_quick_start_item_text)
		val imageView: ImageView = view.findViewById(R.id.activity_quick_start_item_img)
		
		
	}
	
	
	
	fun setOnItemListener(listener: OnRecyclerItemListener?) {
		this.listener = listener
	}
}
