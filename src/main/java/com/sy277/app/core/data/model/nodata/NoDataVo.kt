package com.sy277.app.core.data.model.nodata

/** The list placeholder of an empty list, with its picture. */
class EmptyDataVo(val imageRes: Int)

/** The "no more" footer of a list. */
class NoMoreDataVo
