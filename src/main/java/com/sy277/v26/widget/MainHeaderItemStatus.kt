package com.sy277.v26.widget

/** Which element of the header was tapped. */
enum class MainHeaderItemStatus {
    SEARCH_OFFER,
    DOWNLOAD_END,
    MESSAGE_END
}
