/*
 * Sets a Glide image request's disk cache strategy to DATA, so the disk cache keeps the fetched
 * source data rather than decoded results.
 */
package com.sy277.v26.widget

import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy

internal object DiskCacheTransform : Function1<RequestBuilder<Drawable>, RequestBuilder<Drawable>> {

    override fun invoke(it: RequestBuilder<Drawable>): RequestBuilder<Drawable> = it.diskCacheStrategy(
        DiskCacheStrategy.DATA
    )
}
