/*
 * Draws a steering control as an ImageView and shows the pressed segment by overlaying one of four
 * centered bitmaps. On touch-down, onTouch hit-tests the opaque pixels of each icon in order:
 * forward, left, right, charge. It stores the code of the first hit in pressedButton and redraws,
 * and onDraw then paints the matching icon. Each press is reported to onButtonListener with state
 * 0, and each release or cancel with state 1, after which the code resets to 0. All four bitmaps
 * must be assigned before the view receives touches, since a miss on earlier icons goes on to read
 * the later ones.
 */
package com.qihoo.smarthome.sweeper.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

class SteeringWheelView : ImageView, View.OnTouchListener {

    lateinit var forwardButtonIcon: Bitmap
    lateinit var leftButtonIcon: Bitmap
    lateinit var rightButtonIcon: Bitmap
    lateinit var chargeButtonIcon: Bitmap

    /**
     * Code of the held button: 0 for none, 1 for forward, then the companion values for left,
     * right and charge. onDraw and the listener use the same codes.
     */
    private var pressedButton = 0
    var onButtonListener: OnButtonListener? = null

    interface OnButtonListener {
        /**
         * button is one of the codes 1 to 4; state is 0 on press and 1 on release or cancel.
         */
        fun onButtonStateChanged(button: Int, state: Int)
    }

    constructor(context: Context?) : super(context) {
        setOnTouchListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setOnTouchListener(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (pressedButton) {
            1 -> drawCenteredBitmap(canvas, forwardButtonIcon)
            STATE_LEFT -> drawCenteredBitmap(canvas, leftButtonIcon)
            STATE_RIGHT -> drawCenteredBitmap(canvas, rightButtonIcon)
            STATE_CHARGE -> drawCenteredBitmap(canvas, chargeButtonIcon)
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when(event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val eventX = event.x.toInt()
                val eventY = event.y.toInt()
                // Icons are tried in order and the first opaque hit wins, so where icons overlap,
                // forward takes precedence over left, right and charge.
                when {
                    hitTestBitmap(forwardButtonIcon, eventX, eventY) -> {
                        pressedButton = 1
                        invalidate()
                    }
                    hitTestBitmap(leftButtonIcon, eventX, eventY) -> {
                        pressedButton = STATE_LEFT
                        invalidate()
                    }
                    hitTestBitmap(rightButtonIcon, eventX, eventY) -> {
                        pressedButton = STATE_RIGHT
                        invalidate()
                    }
                    hitTestBitmap(chargeButtonIcon, eventX, eventY) -> {
                        pressedButton = STATE_CHARGE
                        invalidate()
                    }
                }
                // A touch-down that hits nothing leaves pressedButton at the 0 set by the previous
                // release, so no callback fires.
                if (pressedButton != 0) {
                    onButtonListener?.onButtonStateChanged(pressedButton, 0)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pressedButton != 0) {
                    onButtonListener?.onButtonStateChanged(pressedButton, 1)
                    pressedButton = 0
                }
                invalidate()
            }
        }
        // Returning true consumes every gesture, so the view keeps receiving the later UP or
        // CANCEL event.
        return true
    }

    /**
     * 确定是否点中底图不透明区域
     */
    private fun hitTestBitmap(bitmap: Bitmap, x: Int, y: Int): Boolean {
        // Maps the view coordinate into the bitmap that drawCenteredBitmap places in the center.
        // For example, with a view width of 300 and a bitmap width of 200, the offset is 50, so x
        // 120 becomes column 70.
        val left = x - (width - bitmap.width) / 2
        val top = y - (height - bitmap.height) / 2
        if (left > 0 && left < bitmap.width && top > 0 && top < bitmap.height) {
            // Only a pixel whose ARGB value is nonzero counts as a hit, so fully transparent black
            // pixels miss.
            if (bitmap.getPixel(left, top) != 0) {
                return true
            }
        }
        return false
    }

    private fun drawCenteredBitmap(canvas: Canvas?, bitmap: Bitmap) {
        val left = (width - bitmap.width) / 2.0f
        val top = (height - bitmap.height) / 2.0f
        canvas?.drawBitmap(bitmap, left, top, null)
    }

    companion object {
        private var STATE_LEFT = 2
        private var STATE_RIGHT = 3
        private var STATE_CHARGE = 4
    }
}
