/*
 * Shows one text row per string resource id and reports each row's clicks and focus changes, with
 * that id and the position, to one OnRecyclerItemListener. setResIdList swaps the list and
 * refreshes every row; the list must be non-null before the RecyclerView counts or binds items,
 * because both use !!.
 */
package me.jalnerel.screenmirror.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemListener

class SettingsRecycleViewAdapter(private val context: Context) : RecyclerView.Adapter<SettingsRecycleViewAdapter.SettingsRecycleViewHolder>() {
	private var listener: OnRecyclerItemListener? = null
	private var resIdList: List<Int>? = null
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsRecycleViewHolder {
		val view = LayoutInflater.from(context)
				.inflate(R.layout.activity_feedback_list_item, parent, false)
		return SettingsRecycleViewHolder(view)
	}
	
	override fun onBindViewHolder(holder: SettingsRecycleViewHolder, position: Int) {
		holder.textView.setText(resIdList!![position])
		holder.itemView.onFocusChangeListener = getOnItemFocusChangeListener(position)
		holder.itemView.setOnClickListener(getOnItemClickListener(position))
		
	}
	
	/**
	 * Both the listener and the list are read at click time, so the id passed is whatever sits at
	 * that position in the current list when the click lands.
	 */
	private fun getOnItemClickListener(position: Int): View.OnClickListener {
		return View.OnClickListener {
			val temp = listener
			if (it != null && temp != null) temp.onItemClickListener(it, resIdList!![position], position)
		}
	}
	
	private fun getOnItemFocusChangeListener(position: Int): View.OnFocusChangeListener {
		return View.OnFocusChangeListener { view, hasFocus ->
			val temp = listener
			if (view != null && temp != null) temp.onItemFocusChangeListener(
					view,
					resIdList!![position],
					position,
					hasFocus
			)
		}
	}
	
	
	
	fun setResIdList(resIdList: List<Int>?) {
		this.resIdList = resIdList
		notifyDataSetChanged()
	}
	
	override fun getItemCount(): Int {
		return resIdList!!.size
	}
	
	class SettingsRecycleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val textView: TextView = view.findViewById(R.id.fragment_settings_item)
		
		
	}
	
	
	
	/**
	 * Replacing or clearing the listener takes effect at once for rows already bound.
	 */
	fun setOnItemListener(listener: OnRecyclerItemListener?) {
		this.listener = listener
	}
}
