/*
 * One shared Gson in lenient mode, which accepts some malformed JSON.
 */
package com.sy277.gsonextra

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness

object GsonFactory {
    private val gson: Gson = GsonBuilder().setStrictness(Strictness.LENIENT).create()

    @JvmStatic
    fun getSingletonGson(): Gson = gson
}
