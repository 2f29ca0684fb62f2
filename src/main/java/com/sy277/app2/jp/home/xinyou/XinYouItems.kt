/*
 * Provides the row content for a lazy list as ready-made lambdas: a grey spacer band, two section
 * titles, an entry block and a centred button that posts a search event. Each value is a
 * composable extension on LazyItemScope, so it can be handed straight to a LazyColumn item call.
 * The values hold no state of their own.
 */
package com.sy277.app2.jp.home.xinyou

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sy277.app.R
import com.sy277.app2.utils.I18nHelper
import com.sy277.jp.C9
import com.sy277.jp.CE
import com.sy277.jp.CF8F9FB
import com.sy277.jp.RCS
import com.sy277.v21.event.FindEvent
import com.sy277.v31.click

import org.greenrobot.eventbus.EventBus

// List item content used by the XinYou screen
internal object XinYouItems {
    /**
     * Full-width band 10 dp tall, filled with CF8F9FB, placed between sections as a gap.
     */
    internal val bottomGap: @Composable LazyItemScope.() -> Unit = {
            Box(modifier = Modifier
              .background(CF8F9FB)
              .fillMaxWidth()
              .height(10.dp))
    }
    internal val xinYouTitle: @Composable LazyItemScope.() -> Unit = {
            XyItemTitle(I18nHelper.getStr(R.string.code_68a82220))
    }
    /**
     * A 120 dp grey band centres a button 42 dp tall at 80% of the width.
     */
    internal val moreGamesButton: @Composable LazyItemScope.() -> Unit = {
            Box(modifier = Modifier
              .background(CF8F9FB)
              .fillMaxWidth()
              .height(120.dp),
              contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                      // Opens the game search
                      .click {
                          // The button does not navigate on its own. It hands the request to any
                          // subscriber on the default EventBus.
                          EventBus.getDefault().post(FindEvent.game())
                      }
                      .fillMaxWidth(fraction = 0.8f)
                      .height(42.dp)
                      .background(CE, RCS),
                    contentAlignment = Alignment.Center,
                ) {
                    // Label comes from stringResource, while the titles use I18nHelper.getStr.
                    Text(text = stringResource(R.string.gengduoyouxi1), modifier = Modifier, color = C9, fontSize = 12.sp)
                }
            }
    }
    internal val reYouTitle: @Composable LazyItemScope.() -> Unit = {
            XyItemTitle(I18nHelper.getStr(R.string.code_68a8221e))
    }
    internal val enter: @Composable LazyItemScope.() -> Unit = {
            IndexXinYouEnter()
    }
}
