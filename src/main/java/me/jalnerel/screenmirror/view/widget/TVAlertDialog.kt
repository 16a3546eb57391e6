/*
 * Builds and shows a TV dialog from an inflated layout. The layout has a title, optional content
 * text, a close button and an optional single row of cards from the given list. The dialog is
 * shown first, and its window content is then replaced with the inflated view. After that the
 * views are wired: the button dismisses the dialog, and the card row gets a Leanback adapter and
 * takes focus.
 */
package me.jalnerel.screenmirror.view.widget

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.conf.StreamingMediaConfiguration
import me.jalnerel.screenmirror.model.StreamingMedia
import me.jalnerel.screenmirror.view.presenter.CardPresenter

object TVAlertDialog {
    private const val TAG = "TVAlertDialog"

    /**
     * JvmOverloads also generates a Java overload without the list. A null context throws at the
     * builder.
     */
    @JvmStatic
    @JvmOverloads
    fun make(
        context: Context?,
        title: CharSequence?,
        content: CharSequence?,
        parent: ViewGroup?,
        list: List<StreamingMedia?>? = null
    ) {
        val builder = AlertDialog.Builder(context!!)
        // The parent only supplies layout parameters; attachToRoot is false, so the view is not
        // added to it.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.widget_tv_alert_dialog, parent, false)

        view.findViewById<TextView>(R.id.tv_dialog_title).apply {
            text = title
        }

        // The content view is made visible only for non-empty content; otherwise it keeps the
        // visibility from the layout.
        if (content != null && content.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tv_dialog_content).apply {
                text = content
                visibility = View.VISIBLE
            }
        }

        val dialog: AlertDialog = builder.create()
        // show() must come first so that setContentView below replaces the content AlertDialog
        // installs while showing.
        dialog.show()

        val window = dialog.window
        window!!.setContentView(view)
        view.findViewById<Button>(R.id.tv_dialog_btn).apply {
            // The close button dismisses the dialog it belongs to.
            setText(R.string.close)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }

            })
        }

        // The card row appears with a card for each item of the list.
        if (list?.isNotEmpty() == true) {
            view.findViewById<HorizontalGridView>(R.id.tv_dialog_card_list).apply {
                visibility = View.VISIBLE
                // One row with 30 px between cards, centred vertically.
                setNumRows(1)
                setItemSpacing(30)
                setGravity(Gravity.CENTER_VERTICAL)
                // The listener only logs the selected position.
                setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(
                        parent: RecyclerView, child: RecyclerView.ViewHolder,
                        position: Int, subposition: Int
                    ) {
                        super.onChildViewHolderSelected(parent, child, position, subposition)
                        Log.d(TAG, "onChildViewHolderSelected: $position")
                    }

                    override fun onChildViewHolderSelectedAndPositioned(
                        parent: RecyclerView,
                        child: RecyclerView.ViewHolder,
                        position: Int,
                        subposition: Int
                    ) {
                        super.onChildViewHolderSelectedAndPositioned(
                            parent,
                            child,
                            position,
                            subposition
                        )
                        Log.d(TAG, "onChildViewHolderSelectedAndPositioned: $position")
                    }
                })

                // CardPresenter renders each item, ArrayObjectAdapter holds the list, and
                // ItemBridgeAdapter feeds both to the grid's RecyclerView.
                val presenter = CardPresenter()
                val rowsAdapter = ArrayObjectAdapter(presenter)
                rowsAdapter.addAll(0, list)
                val bridgeAdapter = ItemBridgeAdapter(rowsAdapter)
                setAdapter(bridgeAdapter)
                // Focus goes to the card row so remote navigation starts there, and the helper
                // adds a focus highlight to the card views.
                requestFocus()
                FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter)
            }
        }
    }
}
