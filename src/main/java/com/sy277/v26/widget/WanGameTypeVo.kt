package com.sy277.v26.widget

/** A game-type tab of the header. */
data class WanGameTypeVo(val name: String)
