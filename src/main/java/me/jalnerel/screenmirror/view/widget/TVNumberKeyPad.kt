/*
 * Provides an on-screen keypad for typing an IPv4 address into its own edit field, with
 * highlighting for focus-based navigation. init inflates the layout and then runs initView,
 * initAction, callback and initEditText in that order, because the later steps use the lateinit
 * views that initView binds. Digit and dot presses append to the field, where IpTextFilter accepts
 * or rejects the resulting text. The back button removes the character before the cursor. Focus
 * changes and presses start short color animations on the buttons.
 */
package me.jalnerel.screenmirror.view.widget

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import me.jalnerel.screenmirror.R

class TVNumberKeyPad : ConstraintLayout{
    /**
     * Only this constructor builds the keypad immediately by calling init.
     */
    constructor(context: Context): super(context) { this.init() }
    constructor(context: Context, attrs:AttributeSet): super(context, attrs) {}
    constructor(context: Context, attrs:AttributeSet, defStyle:Int): super(context, attrs, defStyle) {}

    /**
     * Root returned by inflating the layout into this layout; all child lookups go through it.
     */
    private lateinit var view: View

    private lateinit var number0: Button
    private lateinit var number1: Button
    private lateinit var number2: Button
    private lateinit var number3: Button
    private lateinit var number4: Button
    private lateinit var number5: Button
    private lateinit var number6: Button
    private lateinit var number7: Button
    private lateinit var number8: Button
    private lateinit var number9: Button
    private lateinit var numberDot: Button
    private lateinit var back: Button

    /**
     * Callers can read the typed address from this field. It stays null until initView finds
     * R.id.keyboard_edit, so every use goes through a safe call.
     */
    var editText: EditText?= null
        private set

    /**
     * initView must come first, since the listener and field setup would throw on unassigned
     * lateinit buttons.
     */
    fun init() {
        this.view = inflate(getContext(), R.layout.widget_tv_number_keyboard, this)
        this.initView()
        this.initAction()
        this.callback()
        this.initEditText()

    }

    private fun initEditText() {

        editText?.let { it.keyListener = DigitsKeyListener.getInstance("0123456789.:") }
        editText?.let { it.inputType = InputType.TYPE_CLASS_TEXT }

        editText?.let { it.filters = arrayOf(IpTextFilter()) }
        // TYPE_NULL is set last, so text reaches the field through the keypad buttons. The filter
        // set above still checks those appends, because InputFilter runs on edits to the field's
        // Editable.
        editText?.let { it.inputType = InputType.TYPE_NULL }
    }

    // Only lets through text that is a (partial) IPv4 address with octets up to 255
    private class IpTextFilter : InputFilter {
        /**
         * Builds the text the field would hold after dest[dstart, dend) is replaced by
         * source[start, end), then checks it. Returning "" drops the insertion; returning null
         * keeps it as is.
         */
        override fun filter(source:CharSequence, start:Int, end:Int, dest:Spanned, dstart:Int, dend:Int):CharSequence? {
            // A pure deletion has an empty source range and is always allowed, so backspacing can
            // pass through states such as "192.168.".
            if (end > start) {
                val destTxt = dest.toString()
                val resultingTxt = destTxt.substring(0, dstart) +
                        source.subSequence(start, end) +
                        destTxt.substring(dend)
                // 输入的值
                if (!resultingTxt.matches(Regex("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))) {
                    // The pattern allows one to four dot-separated groups of one to three digits,
                    // optionally ending in a dot. For example, "192.168." passes, while "1..2" and
                    // "1.2.3.4.5" fail.
                    return ""
                } else {
                    val splits = resultingTxt.split(Regex("\\."))
                    for (split in splits) {
                        // The regex caps each group at three digits, so toInt cannot overflow. An
                        // empty group after a trailing dot is skipped. For example, "10.256"
                        // splits into 10 and 256 and is rejected.
                        if (split.isNotEmpty() && split.toInt() > 255) {
                            return ""
                        }
                    }
                }
            }
            return null
        }
    }

    /**
     * Each digit button and the dot button pass their character to onClick; back goes to
     * onBackClick.
     */
    private fun callback() {
        number0.setOnClickListener { this.onClick(it as Button, "0") }
        number1.setOnClickListener { this.onClick(it as Button, "1") }
        number2.setOnClickListener { this.onClick(it as Button, "2") }
        number3.setOnClickListener { this.onClick(it as Button, "3") }
        number4.setOnClickListener { this.onClick(it as Button, "4") }
        number5.setOnClickListener { this.onClick(it as Button, "5") }
        number6.setOnClickListener { this.onClick(it as Button, "6") }
        number7.setOnClickListener { this.onClick(it as Button, "7") }
        number8.setOnClickListener { this.onClick(it as Button, "8") }
        number9.setOnClickListener { this.onClick(it as Button, "9") }
        numberDot.setOnClickListener { this.onClick(it as Button, ".") }
        back.setOnClickListener { this.onBackClick(it as Button) }
    }

    /**
     * All twelve buttons share one focus handler, so the focused key is highlighted.
     */
    private fun initAction() {
        number0.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number1.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number2.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number3.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number4.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number5.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number6.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number7.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number8.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        number9.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        numberDot.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }
        back.setOnFocusChangeListener { view: View, hasFocus: Boolean -> this.onFocus(view, hasFocus) }

    }

    /**
     * Binds the buttons and the edit field from the inflated layout, then gives them the same
     * font; only the buttons get the main text color.
     */
    private fun initView() {
        val font = ResourcesCompat.getFont(context, R.font.jalnerel_medium)

        number0 = this.view.findViewById(R.id.keyboard_num_0)
        number1 = this.view.findViewById(R.id.keyboard_num_1)
        number2 = this.view.findViewById(R.id.keyboard_num_2)
        number3 = this.view.findViewById(R.id.keyboard_num_3)
        number4 = this.view.findViewById(R.id.keyboard_num_4)
        number5 = this.view.findViewById(R.id.keyboard_num_5)
        number6 = this.view.findViewById(R.id.keyboard_num_6)
        number7 = this.view.findViewById(R.id.keyboard_num_7)
        number8 = this.view.findViewById(R.id.keyboard_num_8)
        number9 = this.view.findViewById(R.id.keyboard_num_9)
        numberDot = this.view.findViewById(R.id.keyboard_num_dot)
        back = this.view.findViewById(R.id.keyboard_num_back)
        editText = this.view.findViewById(R.id.keyboard_edit)

        number0.typeface = font
        number1.typeface = font
        number2.typeface = font
        number3.typeface = font
        number4.typeface = font
        number5.typeface = font
        number6.typeface = font
        number7.typeface = font
        number8.typeface = font
        number9.typeface = font
        numberDot.typeface = font
        back.typeface = font
        editText?.let { it.typeface = font }

        val textColor = ContextCompat.getColor(getContext(), R.color.jalnerel_main_color)
        number0.setTextColor(textColor)
        number1.setTextColor(textColor)
        number2.setTextColor(textColor)
        number3.setTextColor(textColor)
        number4.setTextColor(textColor)
        number5.setTextColor(textColor)
        number6.setTextColor(textColor)
        number7.setTextColor(textColor)
        number8.setTextColor(textColor)
        number9.setTextColor(textColor)
        numberDot.setTextColor(textColor)
        back.setTextColor(textColor)
    }

    /**
     * Gaining focus sets the grey background at once.
     */
    private fun onFocus(view:View, hasFocus:Boolean) {
        val startColor = ContextCompat.getColor(context, R.color.translucent_grey)
        if (hasFocus) {
            view.setBackgroundColor(startColor)
        } else {
            // Losing focus fades the background from grey to color value 0, which is fully
            // transparent, over 200 ms.
            ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), startColor, 0)
                    .setDuration(200L).start()
        }
    }

    /**
     * The appended character passes through IpTextFilter, so a rejected press leaves the text
     * unchanged.
     */
    private fun onClick(view:Button, number:String) {
        editText?.text?.append(number)
        // Moves the cursor to the end, because onBackClick deletes relative to selectionStart.
        editText?.let { it.setSelection(it.length()) }

        val startColor = ContextCompat.getColor(context, R.color.white)
        val endColor = ContextCompat.getColor(context, R.color.jalnerel_main_color)
        // Sets the whole keypad's background to white, not just the pressed button's. The button's
        // text then animates from white to the main color over 300 ms.
        this.setBackgroundColor(startColor)
        ObjectAnimator.ofObject(view, "textColor", ArgbEvaluator(), startColor, endColor)
                .setDuration(300L).start()
    }

    /**
     * Deletes one character before the cursor, then plays the same press animation as onClick.
     */
    private fun onBackClick(view:Button) {
        val index = editText?.selectionStart
        // The check index > 0 keeps delete within range. For example, with "192." and the cursor
        // at 4, delete(3, 4) leaves "192".
        if (editText?.text.toString() != "" && index != null && index > 0) {
            editText?.text?.delete(index -1, index)
        }
        val startColor = ContextCompat.getColor(context, R.color.white)
        val endColor = ContextCompat.getColor(context, R.color.jalnerel_main_color)
        this.setBackgroundColor(startColor)
        ObjectAnimator.ofObject(view, "textColor", ArgbEvaluator(), startColor, endColor)
                .setDuration(300L).start()
    }
}
