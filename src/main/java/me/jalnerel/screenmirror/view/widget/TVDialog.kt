/*
 * Builds a full-screen dialog with a transparent background, a title, a message, OK and Cancel
 * buttons and extra child views, all set up before it is shown. The setters store text and
 * listeners in fields, and also update the views when those views already exist. onCreate runs
 * once, through create() on the first show; it inflates the layout, copies the stored values into
 * it and attaches the queued child views. show() then adds or refreshes the message TextView, so a
 * message set between shows appears on the next show.
 */
package me.jalnerel.screenmirror.view.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.util.DeviceInfoUtils

class TVDialog : Dialog {
    var ok: Button? = null
    var cancel: Button? = null
    private var view: LinearLayout? = null
    private var messageText: String? = null
    private var messageView: TextView? = null
    private var title: TextView? = null
    /**
     * Views queued here are attached only in onCreate, so a view added after the first show is
     * never attached.
     */
    private val childView: MutableList<View> = arrayListOf()
    private var okOnclickListener: OkOnclickListener? = null
    private var cancelOnclickListener: CancelOnclickListener? = null
    private var normalFont: Typeface? = null
    /**
     * onCreate sizes the window to these only when both are non-null; otherwise the window fills
     * the parent.
     */
    private var layoutWidth: Int? = null
    private var layoutHeight: Int? = null
    private var titleText: String? = null
    private var okText: String? = null
    private var cancelText: String? = null

    constructor(context: Context) : super(context) {
        normalFont = ResourcesCompat.getFont(context,R.font.jalnerel)
    }

    constructor(context: Context, layoutWidth: Int, layoutHeight: Int) : super(context) {
        this.layoutWidth = layoutWidth
        this.layoutHeight = layoutHeight

        normalFont = ResourcesCompat.getFont(context,R.font.jalnerel)
    }

    override fun show() {

        // Before the first create() the title view is null, so this does nothing; onCreate then
        // applies titleText instead.
        title?.text = titleText

        // create() runs onCreate on the first show, so the layout is there for the message. Its
        // view is added once and takes the current text on each show.
        create()
        // A null message adds no view. Once the view exists, setting the message back to null
        // leaves the old text showing.
        if (messageText != null) {
            val textView = messageView ?: TextView(context)
            textView.typeface = normalFont
            textView.text = messageText ?: ""

            if (messageView == null) view?.addView(textView)
            messageView = textView
        }

        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_tv_dialog)
        // Clearing these flags lets the window take focus and receive key events for its buttons,
        // while the soft input mode keeps the keyboard hidden.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window fills the screen by default. The size check further down replaces this when
        // the three-argument constructor gave both dimensions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        ok = findViewById(R.id.widget_dialog_ok_button)
        title = findViewById(R.id.widget_dialog_title)

        Log.d("Device", "onCreate: ${DeviceInfoUtils.getDeviceManufacturer()}")

        ok?.typeface = normalFont

        cancel = findViewById(R.id.widget_dialog_cancel_button)
        cancel?.typeface = normalFont
        // The elvis binds tighter than >, so this means (length ?: -1) > -1. It is true for any
        // non-null text, even "", and false only for null.
        if (titleText?.length ?: -1 > -1) {
            title?.visibility = View.VISIBLE
        }
        if (okText?.length ?: -1 > -1) {
            ok?.visibility = View.VISIBLE
        }
        if (cancelText?.length ?: -1 > -1) {
            cancel?.visibility = View.VISIBLE
        }

        title?.text = titleText
        title?.setTypeface(normalFont, Typeface.BOLD)

        view = findViewById(R.id.widget_dialog_view)

        // Children go in the order addChildView received them, after the layout's own children and
        // before the message view that show() appends.
        for (v in childView) {
            view?.addView(v)
        }

        if (layoutWidth != null && layoutHeight != null) {
            window?.setLayout(layoutWidth!!, layoutHeight!!)
        }

        initData()
        initEvent()
    }

    private fun initEvent() {
        // The lambdas read the listener fields at click time, so a listener set after creation is
        // still used.
        ok?.setOnClickListener { okOnclickListener?.onOkOnclick(it) }
        cancel?.setOnClickListener { cancelOnclickListener?.onCancelClick(it) }
    }

    private fun initData() {
        title?.text = titleText ?: ""
        ok?.text = okText ?: ""
        cancel?.text = cancelText ?: ""
    }

    /**
     * The text is only stored here; it reaches the screen on the next show().
     */
    fun setMessage(string: String?) {
        messageText = string
    }

    fun setMessage(resId: Int) {
        messageText = context.getString(resId)
    }

    /**
     * Does not call Dialog's own setTitle. It writes the layout's title view if that exists, and
     * keeps the text so onCreate can apply it.
     */
    override fun setTitle(string: CharSequence?) {
        title?.text = string
        title?.visibility = View.VISIBLE
        titleText = string?.toString()
    }

    override fun setTitle(resId: Int) {
        title?.text = context.getString(resId)
        title?.visibility = View.VISIBLE
        titleText = context.getString(resId)
    }

    fun addChildView(v: View) {
        childView.add(v)
    }

    /**
     * A null listener changes the label and visibility but keeps any listener set earlier. Before
     * creation the button is null, and only cancelText is kept for onCreate.
     */
    fun setCancelOnclickListener(resId: Int, listener: CancelOnclickListener?) {
        cancel?.visibility = View.VISIBLE
        cancel?.text = context.getText(resId)
        cancelText = context.getString(resId)
        if (listener != null) {
            cancelOnclickListener = listener
        }
    }

    fun setCancelOnclickListener(text: String, listener: CancelOnclickListener?) {
        cancel?.visibility = View.VISIBLE
        cancelText = text
        cancel?.text = text
        if (listener != null) {
            cancelOnclickListener = listener
        }
    }

    /**
     * Same rules as the cancel setters: a null listener keeps the previous one, and before
     * creation only okText survives.
     */
    fun setOkOnclickListener(text: String, listener: OkOnclickListener?) {
        ok?.visibility = View.VISIBLE
        ok?.text = text
        okText = text
        if (listener != null) {
            okOnclickListener = listener
        }
    }

    fun setOkOnclickListener(resId: Int, listener: OkOnclickListener?) {
        ok?.visibility = View.VISIBLE
        ok?.text = context.getString(resId)
        okText = context.getString(resId)
        if (listener != null) {
            okOnclickListener = listener
        }
    }

    interface CancelOnclickListener {
        fun onCancelClick(view: View)
    }

    interface OkOnclickListener {
        fun onOkOnclick(view: View)
    }
}
