package com.sy277.jp.page.vip88

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sy277.app.AppBuildConfig
import com.sy277.app.network.Api
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/** The 88-VIP page: its data from the API, and the details link. */
class Vip88VM : ViewModel() {
    sealed interface Vip88Event {
        data object OnDetailClick : Vip88Event
    }

    val data = mutableStateOf<Vip88Data?>(null)

    /** The details pages to open; the page opens each one in BrowserActivity. */
    val detail = Channel<String>(Channel.CONFLATED)

    fun load() {
        viewModelScope.launch {
            Api.call<Vip88Vo>("Vip88/index", emptyMap(), Vip88Vo::class.java)?.takeIf { it.isStateOK }?.let { data.value = it.data }
        }
    }

    fun onClick(event: Vip88Event) = when (event) {
        Vip88Event.OnDetailClick -> openDetail()
    }

    fun openDetail() {
        detail.trySend("${AppBuildConfig.API_URL}/index.php/Vip88/detail")
    }
}
