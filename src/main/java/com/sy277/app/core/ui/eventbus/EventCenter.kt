package com.sy277.app.core.ui.eventbus

/**
 * An event posted on the EventBus: a code (20030: a download changed state) and its data.
 */
class EventCenter<T> @JvmOverloads constructor(val eventCode: Int, val data: T? = null)
