/*
 * Zero-argument callback that passes the fixed tab key "message" to onTab.
 */
package com.sy277.v26.widget

internal class MessageTabAction(
    private val onTab: Function1<String, Unit>
) : Function0<Unit> {

    override fun invoke() {
        onTab.invoke(
            "message"
        )
    }
}
