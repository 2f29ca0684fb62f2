package com.sy277.app1

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** These epoch milliseconds as text in the device's time zone, e.g. "2025-12-30" for "yyyy-MM-dd". */
fun Long.parseTime(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
