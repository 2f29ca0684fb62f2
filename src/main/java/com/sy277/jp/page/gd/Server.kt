/*
 * Draws a one-row server banner for a game page. It picks one entry from the server list and shows
 * it as a start time plus server name, or shows a fallback heading and text when the list is
 * empty. The same chosen entry drives both the row content and the tap handler, so the two always
 * agree. Tapping opens DetailServerDialog with the whole list, or shows a toast when nothing was
 * picked.
 */
package com.sy277.jp.page.gd

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app1.view.dialog.DetailServerDialog
import com.sy277.app2.jp.compounent.T
import com.sy277.app2.jp.compounent.TB
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.RCS
import com.sy277.jp.RCS12
import com.sy277.jp.RCS2
import com.sy277.jp.black1
import com.sy277.jp.c8
import com.sy277.jp.white
import com.sy277.v31.click

import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import kotlin.math.abs
import kotlin.time.Clock
import kotlin.time.Instant

@Composable
fun GDServer(
    list: SnapshotStateList<GameInfoVo.ServerListBean>
){
	val context = LocalContext.current

	// The pick is recomputed on every recomposition because it is not remembered. Entries that
	// start later than now win over past ones, and the smallest distance wins within each group.
	// For example, with now=1000 and starts 900 and 1200, 1200 is picked even though it is farther
	// away. With starts 900 and 500, 900 is picked. A begintime that does not parse as a number
	// becomes 0, so it counts as long past and sorts behind real past entries.
	val bean = if (list.isEmpty()) {
		null
	} else {
		val now = Clock.System.now().epochSeconds
		list.mapNotNull {
			// If building an entry throws, only that entry is dropped and the rest of the list is
			// still ranked.
			try {
				val start = it.begintime.toLongOrNull() ?: 0L
				Triple(it, abs(start - now), start > now)
			}catch (e: Exception){
				null
			}
		}
			// upcoming servers first, then the one closest to now
			.sortedWith(compareBy({ !it.third }, { it.second }))
			.firstOrNull()?.first
	}
	val click = {
		if (bean == null) {
			ToastT.show(I18nHelper.getStr(R.string.code_68a82204))
		} else {
			DetailServerDialog().show(context, list)
		}
	}.let {
		// Keying on bean, context and list keeps the same lambda instance across recompositions
		// until one of these changes. Without it, a new lambda would be created and passed to the
		// modifier each time.
		remember(bean, context, list) {
			it
		}
	}

	// Modifier order matters here. The white background and outer padding form a margin around the
	// row. The tinted rounded fill and border come next, and the click area covers them. The inner
	// padding and height apply last, inside the clickable box.
	Row (
		Modifier
			.background(white)
			.padding(bottom = 11.dp)
			.padding(horizontal = 12.dp)
			.background(Color(0xFFF7F8FF), RCS12)
			.border(1.dp, Color(0xFFC9D0FF), RCS12)
			.fillMaxWidth()
			.click(click)
			.padding(horizontal = 11.dp)
			.height(34.dp),
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.CenterVertically
	){
		// Each heading variant sits in a fixed-width box (60 dp here, 80 dp below). A 7 dp tinted
		// strip is aligned to the bottom under the text.
		if (bean == null) {
			Box (
				Modifier
					.width(60.dp)
					.wrapContentHeight(),
				contentAlignment = Alignment.BottomCenter
			){
				Box(
					Modifier
						.fillMaxWidth()
						.height(7.dp)
						.background(Color(0xFFCED4FF), RCS2)
				)
				TB(I18nHelper.getStr(R.string.hex_68a81ebc), 13.5f, black1)
			}
		}else{
			Box (
				Modifier
					.width(80.dp)
					.wrapContentHeight(),
				contentAlignment = Alignment.BottomCenter
			){
				Box(
					Modifier
						.fillMaxWidth()
						.height(7.dp)
						.background(Color(0xFFCED4FF), RCS2)
				)
				TB(I18nHelper.getStr(R.string.jckxf), 13.5f, black1)
			}
		}
		// This is a 1 dp by 16 dp vertical divider between the heading and the detail text.
		Box (
			Modifier
				.padding(horizontal = 7.dp)
				.width(1.dp)
				.height(16.dp)
				.background(Color(0xFFDACEC4), RCS)
		)
		// The day difference only chooses which localized template receives the "HH:mm" string.
		// Any other day falls through to month-day followed by the time.
		if (bean == null) {
			T(I18nHelper.getStr(R.string.server_auto), 12.5f, c8)
		}else{
			// Dates use fixed UTC+8, not the device zone. Whole days are compared, so a Dec 31
			// start seen on Jan 1 counts as yesterday. "%2d" pads with spaces: March 7 at 9:05
			// gives " 3- 7 09:05".
			T(
				"${
					buildString {
						val instant = Instant.fromEpochSeconds(bean.begintime?.toLongOrNull() ?: 0L, 0)
						val currentInstant = Clock.System.now()
						val timeZone = TimeZone.of("UTC+8")
						val dateTime = instant.toLocalDateTime(timeZone)
						val hour = dateTime.time.hour
						val minute = dateTime.time.minute
						val startDay = dateTime.date.toEpochDays().toInt()
						val today = currentInstant.toLocalDateTime(timeZone).date.toEpochDays().toInt()
						val time = String.format("%02d:%02d", hour, minute)
						if(startDay - today == 1){
							append(I18nHelper.getStr1(R.string.code_68a8220b, time))
						}else if(startDay == today){
							append(I18nHelper.getStr1(R.string.code_68a82209, time))
						}else if(today - startDay == 1){
							append(I18nHelper.getStr1(R.string.code_68a8220a, time))
						}else{
							append(String.format("%2d-%2d", dateTime.date.month.number, dateTime.date.day))
							append(" ", time)
						}
					}
				} ${bean.servername}",
				12.5f,
				black1
			)
		}
		// The weighted spacer takes up the leftover width, so ">" always sits at the right edge.
		Spacer(Modifier.weight(1f))
		T(">", 12.5f, c8)
	}
}
