/*
 * Provides an image view with pinch zoom, double-tap zoom and one-finger panning, all kept in one
 * Matrix that is applied as the image matrix. onMeasure records the view size and fits the image
 * while it is unzoomed. fitToView records the fitted size in origWidth and origHeight, and
 * nowScale multiplies that size to give the current content size. onTouch feeds every event to the
 * scale and gesture detectors before it handles dragging. Every change to the matrix then goes
 * through constrainTranslation, so the image never leaves its allowed bounds. The touch mode also
 * decides when the parent may take the gesture back, which happens when a zoomed image is dragged
 * against its left or right edge.
 */
package com.cyvetra.ver2.view.zoomimage

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class ZoomImageView(context: Context, attrs: AttributeSet?): AppCompatImageView(context, attrs), View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    companion object {
        /**
         * This is the horizontal pixel distance an edge drag must move inward before it becomes a
         * normal drag.
         */
        const val TouchSpeed = 30.0f
        /**
         * This is the slack in pixels for treating the image's left or right edge as lying on the
         * view's edge.
         */
        const val EdgeTolerance = 10.0f
    }

    enum class TouchMode {
        NONE, DRAG_NORMAL, DRAG_LEFT, DRAG_RIGHT, ZOOM
    }

    private lateinit var gestureDetector: GestureDetector
    private lateinit var scaleDetector: ScaleGestureDetector

    /**
     * This is the only transform for the image: scaling, double-tap and drag all change it in
     * place, and it is reassigned to imageMatrix.
     */
    var nowMatrix: Matrix? = null
    /**
     * This is a scratch array that getValues fills in constrainTranslation; ACTION_DOWN reads its
     * translation from there.
     */
    private lateinit var matrixValues: FloatArray
    var mode = TouchMode.NONE

    /**
     * These hold the fitted image size at scale 1, in view pixels; times nowScale they give the
     * current content size.
     */
    var origWidth = 0.0f
    var origHeight = 0.0f
    /**
     * This is the zoom relative to the fitted image; the gestures clamp it to the range
     * minScale..maxScale.
     */
    var nowScale = 1.0f
    var minScale = 1.0f
    var maxScale = 4.0f

    /**
     * These are set in onMeasure from the measure specs.
     */
    var viewWidth = 0
    var viewHeight = 0

    /**
     * startPoint moves with each ACTION_MOVE, but lastPoint is set only on ACTION_DOWN.
     */
    private val startPoint = PointF()
    private val lastPoint = PointF()

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Clamping also adjusts the factor so the matrix lands exactly on the limit. For example,
        // with nowScale 3 and a factor of 1.5, the result 4.5 is capped at 4 and the factor
        // becomes 4/3.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            var scaleFactor = detector.scaleFactor
            val preScale = nowScale
            nowScale *= scaleFactor
            if (nowScale > maxScale) {
                nowScale = maxScale
                scaleFactor = maxScale / preScale
            } else if (nowScale < minScale) {
                nowScale = minScale
                scaleFactor = minScale / preScale
            }

            // While the content is not larger than the view on an axis, it scales about the view
            // centre so it stays centred; otherwise it scales about the pinch focus.
            if (origWidth * nowScale <= viewWidth || origHeight * nowScale <= viewHeight) {
                nowMatrix!!.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f)
            } else {
                nowMatrix!!.postScale(scaleFactor, scaleFactor, detector.focusX, detector.focusY)
            }

            constrainTranslation()
            return true
        }

        // 開始
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // The ZOOM mode makes ACTION_MOVE skip drag handling for the rest of the gesture.
            mode = TouchMode.ZOOM

            return true
        }
    }

    init {
        init(context)
    }

    /**
     * MATRIX scale type is required for imageMatrix to take effect; the view listens to its own
     * touches.
     */
    private fun init(context: Context) {
        super.setClickable(true)
        scaleDetector = ScaleGestureDetector(context, ScaleListener())
        nowMatrix = Matrix()
        matrixValues = FloatArray(9)
        imageMatrix = nowMatrix
        scaleType = ImageView.ScaleType.MATRIX

        gestureDetector = GestureDetector(context, this)
        setOnTouchListener(this)
    }

    /**
     * This resets the zoom and centres the image at the largest scale that fits. For example, a
     * 1000x800 view with a 500x500 image gives scale min(2, 1.6) = 1.6, dx 100 and dy 0, so
     * origWidth and origHeight are both 800. When there is no drawable or it has a zero size, only
     * nowScale is reset.
     */
    fun fitToView() {
        nowScale = 1.0f
        val image = drawable

        if (image == null || image.intrinsicWidth == 0 || image.intrinsicHeight == 0) {
            return
        }
        val w: Int = image.intrinsicWidth
        val h: Int = image.intrinsicHeight
        val vw: Int = viewWidth
        val vh: Int = viewHeight

        val scale = (vw / w.toFloat()).coerceAtMost(vh / h.toFloat())

        nowMatrix!!.setScale(scale, scale)

        val redundantYSpace: Float = vh - h * scale
        val redundantXSpace: Float = vw - scale * w
        val dy: Float = redundantYSpace / 2f
        val dx: Float = redundantXSpace / 2f

        nowMatrix!!.postTranslate(dx, dy)
        origWidth = vw - dx * 2f
        origHeight = vh - 2f * dy
        imageMatrix = nowMatrix
    }

    // 依照原始範圍限制移動
    fun constrainTranslation() {
        nowMatrix!!.getValues(matrixValues)
        val transX = matrixValues[Matrix.MTRANS_X]
        val transY = matrixValues[Matrix.MTRANS_Y]
        val deltaX: Float = boundaryOffset(transX, viewWidth.toFloat(), origWidth * nowScale)
        val deltaY: Float = boundaryOffset(transY, viewHeight.toFloat(), origHeight * nowScale)
        if (deltaX != 0f || deltaY != 0f) {
            nowMatrix!!.postTranslate(deltaX, deltaY)
        }
    }

    /**
     * This returns the shift that brings translation into range. Content that fits may sit
     * anywhere in [0, view - content], while larger content must stay in [view - content, 0] so no
     * gap shows. For example, view 1000, content 1600 and translation -700 give a minimum of -600,
     * so it returns 100.
     */
    private fun boundaryOffset(translation: Float, viewSize: Float, contentSize: Float): Float {
        val minTransX: Float
        val maxTransX: Float
        if (contentSize <= viewSize) {
            minTransX = 0f
            maxTransX = viewSize - contentSize
        } else {
            minTransX = viewSize - contentSize
            maxTransX = 0f
        }

        if (translation < minTransX) {
            return -translation + minTransX
        }

        if (translation > maxTransX) {
            return -translation + maxTransX
        }
        return 0f
    }

    // 內容未超出檢視範圍時不移動
    private fun axisDelta(delta: Float, viewSize: Float, contentSize: Float): Float =
        if (contentSize <= viewSize) {
            0f
        } else delta

    // 放大到最大時還原, 否則放大兩倍
    private fun doubleTapZoom(event: MotionEvent) {
        val preScale = nowScale
        if (preScale == maxScale) {
            fitToView()
        } else if (preScale >= minScale) {
            nowScale = (preScale * 2).coerceAtMost(maxScale)
            // 一次放大的比例
            val scaleFactor = nowScale / preScale

            // 以點選位置為中心來放大
            nowMatrix!!.postScale(scaleFactor, scaleFactor, event.x, event.y)
            constrainTranslation()
        }
    }

    override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
        doubleTapZoom(motionEvent)
        // Returning false lets onTouch go on handling the event itself.
        return false
    }

    override fun onDoubleTapEvent(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onDown(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent,
                         velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onLongPress(motionEvent: MotionEvent) {}

    /**
     * Refitting only at scale 1 keeps later layout passes from throwing away the user's zoom.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        if (nowScale == 1.0f) {
            fitToView()
        }
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent,
                          distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onShowPress(motionEvent: MotionEvent) {}

    override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // Both detectors see each event first, so onScaleBegin or onDoubleTap can change mode or
        // the matrix before the switch below runs.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        val curTouchPoint = PointF(event.x, event.y)
        // A second finger forces zoom and keeps the parent from taking the pinch.
        if (event.pointerCount > 1) {
            mode = TouchMode.ZOOM
            parent.requestDisallowInterceptTouchEvent(true)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startPoint.set(curTouchPoint)
                lastPoint.set(startPoint)
                // At scale 1 the mode stays NONE, so moves do nothing and the parent may take the
                // gesture.
                mode = TouchMode.NONE
                if (nowScale > 1.0f) {
                    mode = when {
                        // matrixValues holds what the last constrainTranslation copied. DRAG_LEFT
                        // means the image's left edge lies within EdgeTolerance px of the view's left
                        // edge. DRAG_RIGHT is the same for the right edge.
                        matrixValues[Matrix.MTRANS_X] > -EdgeTolerance -> {
                            // 可拖曳到最左邊
                            TouchMode.DRAG_LEFT
                        }
                        // For example, origWidth 800 at scale 2 gives 1600; with view 1000 and
                        // translation -600, 1600 - 1000 - 600 = 0 < 10, so the mode is DRAG_RIGHT.
                        origWidth * nowScale - viewWidth + matrixValues[Matrix.MTRANS_X] < EdgeTolerance -> {
                            // 可拖曳到最右邊
                            TouchMode.DRAG_RIGHT
                        }
                        else -> {
                            // 拖曳
                            TouchMode.DRAG_NORMAL
                        }
                    }
                }
            }

            // In ZOOM or NONE mode a move does not pan.
            MotionEvent.ACTION_MOVE -> if (mode == TouchMode.DRAG_NORMAL || mode == TouchMode.DRAG_LEFT
                    || mode == TouchMode.DRAG_RIGHT) {
                // 拖曳圖片, 需要時才抓取the ImageView的事件
                // 讓 the ImageView處理其它事件
                if (nowScale > 1.0f) {
                    parent.requestDisallowInterceptTouchEvent(true)

                    // Because lastPoint is fixed at ACTION_DOWN, this dx is the total horizontal
                    // travel since the finger went down.
                    val dx = curTouchPoint.x - lastPoint.x
                    Log.v("Johnson", "Motion event dx : $dx , Mode : $mode")
                    // Dragging outward at an edge hands the gesture to the parent, while travel of
                    // more than TouchSpeed inward turns into a normal drag.
                    if (mode == TouchMode.DRAG_LEFT) {
                        if (dx > 0.0f) {
                            parent.requestDisallowInterceptTouchEvent(false)
                            mode = TouchMode.NONE
                        } else if (dx < -TouchSpeed) {
                            mode = TouchMode.DRAG_NORMAL
                        }
                    }
                    if (mode == TouchMode.DRAG_RIGHT) {
                        if (dx < 0.0f) {
                            parent.requestDisallowInterceptTouchEvent(false)
                            mode = TouchMode.NONE
                        } else if (dx > TouchSpeed) {
                            mode = TouchMode.DRAG_NORMAL
                        }
                    }
                } else {
                    // When not zoomed in, the parent may intercept.
                    parent.requestDisallowInterceptTouchEvent(false)
                }

                // startPoint is reset below, so each move applies only the step since the previous
                // event.
                val dx: Float = curTouchPoint.x - startPoint.x
                val dy: Float = curTouchPoint.y - startPoint.y

                val sdx: Float = axisDelta(dx, viewWidth.toFloat(), origWidth * nowScale)
                val sdy: Float = axisDelta(dy, viewHeight.toFloat(), origHeight * nowScale)

                nowMatrix!!.postTranslate(sdx, sdy)
                constrainTranslation()

                startPoint.set(curTouchPoint.x, curTouchPoint.y)
            }

            // Lifting one of several fingers ends the drag, and no panning resumes until a new
            // ACTION_DOWN.
            MotionEvent.ACTION_POINTER_UP -> {
                mode = TouchMode.NONE
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Reassigning the matrix after each event shows in-place changes, and returning true
        // consumes every touch.
        imageMatrix = nowMatrix
        invalidate()
        return true
    }
}
