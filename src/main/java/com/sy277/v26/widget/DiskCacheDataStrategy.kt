/*
 * Sets a Glide drawable request to keep only the original fetched data in its disk cache,
 * returning the builder for further chaining.
 */
package com.sy277.v26.widget

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy

object DiskCacheDataStrategy : (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> {
    override operator fun invoke(request: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
        return request.diskCacheStrategy(DiskCacheStrategy.DATA)
    }
}
