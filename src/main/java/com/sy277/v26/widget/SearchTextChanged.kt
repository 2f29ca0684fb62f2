/*
 * Text-change callback that passes each new search string to AppModel.setSearchText.
 */
package com.sy277.v26.widget

import com.sy277.app1.AppModel

internal class SearchTextChanged : Function1<String, Unit> {

    override fun invoke(event: String) {
        AppModel.setSearchText(event)
    }
}
