package com.pelvatro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

/**
 * A tutorial image, drawn at a point of the canvas in the ways its pages need: plain, faded,
 * mirrored, anchored at a corner or centre, scaled.
 */
class MyBitmap(val bmp: Bitmap) {
    val width: Int get() = bmp.width
    val height: Int get() = bmp.height
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val matrix = Matrix()

    /** Top left corner at (x, y). */
    fun draw(c: Canvas, x: Float, y: Float) {
        c.drawBitmap(bmp, x, y, paint)
    }

    fun drawAlpha(c: Canvas, x: Float, y: Float, alpha: Int) {
        paint.alpha = alpha.coerceIn(0, 255)
        c.drawBitmap(bmp, x, y, paint)
        paint.alpha = 255
    }

    /** Bottom left corner at (x, y). */
    fun drawLeftBottom(c: Canvas, x: Float, y: Float) {
        c.drawBitmap(bmp, x, y - height, paint)
    }

    /** Mirrored left to right, top left corner at (x, y). */
    fun drawMirrorX(c: Canvas, x: Float, y: Float) {
        drawMatrix(c, x, y, 0f, 0f, -1f, 1f, 0f, 255)
    }

    /** Centred at (x, y), turned by rotation degrees and scaled. */
    fun drawCenterAlpha(c: Canvas, x: Float, y: Float, rotation: Float, scale: Float, alpha: Int) {
        drawMatrix(c, x, y, 0.5f, 0.5f, scale, scale, rotation, alpha)
    }

    /** Scaled, with the point (xConst, yConst) of the image (fractions of its size) at (x, y). */
    fun drawSizedRelatedToWidth(c: Canvas, x: Float, y: Float, xConst: Float, yConst: Float, scale: Float) {
        drawMatrix(c, x, y, xConst, yConst, scale, scale, 0f, 255)
    }

    fun drawSizedRelatedToWidthMirror(c: Canvas, x: Float, y: Float, xConst: Float, yConst: Float, scale: Float) {
        drawMatrix(c, x, y, xConst, yConst, -scale, scale, 0f, 255)
    }

    private fun drawMatrix(c: Canvas, x: Float, y: Float, ax: Float, ay: Float, sx: Float, sy: Float, rotation: Float, alpha: Int) {
        matrix.reset()
        matrix.postTranslate(-ax * width, -ay * height)
        matrix.postScale(sx, sy)
        matrix.postRotate(rotation)
        matrix.postTranslate(x + if (sx < 0) -sx * width * (1 - 2 * ax) else 0f, y)
        paint.alpha = alpha.coerceIn(0, 255)
        c.drawBitmap(bmp, matrix, paint)
        paint.alpha = 255
    }
}
