// Stand-in for PictureSelector's UriHelper (io.github.lucksiege:pictureselector holds no such class):
// turns a picker result, a file path or a content/file URI, into the path of a real file; a content
// URI that names no file is copied into the cache (blankj's UriUtils).
package com.luck.picture.lib

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.UriUtils

object UriHelper {
    @JvmStatic
    fun getRealImage(context: Context, image: String): String? =
        if (image.contains("://")) UriUtils.uri2File(Uri.parse(image))?.path else image
}
