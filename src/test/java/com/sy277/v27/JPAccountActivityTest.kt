/*
 * Tests the account settings page JPAccountActivity with a signed-in user against BackendRule. It
 * covers the profile and how its rows route, nickname edits, camera avatar upload, cache clearing,
 * logout, and the privacy sub-page. Each test runs through launch, which waits for "Player One"
 * before acting. Dialogs are found through ShadowDialog, and press idles the main looper so posted
 * click handlers finish before assertions. user reads the first backend user afresh each time, so
 * tests can edit it and read back what requests wrote.
 */
package com.sy277.v27

import android.app.Activity
import android.content.DialogInterface
import android.Manifest
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ActivityScenario
import backend.obj
import backend.str
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.sy277.app.BackendRule
import com.sy277.app.check
import com.sy277.app.clickText
import com.sy277.app.click
import com.sy277.app.clickables
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.ui.dialog.CustomDialog
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.core.view.user.BindPhoneFragment
import com.sy277.app.model.UserInfoModel
import com.sy277.app.R
import com.sy277.app.screenTexts
import com.sy277.app.texts
import com.sy277.app.waitUntil
import com.sy277.v22.ui.DestroyUserFragment
import java.io.File
import java.util.Base64
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h1600dp")
class JPAccountActivityTest {
    @get:Rule
    val server = BackendRule()

    /**
     * A getter, so each access returns the current object in backend state rather than a snapshot
     * taken at construction.
     */
    private val user get() = server.backend.state.getAsJsonArray("users")[0].asJsonObject

    @Before
    fun signIn() {
        // on a device utilcode's file provider does this at start; Robolectric starts no providers
        Utils.init(RuntimeEnvironment.getApplication())
        // Runs after Utils.init so the sign-in and the page both find utilcode set up.
        server.signIn()
    }

    /** Runs check on the page once it shows the user. */
    private fun launch(check: (JPAccountActivity) -> Unit) = ActivityScenario.launch(JPAccountActivity::class.java).check { activity ->
        waitUntil { "Player One" in screenTexts(activity) }
        check(activity)
    }

    /**
     * The cast fails if the newest dialog is not an AlertDialog, for example a CustomDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Presses a button of the open dialog; its handler runs through the main looper. */
    private fun press(which: Int) {
        latestDialog().getButton(which).performClick()
        // Idling runs everything queued on the main looper, including work the button handler
        // posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun enterNick(activity: JPAccountActivity, text: String) {
        clickText(activity, "code_68a823a2")
        latestDialog().findViewById<EditText>(R.id.et_nick_name)!!.setText(text)
        // The nickname dialog is confirmed through its negative button slot.
        press(DialogInterface.BUTTON_NEGATIVE)
    }

    @Test
    fun showsTheStandInsUserAndRoutesItsRows() = launch { activity ->
        val texts = screenTexts(activity)
        // "player1" and "1.0.0" come from the signed-in user's data and the app's version.
        assertTrue(texts.containsAll(listOf("player1", "1.0.0")))
        // no phone, no real name: both rows say so (in red)
        assertEquals(2, texts.count { it == "code_68a823a6" })
        val app = shadowOf(activity.application)
        clickText(activity, "code_68a823a5")
        // The phone row opens BindPhoneFragment through the "fragment" extra.
        assertEquals(BindPhoneFragment::class.java.name, app.nextStartedActivity.getStringExtra("fragment"))
        // CN: changing the password needs a bound phone
        clickText(activity, "code_68a823a9")
        // Only a toast appears: the null below shows no page was started.
        assertEquals("code_68a823aa", ShadowToast.getTextOfLatestToast())
        assertEquals(null, app.nextStartedActivity)
        clickText(activity, "code_68a823b9")
        // The version check runs asynchronously; the toast names the version the backend offers.
        waitUntil { ShadowToast.getTextOfLatestToast() == "发现新版本 1.1.0" }
        clickText(activity, "code_68a823b1")
        assertTrue("code_68a823b2" in screenTexts(activity))
        // a posted user (a change elsewhere) reloads the profile from the stand-in
        user.addProperty("user_nickname", "Changed Elsewhere")
        // An empty DataBean carries no profile; the page reloads, and the new nickname can only
        // come from backend state.
        EventBus.getDefault().post(UserInfoVo.DataBean())
        waitUntil { "Changed Elsewhere" in screenTexts(activity) }
    }

    @Test
    fun nicknameChangeReachesTheStandInAndShows() = launch { activity ->
        enterNick(activity, " New Nick ")
        waitUntil { "New Nick" in screenTexts(activity) }
        // Surrounding spaces are trimmed: " New Nick " is stored as "New Nick".
        assertEquals("New Nick", user.str("user_nickname"))
    }

    @Test
    fun emptyNicknameWarnsAndSendsNothing() = launch { activity ->
        enterNick(activity, "   ")
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        // Waits and idles so any request sent would already have answered; an unchanged toast and
        // nickname show nothing was sent.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // a sent request would have been refused with a toast of its own
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertEquals("Player One", user.str("user_nickname"))
    }

    @Test
    fun cameraAvatarShowsAtOnceAndIsUploadedToTheStandIn() = launch { activity ->
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        clickText(activity, "code_68a823a3")
        (ShadowDialog.getLatestDialog() as CustomDialog).findViewById<View>(R.id.tv_camera).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The file is written where the page reads the capture result, before the result is
        // delivered, so it uploads these four bytes.
        File(activity.externalCacheDir, "camera_temp.jpeg").writeBytes(byteArrayOf(1, 2, 3, 4))
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // iconState is already true right after the result, before the upload finishes.
        assertTrue(activity.vm.iconState.value)
        // The icon URL returned after upload ends with uid 1001 and a version of 1.
        waitUntil { activity.vm.icon.value?.endsWith("/index.php/User/icon/1001/1") == true }
        val stored = server.backend.state.obj("account").obj("icons").str("1001")
        // The backend stores the upload as Base64; decoding it must give back the bytes written
        // above.
        assertEquals(listOf<Byte>(1, 2, 3, 4), Base64.getDecoder().decode(stored).toList())
    }

    @Test
    fun clearingTheCacheDeletesGlidesFolder() = launch { activity ->
        val cache = Glide.getPhotoCacheDir(activity)!!
        // 5000 bytes make the size non-zero; freshSize recomputes it, because the page measured
        // the folder before the file existed.
        File(cache, "entry").writeBytes(ByteArray(5000))
        activity.vm.freshSize()
        assertFalse(activity.vm.cacheSize.value!!.startsWith("0"))
        clickText(activity, "code_68a823b7")
        press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(cache.exists())
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast())
        // After clearing, freshly computed sizes start with "0" again.
        assertTrue(activity.vm.cacheSize.value!!.startsWith("0"))
    }

    @Test
    fun logoutSignsOutAfterTheConfirmation() = launch { activity ->
        JPAccountActivity.isLogOut = false
        clickText(activity, "code_68a823bc")
        press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(UserInfoModel.getInstance().isLogined)
        assertTrue(JPAccountActivity.isLogOut)
        // Confirming logout clears the login and finishes the page.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyPageOpensItsPagesAndReturns() = launch { activity ->
        clickText(activity, "code_68a823ae")
        assertTrue("code_68a823bd" in screenTexts(activity))
        val app = shadowOf(activity.application)
        clickText(activity, "code_68a823be")
        val web = app.nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, web.component!!.className)
        // The row opens BrowserActivity on the backend's service page with type=2.
        assertEquals("${server.backend.url}/index.php/Index/service?type=2", web.getStringExtra("url"))
        // the permission rows ask through utilcode's request page
        clickText(activity, "code_68a823c3")
        // Both permission rows start utilcode's transparent request activity and not a system
        // screen.
        assertEquals("com.blankj.utilcode.util.UtilsTransActivity", app.nextStartedActivity.component!!.className)
        clickText(activity, "code_68a823c5")
        assertEquals("com.blankj.utilcode.util.UtilsTransActivity", app.nextStartedActivity.component!!.className)
        clickText(activity, "code_68a823c7")
        assertEquals(DestroyUserFragment::class.java.name, app.nextStartedActivity.getStringExtra("fragment"))
        // back (the first clickable without a text) returns to the account page, not out of it
        clickables(activity).first { it.texts().isEmpty() }.click()
        val texts = screenTexts(activity)
        assertFalse("code_68a823bd" in texts)
        assertTrue("code_68a8239f" in texts)
        // Back stays on the account page; the activity is not finishing.
        assertFalse(activity.isFinishing)
    }
}
