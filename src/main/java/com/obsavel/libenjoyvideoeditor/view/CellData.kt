/*
 * Holds one snapshot of a cell's touch-transform state: a mode, a Matrix, a translation, a uniform
 * or per-axis scale, a center point, rotation values and two flags. The no-argument constructor
 * leaves every number at zero, mappoints null and matrix a fresh identity Matrix. The secondary
 * constructors each fill a different subset, both writing the translation into
 * translate_dx/translate_dy and the center into centerX/centerY.
 */
package com.obsavel.libenjoyvideoeditor.view

import android.graphics.Matrix

class CellData() {
    var mode = 0
    var matrix = Matrix()
    var translate_dx = 0f
    var translate_dy = 0f
    var scale = 0f
    var centerX = 0f
    var centerY = 0f
    var isOnCick: Boolean = false
    var isDragSelect: Boolean = false

    var scale_sx = 0f
    var scale_sy = 0f

    var rotate_degrees = 0f
    var mappoints: FloatArray? = null

    var curRotation = 0f
    var cosRotation = 0.0
    var oldRotation = 0f

    /**
     * Fills the uniform-scale fields; scale_sx, scale_sy, the rotation fields and mappoints keep
     * their zero or null defaults, and isOnTouch is stored in isOnCick.
     */
    constructor(
        mode: Int,
        matrix: Matrix,
        scale_dx: Float,
        scale_dy: Float,
        scale_scale: Float,
        scale_centerX: Float,
        scale_centerY: Float,
        isOnTouch: Boolean,
        isDragSelect: Boolean
    ) : this() {
        this.mode = mode
        // The caller's Matrix is kept by reference, so later changes made through it also show up
        // here.
        this.matrix = matrix
        translate_dx = scale_dx
        translate_dy = scale_dy
        scale = scale_scale
        centerX = scale_centerX
        centerY = scale_centerY
        isOnCick = isOnTouch
        this.isDragSelect = isDragSelect
    }

    /**
     * Fills the rotate and per-axis scale fields; scale and isOnCick keep their defaults.
     */
    constructor(
        mode: Int,
        matrix: Matrix,
        rotate_dx: Float,
        rotate_dy: Float,
        scale_sx: Float,
        scale_sy: Float,
        rotate_degrees: Float,
        mappoints: FloatArray?,
        midx: Float,
        midy: Float,
        curRotation: Float,
        cosRotation: Double,
        oldRotation: Float,
        isDragSelect: Boolean
    ) : this() {
        this.mode = mode
        this.matrix = matrix
        translate_dx = rotate_dx
        translate_dy = rotate_dy
        this.scale_sx = scale_sx
        this.scale_sy = scale_sy
        this.rotate_degrees = rotate_degrees
        this.mappoints = mappoints
        centerX = midx
        centerY = midy
        this.curRotation = curRotation
        this.cosRotation = cosRotation
        this.oldRotation = oldRotation
        this.isDragSelect = isDragSelect
    }
}
