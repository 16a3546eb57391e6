/*
 * Draws panel layout bitmaps scaled to the view's content width, each centred on its centroid and
 * rotated. setPanelLayouts rebuilds both graph maps from the caller's data, keeps earlier
 * selection flags through layoutSelectedMap, and triggers a redraw. selectLayout flips one graph's
 * flag, and onDraw paints unselected graphs first and the selected one last. Coordinates arrive in
 * screen space and are multiplied by screenScaleRatio when used.
 */
package me.jalnerel.screenmirror.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import java.util.Collections
import java.util.HashMap
import java.util.Hashtable
import java.util.LinkedList
import me.jalnerel.plug.panel.JalnerelPanels
import me.jalnerel.screenmirror.api.JalnerelOpenAPI

class LayoutDrawView : View {
    enum class LayoutDrawStatus {
        LAYOUT_DRAW_NORMAL, LAYOUT_DRAW_INVISIBLE
    }

    private val paint = Paint()
    /**
     * Keyed by layout id; rebuilt on each setPanelLayouts call and read by onDraw.
     */
    var layoutBitmaps: MutableMap<String, PanelsLayoutGraph>? = null
    /**
     * Holds the scaled outline paths and centroid for each key of the layouts argument.
     */
    var layoutGraphMap: MutableMap<String, LayoutGraph>? = null

    var centroidMap: Map<String, JalnerelPanels.Coordinate> = HashMap()

    /**
     * Content width divided by the screen width passed to setPanelLayouts; stays 1 until that
     * method runs.
     */
    private var screenScaleRatio = 1f

    /**
     * Carries selection flags from one setPanelLayouts call to the next. Entries are never
     * removed, so a key that returns later gets its old flag back.
     */
    var layoutSelectedMap: MutableMap<String, Boolean> = HashMap()


    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    /**
     * Every constructor calls this, so both graph maps exist before any !! dereference.
     */
    private fun init() {
        layoutBitmaps = Hashtable()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.RED
        paint.strokeWidth = 5f
        layoutGraphMap = Hashtable()
    }

    /**
     * Call only after layout: before it, width is 0 and the ratio becomes 0, which shrinks
     * everything to nothing. Example: content width 960 and screenWidth 1920 give a ratio of 0.5.
     */
    fun setPanelLayouts(
        map: Map<String, Bitmap?>,
        selectedMap: Map<String, Bitmap?>,
        panelsLayoutMap: Map<String, JalnerelOpenAPI.PanelsLayout>,
        layoutStatus: Map<String, LayoutDrawStatus>,
        screenWidth: Int,
        screenHeight: Int,
        layouts: Map<String, List<FloatArray>>
    ) {
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        screenScaleRatio = viewWidth / screenWidth.toFloat()

        // Before the clear, copy the selected flag of each existing graph whose key is still
        // present, so a rebuild does not drop the selection.
        for ((key, value) in map) {
            if (panelsLayoutMap.get(key) == null) {
                continue
            }
            if (layoutBitmaps?.get(key) == null) {
                continue
            }
            val graph: PanelsLayoutGraph = layoutBitmaps!![key]!!
            layoutSelectedMap[key] = graph.selected
        }

        //clear
        layoutBitmaps!!.clear()

        //init layoutBitmaps
        for ((key) in map) {
            // A key with no entry in layoutStatus defaults to normal drawing.
            var status =
                LayoutDrawStatus.LAYOUT_DRAW_NORMAL

            if (layoutStatus.containsKey(key)) {
                status = layoutStatus[key]!!
            }

            // Keys with no panel layout get no graph.
            if (panelsLayoutMap[key] == null) {
                continue
            }
            val selected =
                if (layoutSelectedMap[key] == null) false else layoutSelectedMap[key]!!
            // selectedMap.getValue throws if the key is missing, so selectedMap must cover every
            // key of map that has a panel layout.
            val graph = PanelsLayoutGraph(
                status, panelsLayoutMap.getValue(key).scale,
                key, map.get(key), selectedMap.getValue(key),
                panelsLayoutMap.getValue(key).layoutCentroid,
                panelsLayoutMap.getValue(key).rotation, selected
            )
            layoutBitmaps!!.put(key, graph)
        }

        layoutGraphMap!!.clear()
        // Each FloatArray is a flat list of x,y pairs and must have even length. For example,
        // [0,0,100,0,100,50] at ratio 0.5 becomes a closed triangle through (0,0), (50,0) and
        // (50,25).
        for ((key, lines) in layouts) {
            val pathes: MutableList<Path> =
                LinkedList<Path>()
            for (line in lines) {
                val path = Path()
                var i = 0
                while (i < line.size) {
                    if (i == 0) {
                        path.moveTo(line.get(i) * screenScaleRatio, line.get(i + 1) * screenScaleRatio)
                    } else {
                        path.lineTo(line.get(i) * screenScaleRatio, line.get(i + 1) * screenScaleRatio)
                    }
                    i += 2
                }
                path.close()
                pathes.add(path)
            }

            var status =
                LayoutDrawStatus.LAYOUT_DRAW_NORMAL

            if (layoutStatus.containsKey(key)) {
                status = layoutStatus[key]!!
            }

            // getValue requires every key of layouts to also be in panelsLayoutMap; the centroid
            // is stored already scaled.
            val c = floatArrayOf(
                panelsLayoutMap.getValue(key).layoutCentroid[0] * screenScaleRatio,
                panelsLayoutMap.getValue(key).layoutCentroid[1] * screenScaleRatio
            )
            layoutGraphMap!![key] = LayoutGraph(
                key,
                pathes,
                status,
                c
            )
        }

        // Schedules onDraw so the new graphs appear.
        invalidate()
    }

    /**
     * Ignores unknown ids. The flag survives the next setPanelLayouts through layoutSelectedMap.
     */
    fun selectLayout(layoutID: String, isSelect: Boolean) {
        if (layoutBitmaps!!.containsKey(layoutID)) {
            val graph: PanelsLayoutGraph = layoutBitmaps!![layoutID]!!
            graph.selected = isSelect
            invalidate()
        }
    }

    /**
     * The selected graph is held back and drawn after the others so it lies on top of them.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var selectGraph: PanelsLayoutGraph? = null
        for (graph in layoutBitmaps!!.values) {
            if (!graph.selected) {
                drawOneLayout(graph, canvas)
            } else {
                selectGraph = graph
            }
        }

        if (selectGraph != null) {
            drawOneLayout(selectGraph, canvas)
        }
    }

    /**
     * Draws nothing for invisible graphs or a null bitmap. The translate moves the bitmap's
     * top-left corner to the scaled centroid minus half the scaled size. The scale about that same
     * corner keeps it in place, and the rotate turns the result in degrees around the scaled
     * centroid. Example: a 200×100 bitmap at scale 1, ratio 0.5 and centroid (400,300) gets its
     * corner at (150,125) and a size of 100×50, which centres it at (200,150).
     */
    private fun drawOneLayout(graph: PanelsLayoutGraph, mainCanvas: Canvas) {
        if (graph.status === LayoutDrawStatus.LAYOUT_DRAW_INVISIBLE) {
        } else {
            // Turns on antialiasing and bitmap filtering for all later canvas drawing, which
            // smooths scaled and rotated bitmaps.
            mainCanvas.setDrawFilter(
                PaintFlagsDrawFilter(
                    0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                )
            )
            if (graph.bitmap != null) {
                val matrix = Matrix()
                matrix.postTranslate(
                    graph.centroids[0] * screenScaleRatio - graph.bitmap.width.toFloat() * graph.scale.toFloat() * screenScaleRatio / 2F,
                    graph.centroids[1] * screenScaleRatio - graph.bitmap.height.toFloat() * graph.scale.toFloat() * screenScaleRatio / 2F
                )
                matrix.postScale(
                    graph.scale.toFloat() * screenScaleRatio,
                    graph.scale.toFloat() * screenScaleRatio,
                    graph.centroids[0] * screenScaleRatio - graph.bitmap.width.toFloat() * graph.scale.toFloat() * screenScaleRatio / 2F,
                    graph.centroids[1] * screenScaleRatio - graph.bitmap.height.toFloat() * graph.scale.toFloat() * screenScaleRatio / 2F
                )
                matrix.postRotate(
                    graph.rotation.toFloat(),
                    graph.centroids[0] * screenScaleRatio,
                    graph.centroids[1] * screenScaleRatio
                )
                // A selected graph draws only its selected bitmap, so it shows nothing if that
                // bitmap is null.
                if (graph.selected) {
                    if (graph.bitmapSelected != null) {
                        mainCanvas.drawBitmap(graph.bitmapSelected, matrix, paint)
                    }
                } else {
                    mainCanvas.drawBitmap(graph.bitmap, matrix, paint)
                }
            }
        }
    }

    /**
     * Graph of a single layout
     */
    inner class PanelsLayoutGraph(
        _status: LayoutDrawStatus,
        _scale: Double,
        id: String,
        _bitmap: Bitmap?,
        _bitmapSelected: Bitmap?,
        _centroids: FloatArray,
        _rotation: Int,
        _selected: Boolean
    ) {
        /**
         * Read once by drawOneLayout on every draw; fixed for the life of the graph.
         */
        val status: LayoutDrawStatus
        /**
         * Multiplied with screenScaleRatio to size the bitmap.
         */
        var scale = 1.0
        val layoutID: String
        val bitmap: Bitmap?
        val bitmapSelected: Bitmap?
        val centroids: FloatArray
        /**
         * In degrees, as passed to Matrix.postRotate.
         */
        var rotation = 0
        /**
         * The only field changed after construction, by selectLayout.
         */
        var selected = false

        init {
            status = _status
            layoutID = id
            scale = _scale
            bitmap = _bitmap
            bitmapSelected = _bitmapSelected
            centroids = _centroids
            rotation = _rotation
            selected = _selected
        }
    }

    /**
     * Holds one layout's outline paths and centroid, both already multiplied by screenScaleRatio
     * when built.
     */
    class LayoutGraph(
        mlayoutID: String,
        mlines: List<Path>,
        _status: LayoutDrawStatus,
        _c: FloatArray
    ) {
        val panelPathes: List<Path>
        val layoutID: String
        val status: LayoutDrawStatus
        /**
         * Always false; it is never changed.
         */
        val selected = false
        val c: FloatArray

        init {
            // This wraps the given list rather than copying it, so the caller's list must not be
            // changed afterwards.
            panelPathes = Collections.unmodifiableList<Path>(mlines)
            layoutID = mlayoutID
            status = _status
            c = _c
        }
    }

    companion object {
        private var TAG = LayoutDrawView::class.java.name
    }
}
