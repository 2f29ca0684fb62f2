package com.sy277.app.core.view.browser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sy277.app.AppBuildConfig
import com.sy277.app.base.BaseActivity
import com.sy277.app.databinding.ActivityBrowserBinding

/** The in-app web page: a title and a WebView on the given URL. */
class BrowserActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity?, url: String?) = newInstance(activity, url, false, null, "")

        @JvmStatic
        fun newInstance(activity: Activity?, url: String?, isH5Game: Boolean, title: String?, gameId: String) {
            activity?.startActivity(Intent(activity, BrowserActivity::class.java).putExtra("url", url).putExtra("title", title))
        }

        /** Opens the service page of type (1, 2 or 4: the agreements) that the API serves. */
        @JvmStatic
        fun toService(activity: Activity, type: Int) = newInstance(activity, "${AppBuildConfig.API_URL}/index.php/Index/service?type=$type")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vb = ActivityBrowserBinding.inflate(layoutInflater)
        setContentView(vb.root)
        vb.ivBack.setOnClickListener { finish() }
        vb.tvTitle.text = intent.getStringExtra("title")
        vb.webView.settings.javaScriptEnabled = true
        vb.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (vb.tvTitle.text.isNullOrEmpty()) vb.tvTitle.text = view.title
            }
        }
        intent.getStringExtra("url")?.let { vb.webView.loadUrl(it) }
    }
}
