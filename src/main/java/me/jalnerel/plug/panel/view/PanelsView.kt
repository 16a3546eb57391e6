/*
 * Draws one bitmap centered in the view, scaled by a factor computed once the view has a size.
 * setPanelsBitmap stores the bitmap and posts that computation, onMeasure sizes wrap-content sides
 * from the bitmap, and onDraw applies scaleSize through a scale-then-translate matrix.
 */
package me.jalnerel.plug.panel.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class PanelsView : View {
	/**
	 * Each constructor gives paint the same setup; paint already exists here because Kotlin runs
	 * property initializers right after the super call.
	 */
	constructor(context: Context?) : super(context) {
		paint.color = Color.RED
		paint.strokeWidth = 5f
		paint.style = Paint.Style.FILL
		paint.isAntiAlias = true
	}
	
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
		paint.color = Color.RED
		paint.strokeWidth = 5f
		paint.style = Paint.Style.FILL
		paint.isAntiAlias = true
	}
	
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
			context,
			attrs,
			defStyleAttr
	) {
		paint.color = Color.RED
		paint.strokeWidth = 5f
		paint.style = Paint.Style.FILL
		paint.isAntiAlias = true
	}
	
	private var paint: Paint = Paint()
	private var bitmap: Bitmap? = null
	private val canvasMatrix = Matrix()
	private var scaleSize = 1f
	fun setPanelsBitmap(panelsBitmap: Bitmap?) {
		bitmap = panelsBitmap
		if (panelsBitmap != null) {
			// Posted so width and height are read after layout rather than as zero. In a wider
			// view a wider bitmap uses view width over bitmap width, so a 1000x500 view and
			// 400x200 bitmap give 2.5; a taller bitmap uses heights instead, and a taller view
			// swaps the two cases.
			post {
				scaleSize = if (width > height) {
					width.toFloat() / panelsBitmap.width
					if (panelsBitmap.width > panelsBitmap.height) width.toFloat() / panelsBitmap.width else height.toFloat() / panelsBitmap.height
				} else {
					height.toFloat() / panelsBitmap.height
					
					if (panelsBitmap.width > panelsBitmap.height) height.toFloat() / panelsBitmap.height else width.toFloat() / panelsBitmap.width
				}
				invalidate()
				forceLayout()
				requestLayout()
			}
			
		}
		
		
	}
	
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
		val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
		val width: Int = if (bitmap != null) bitmap!!.width else 0
		val height: Int = if (bitmap != null) bitmap!!.height else 0
		// Wrap-content sides take the bitmap's unscaled size, or 0 with no bitmap; other sides
		// keep what super.onMeasure set.
		if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(width, height)
		} else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(width, heightSpecSize)
		} else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			setMeasuredDimension(widthSpecSize, height)
		}
		
		invalidate()
	}
	
	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		val bitmap = bitmap
		if (canvas == null || bitmap == null) return
		if (bitmap.width > 0) {
			if (bitmap.height > 0) {
				// Scale, then shift by half the leftover space: a 1000x600 view, 400x200 bitmap
				// and scale 2.5 give a 1000x500 image moved down 50.
				canvasMatrix.postScale(scaleSize, scaleSize)
				canvasMatrix.postTranslate((width - bitmap.width * scaleSize) / 2f, (height - bitmap.height * scaleSize) / 2f)
				
				canvas.drawBitmap(bitmap, canvasMatrix, paint)
				// Each draw resets the matrix, so a later redraw scales by scaleSize again.
				canvasMatrix.reset()
			}
		}
		
		
	}
}
