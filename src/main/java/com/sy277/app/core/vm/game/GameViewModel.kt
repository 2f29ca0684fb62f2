/*
 * Wraps each game-detail endpoint as one call that builds its form parameters and answer type and
 * hands them to Api.request through the private request helper. Each answer reaches its callback
 * on the main thread only while this view model has not been cleared, because the helper gives Api
 * an alive check that reads the cleared flag.
 */
package com.sy277.app.core.vm.game

import androidx.lifecycle.ViewModel
import com.sy277.app.core.data.model.BaseVo
import com.sy277.app.core.data.model.community.comment.CommentListVo
import com.sy277.app.core.data.model.game.GameAppointmentOpVo
import com.sy277.app.core.data.model.game.GameDataVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.network.Api
import java.lang.reflect.Type

/** The game detail page's requests. */
class GameViewModel : ViewModel() {
    /**
     * Set in onCleared and never reset, and read by the alive check of every request, including
     * ones already in flight.
     */
    private var cleared = false

    /** Answers that come after the page is gone are dropped. */
    override fun onCleared() {
        cleared = true
    }

    private fun <T : BaseVo> request(path: String, params: Map<String, Any?>, type: Type, cb: OnBaseCallback<T>?) =
        Api.request(path, params, type, cb) { !cleared }

    fun getGameDetailInfo(gameId: Int, cb: OnBaseCallback<GameDataVo>) =
        request("Game/detail", mapOf("gameid" to gameId), GameDataVo::class.java, cb)

    fun getGameDetailLike(gameId: Int, cb: OnBaseCallback<GameDataVo>) =
        request("Game/like", mapOf("gameid" to gameId), GameDataVo::class.java, cb)

    fun getCommentListData(gameId: Int, page: Int, pageCount: Int, cb: OnBaseCallback<CommentListVo>) =
        request("Comment/list", mapOf("gameid" to gameId, "page" to page, "pagecount" to pageCount), CommentListVo::class.java, cb)

    fun getCoupon(couponId: Int, cb: OnBaseCallback<BaseVo>) =
        request("Game/get_coupon", mapOf("coupon_id" to couponId), BaseVo::class.java, cb)

    /** type 1: the player tapped; type 2: favourited on download. */
    fun setGameFavorite(gameId: Int, type: Int, cb: OnBaseCallback<BaseVo>) =
        request("Game/favorite", mapOf("gameid" to gameId, "type" to type), BaseVo::class.java, cb)

    fun setGameUnFavorite(gameId: Int, cb: OnBaseCallback<BaseVo>) =
        request("Game/unfavorite", mapOf("gameid" to gameId), BaseVo::class.java, cb)

    fun gameAppointment(gameId: String, cb: OnBaseCallback<GameAppointmentOpVo>) =
        request("Game/appointment", mapOf("gameid" to gameId), GameAppointmentOpVo::class.java, cb)

    /**
     * This request has no callback, so its start, answer and failure are not reported. The type
     * argument has to be written out because the null callback gives none.
     */
    fun addInviteData(type: Int) = request<BaseVo>("Invite/add", mapOf("type" to type), BaseVo::class.java, null)

    /**
     * A null rid is still put in the map, and Api then leaves that field out of the form.
     */
    fun setCommentReply(cid: Int, content: String, rid: String?, cb: OnBaseCallback<BaseVo>) =
        request("Comment/reply", mapOf("cid" to cid, "content" to content, "rid" to rid), BaseVo::class.java, cb)

    fun setCommentLike(cid: Int, cb: OnBaseCallback<BaseVo>) =
        request("Comment/like", mapOf("cid" to cid), BaseVo::class.java, cb)
}
