/*
 * Shows a busy indicator with a text label: two tinted images spin about the vertical axis at
 * different speeds. Each constructor fills the text, colour, text colour and font fields, either
 * from its arguments or from the TVProgressBar XML attributes, and then calls setView. setView
 * builds the tinted drawables, inflates the layout into this view, applies the text and font, and
 * starts the animation at once. The fields are read only during construction, so changing them
 * later does not change what is drawn.
 */
package me.jalnerel.screenmirror.view.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import me.jalnerel.screenmirror.R

class TVProgressBar : ConstraintLayout {
    private lateinit var canvasImageView: ImageView
    private lateinit var lpImageView: ImageView
    private var canvasDrawable: Drawable? = null
    private lateinit var textView: TextView
    var text: String? = null
    var textColour: Int? = null
    var colour: Int? = null
    var fontFamily: Int? = null

    /**
     * Any null argument falls back to a default: the jalnerel font, the white tint, or the
     * layout's own text colour.
     */
    constructor(
        context: Context,
        text: String?,
        colour: Int?,
        textColour: Int?,
        fontFamily: Int?
    ) : super(context) {
        this.text = text
        this.colour = colour
        this.textColour = textColour
        this.fontFamily = fontFamily

        setView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.TVProgressBar)
        text = a.getString(R.styleable.TVProgressBar_ProgressText)
        // textColour and colour read the same attribute. When it is absent both stay null, so the
        // layout's text colour and the white tint are kept.
        textColour =
            a.getColorStateList(R.styleable.TVProgressBar_ProgressColour)?.defaultColor
        colour = a.getColorStateList(R.styleable.TVProgressBar_ProgressColour)?.defaultColor
        // getResourceId returns the jalnerel font when the attribute is missing, so from XML
        // fontFamily is never null.
        fontFamily = a.getResourceId(R.styleable.TVProgressBar_ProgressFontFamily, R.font.jalnerel)

        // The TypedArray must not be read after recycle, so every value is copied out first.
        a.recycle()

        setView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Reads the same attributes as the two-argument constructor, but defStyleAttr lets a theme
        // attribute supply values that the XML leaves unset.
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.TVProgressBar,
            defStyleAttr, 0
        )
        text = a.getString(R.styleable.TVProgressBar_ProgressText)
        textColour =
            a.getColorStateList(R.styleable.TVProgressBar_ProgressColour)?.defaultColor
        colour = a.getColorStateList(R.styleable.TVProgressBar_ProgressColour)?.defaultColor
        fontFamily = a.getResourceId(R.styleable.TVProgressBar_ProgressFontFamily, R.font.jalnerel)

        a.recycle()

        setView(context)
    }

    private fun setView(context: Context) {
        // mutate() gives each drawable its own state, so the tints below do not change other users
        // of the same drawable resources.
        val lightPanelsDrawable = ResourcesCompat.getDrawable(resources, R.drawable.jalnerel_light_panels, null)
            ?.mutate()
        canvasDrawable = ResourcesCompat.getDrawable(resources, R.drawable.jalnerel_canvas, null)?.mutate()

        // wrappedLightPanels goes to lpImageView. canvasDrawable ends up as the wrapped canvas
        // image shown in canvasImageView.
        val wrappedLightPanels = lightPanelsDrawable?.let { DrawableCompat.wrap(it) }
        val wrappedCanvas = canvasDrawable?.let { DrawableCompat.wrap(it) }

        if (wrappedLightPanels != null) {
            // White is applied first and replaced by colour when one is set; when colour is null
            // the image stays white.
            DrawableCompat.setTint(wrappedLightPanels, ContextCompat.getColor(context, R.color.white))
            colour?.let { DrawableCompat.setTint(wrappedLightPanels, it) }
        }

        if (wrappedCanvas != null) {
            DrawableCompat.setTint(wrappedCanvas, ContextCompat.getColor(context, R.color.white))
            colour?.let { DrawableCompat.setTint(wrappedCanvas, it) }
        }

        canvasDrawable = wrappedCanvas

        // With this as root the layout's views are attached to this ConstraintLayout, and the
        // returned view is this.
        val view = inflate(context, R.layout.widget_tv_progress_bar, this)

        canvasImageView = view.findViewById(R.id.widget_progress_bar_image)
        lpImageView = view.findViewById(R.id.widget_progress_bar_image2)
        textView = view.findViewById(R.id.widget_progress_bar_text)

        // The default font applies only when fontFamily is null, which only the five-argument
        // constructor allows.
        var typeface = ResourcesCompat.getFont(context, R.font.jalnerel)

        fontFamily?.let {
            typeface = ResourcesCompat.getFont(context, it)
        }

        textView.text = text
        textView.typeface = typeface

        textColour?.let { textView.setTextColor(it) }

        canvasImageView.setImageDrawable(canvasDrawable)
        lpImageView.setImageDrawable(wrappedLightPanels)

        canvasImageView.visibility = VISIBLE
        canvasImageView.rotationY = 0f
        lpImageView.visibility = VISIBLE
        // The panels start edge-on at 90 degrees, a quarter turn out of phase with the canvas
        // image at 0.
        lpImageView.rotationY = 90f

        // With a single value, ofFloat animates from the current rotationY, so the canvas image
        // goes from 0 to 360: one full turn per second.
        val first = ObjectAnimator.ofFloat(canvasImageView, "rotationY", 360f)
            .setDuration(1000)

        // The panels go from 90 to 1350, which is 1260 degrees or three and a half turns per
        // second. They end at 1350 mod 360 = 270, edge-on again.
        val second = ObjectAnimator.ofFloat(lpImageView, "rotationY", 1350f)
            .setDuration(1000)

        // With 1000 repeats there are 1001 runs of 1000 ms, about 16.7 minutes. Each repeat
        // restarts from the start value, so the canvas jumps from 360 to 0 (the same angle) and
        // the panels from 270 to 90 (both edge-on), so neither jump is visible.
        first.repeatCount = 1000
        second.repeatCount = 1000

        val set = AnimatorSet()
        set.playTogether(first, second)
        // The animation starts as soon as the view is constructed, whether or not it is attached
        // or visible.
        set.start()
    }
}
