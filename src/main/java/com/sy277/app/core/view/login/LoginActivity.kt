package com.sy277.app.core.view.login

import android.os.Bundle
import com.sy277.app.base.BaseActivity
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.inner.OnBaseCallback
import com.sy277.app.core.tool.ToastT
import com.sy277.app.databinding.ActivityLoginBinding
import com.sy277.app.model.UserInfoModel
import com.sy277.app.network.Api
import org.greenrobot.eventbus.EventBus

/** Signs in with an account and a password; the user is kept in UserInfoModel. */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vb = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(vb.root)
        vb.ivBack.setOnClickListener { finish() }
        vb.btnLogin.setOnClickListener {
            val params = mapOf("username" to vb.etAccount.text.toString().trim(), "password" to vb.etPassword.text.toString())
            Api.request("User/login", params, UserInfoVo::class.java, object : OnBaseCallback<UserInfoVo>() {
                override fun onSuccess(data: UserInfoVo?) {
                    val user = data?.data
                    if (data?.isStateOK == true && user != null) {
                        UserInfoModel.getInstance().login(user)
                        EventBus.getDefault().post(user)
                        finish()
                    } else {
                        ToastT.error(data?.msg)
                    }
                }

                override fun onFailure(message: String?) {
                    ToastT.error(message)
                }
            })
        }
    }
}
