package com.sy277.app2.jp.home.rank

object GameKtVo {
    /** The genre tags of a genre string ("RPG 传奇"); never empty. */
    @JvmStatic
    fun getGenreTypes(genreStr: String?): List<String> =
        genreStr.orEmpty().split(' ', ',', '，').filter { it.isNotBlank() }.ifEmpty { listOf("") }
}
