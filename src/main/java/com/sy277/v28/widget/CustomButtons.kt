package com.sy277.v28.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.sy277.app.R

/** The click of the detail page's download and cloud-play buttons. */
interface CustomButtonEvent {
    fun onEvent()
}

/** The download button: a pill that fills with the download's progress behind its text. */
class CustomDownloadGameButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val main = ContextCompat.getColor(context, R.color.main)

    /** 0 to 100. */
    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        init(true)
    }

    /** full: the button is alone in its row (no cloud-play button beside it), so it has the larger text. */
    fun init(full: Boolean) {
        textSize = if (full) 16f else 14f
    }

    fun setOnClick(event: CustomButtonEvent) = setOnClickListener { event.onEvent() }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = if (progress in 1..99) ContextCompat.getColor(context, R.color.c9) else main
        canvas.drawRoundRect(rect, r, r, paint)
        if (progress in 1..99) {
            paint.color = main
            canvas.save()
            canvas.clipRect(0f, 0f, width * progress / 100f, height.toFloat())
            canvas.drawRoundRect(rect, r, r, paint)
            canvas.restore()
        }
        super.onDraw(canvas)
    }
}

/** The cloud-play button. */
class CustomCloudGameButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.main))
        setBackgroundResource(R.drawable.gd_cloud_bg)
    }

    fun setOnEvent(event: CustomButtonEvent) = setOnClickListener { event.onEvent() }
}
