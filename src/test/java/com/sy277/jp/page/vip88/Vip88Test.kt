/*
 * Tests JP88VipActivity and its pay dialog against a BackendRule, signed in before each test.
 * page() waits for the price text before running the test body, and openDialog() taps the open
 * button and waits until PayDataHelper's payDialog has filled its price before returning that
 * dialog's binding. tap() finds a TextView with the exact text in the binding's tree, clicks it
 * and idles the main looper so the price is recomputed before it is read. The dialog and the
 * pay-day flag are read and set on PayDataHelper itself, and the currency on its getInstance()
 * object, so tests change them directly.
 */
package com.sy277.jp.page.vip88

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import backend.PayRoutes
import backend.arr
import backend.obj
import com.sy277.app.BackendRule
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.core.data.model.pay.PayTypeChild
import com.sy277.app.core.view.pay.StoreAdapter
import com.sy277.app.databinding.DialogPayBinding
import com.sy277.app.screenTexts
import com.sy277.app.waitUntil
import com.sy277.v22.PayDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class Vip88Test {
    @get:Rule
    val server = BackendRule()

    @Before
    fun login() = server.signIn()

    private fun page(test: (Activity) -> Unit) = ActivityScenario.launch(JP88VipActivity::class.java).check { a ->
        waitUntil { screenTexts(a).any { "88元" in it } }
        test(a)
    }

    private fun openDialog(a: Activity): DialogPayBinding {
        clickText(a, "立即开通")
        // The dialog is ready once its price field holds text; the binding is reached through
        // PayDataHelper rather than the activity.
        waitUntil { PayDataHelper.payDialog.mVb?.tvDaibi?.text?.isNotEmpty() == true }
        return PayDataHelper.payDialog.mVb!!
    }

    /** Taps the view of the dialog that shows text. */
    private fun DialogPayBinding.tap(text: String) {
        // A short idle first lets a pending layout or list update land before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Depth-first search that returns the first TextView whose text matches exactly; the !!
        // below fails when none does.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val DialogPayBinding.price get() = tvDaibi.text.toString()

    @Test
    fun pageShowsThePriceAndThePayDialogComputesIt() = page { a ->
        val texts = screenTexts(a)
        // The message is the whole text list, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.any { it.startsWith("立省88元") } && texts.containsAll(listOf("已有1280人开通", "vip88_51")))
        assertFalse("the CN build leaves out the sixth privilege", "vip88_61" in texts)
        clickText(a, "了解详情>")
        // The details link opens the backend's Vip88 detail address.
        assertEquals("${server.backend.url}/index.php/Vip88/detail", shadowOf(a.application).nextStartedActivity.getStringExtra("url"))

        val vb = openDialog(a)
        // Card pays TWD at 0.22 CNY, rate 1; the default preset is the second: 300
        assertEquals("300", vb.tvAmount.text.toString())
        // 300 × 0.22 × 1 = 66.
        assertEquals("66", vb.price)
        // Wallet: 3 USD × 7.1 × 1.05 = 22.365, rounded half down
        vb.tap("Wallet")
        assertEquals("22.36", vb.price)
        vb.tap("10 USD")
        assertEquals("10", vb.tvRight1.text.toString())
        // 10 USD × 7.1 × 1.05 = 74.55, and the amount field shows 10.
        assertEquals("74.55", vb.price)
    }

    @Test
    fun currencyFallbacksPayTypeRateAndTiers() = page { a ->
        val vb = openDialog(a)
        val dlg = PayDataHelper.payDialog
        val helper = PayDataHelper.getInstance()
        // an unknown currency pays in TWD, and a pay type without a rate counts as rate 1
        val eur = PayTypeChild().apply { payType = "9"; iso = listOf("EUR") }
        dlg.select(eur)
        assertEquals("TWD", helper.mCurrency)
        assertSame(dlg.data.twdList, dlg.data.getStoreGoodsList(eur, "EUR"))
        // The goods list is the TWD list itself, so the price stays 300 × 0.22 = 66.
        assertEquals("66", vb.price)
        // freshRate falls back to MYR (the second preset 20 at 1.5)
        helper.mCurrency = "EUR"
        dlg.data.freshRate(vb.etAmount, StoreAdapter {})
        // 20 × 1.5 = 30.
        assertEquals("30", vb.price)

        // MOL (302) takes the credit list at MYR × 1.1; its 30 credits × 1.5 = 45 reach the bonus tier of 30
        vb.tap("MOL")
        // 30 × 1.5 × 1.1 = 49.5.
        assertEquals("49.5", vb.price)
        assertEquals(View.VISIBLE, vb.tv12.visibility)
        assertEquals(View.GONE, vb.tv11.visibility)
        assertEquals("10", vb.tvPercent.text.toString())
        // Below pay day the tv12 row shows the bonus: 10 % of 49.5 is 4.95.
        assertEquals("4.95", vb.tvWelfareCoin.text.toString())

        // pay day: 1490 TWD = 327.8 CNY reaches the 200 tier (15.5 %, shown 15)
        PayDataHelper.isPayDay = true
        vb.tap("Card")
        vb.tap("1490 TWD")
        assertEquals(View.VISIBLE, vb.trPayDayL.visibility)
        assertEquals(View.VISIBLE, vb.tv11.visibility)
        assertEquals("15", vb.tvPercent.text.toString())
        // 327.8 × 15.5 % = 50.809, shown as 50.8, while the percent field shows 15.
        assertEquals("50.8", vb.tvWelfareCoin.text.toString())
        // 150 TWD = 33 CNY reaches no tier: the hint names the lowest one
        vb.tap("150 TWD")
        assertEquals(View.GONE, vb.trPayDayL.visibility)
        assertEquals(View.VISIBLE, vb.tvPayDay1.visibility)
        // The hint ends with 50, the lowest tier.
        assertEquals("hex_68a81f2c 50", vb.tvPayDay1.text.toString())
    }

    @Test
    fun theUnpaidAnswerGrantsNothing() = page { a ->
        val vb = openDialog(a)
        vb.tap("立即支付")
        waitUntil { ShadowToast.getTextOfLatestToast() == "未支付，未到账" }
        // The unpaid answer keeps the same binding, so the dialog was neither closed nor rebuilt.
        assertSame("the dialog stays open", vb, PayDataHelper.payDialog.mVb)

        // only a test's own call makes the stand-in pay; then the page counts one more
        PayRoutes.setPaid(server.backend)
        vb.tap("立即支付")
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付成功" }
        val orders = server.backend.state.obj("pay").arr("orders").map { it.asJsonObject.get("paid").asInt }
        // Two orders were stored: the first unpaid (0), the second paid (1).
        assertEquals(listOf(0, 1), orders)
        // Reloading the page's view model brings the count from 1280 to 1281.
        ViewModelProvider(a as JP88VipActivity)[Vip88VM::class.java].load()
        waitUntil { "已有1281人开通" in screenTexts(a) }
    }
}
