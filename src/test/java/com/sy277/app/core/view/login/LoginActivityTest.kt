/*
 * Tests the login page against the local backend. login opens LoginActivity, enters player1 and
 * the given password, taps the button and passes the activity to a check. A wrong password must
 * leave the page open and the user signed out, and show the backend's own message. The right
 * password must close the page and keep the user.
 */
package com.sy277.app.core.view.login

import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ActivityScenario
import com.sy277.app.BackendRule
import com.sy277.app.R
import com.sy277.app.check
import com.sy277.app.model.UserInfoModel
import com.sy277.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val server = BackendRule()

    private fun login(password: String, check: (LoginActivity) -> Unit) {
        ActivityScenario.launch(LoginActivity::class.java).check { activity ->
            activity.findViewById<EditText>(R.id.et_account).setText("player1")
            activity.findViewById<EditText>(R.id.et_password).setText(password)
            activity.findViewById<Button>(R.id.btn_login).performClick()
            check(activity)
        }
    }

    @Test
    fun wrongPasswordIsRefusedWithTheBackendsMessage() = login("654321") { activity ->
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(UserInfoModel.getInstance().isLogined)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rightPasswordSignsInAndKeepsTheUser() = login("123456") { activity ->
        waitUntil { activity.isFinishing }
        val user = UserInfoModel.getInstance().userInfo
        assertEquals("Player One", user.user_nickname)
        // Reading uid 1001 after restore checks that the signed-in user survives restore, not just
        // the nickname held right after login.
        UserInfoModel.getInstance().restore()
        assertEquals(1001, UserInfoModel.getInstance().userInfo.uid)
    }
}
