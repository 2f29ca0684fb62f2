package com.sy277.jp.page.fuli

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.data.model.activity.ActivityInfoListVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app.network.Api
import kotlinx.coroutines.launch

/** The sign-in card: total rewards, the current streak, all signed days, and whether today is signed. */
data class FuliSignVo(val total: Int = 0, val continueDays: Int = 0, val totalDays: Int = 0, val isTodaySign: Boolean = false)

/** One day of the sign-in strip; type 1 = missed, 2 = ordinary, 3 = today. */
data class FuliSignDayVo(val type: Int = 2, val date: String = "", val isSign: Boolean = false, val reward: Int = 0)

/** The sign-in answer: the card and its day strip. */
class FuliSignInfoVo : BaseVo() {
    var data: Data? = null

    class Data(val sign: FuliSignVo = FuliSignVo(), val days: List<FuliSignDayVo> = emptyList())
}

/** The welfare centre's state: the sign-in card with its day strip, and the paged activity list. */
class FuliViewModel : ViewModel() {
    val list = mutableStateListOf<ActivityInfoListVo.DataBean>()
    val noMore = mutableStateOf(false)
    val sign = mutableStateOf(FuliSignVo())
    val signList = mutableStateListOf<FuliSignDayVo>()
    val ruleDlg = mutableStateOf(false)
    private var page = 1

    /** Loads the sign-in card and the first page of activities. */
    suspend fun init() {
        loadSign("Fuli/sign_info")
        load(1)
    }

    /** Appends the next page of activities; a short page ends the list. */
    suspend fun more() = load(page + 1)

    /** Signs today in; the card and the strip follow the answer. */
    fun actionSign() {
        viewModelScope.launch { loadSign("Fuli/sign") }
    }

    private suspend fun loadSign(path: String) {
        val vo = Api.call<FuliSignInfoVo>(path, emptyMap(), FuliSignInfoVo::class.java) ?: return
        if (!vo.msg.isNullOrEmpty()) ToastT.show(vo.msg)
        val data = vo.data ?: return
        sign.value = data.sign
        signList.clear()
        signList.addAll(data.days)
    }

    private suspend fun load(p: Int) {
        val vo = Api.call<ActivityInfoListVo>("Fuli/activity_list", mapOf("page" to p, "pagecount" to PAGE), ActivityInfoListVo::class.java)
        val data = vo?.takeIf { it.isStateOK }?.data ?: return
        if (p == 1) list.clear()
        list.addAll(data)
        page = p
        noMore.value = data.size < PAGE
    }

    companion object {
        const val PAGE = 12
    }
}
