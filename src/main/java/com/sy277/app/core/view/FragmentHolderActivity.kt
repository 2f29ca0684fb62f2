package com.sy277.app.core.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sy277.app.BaseApp
import com.sy277.app.base.BaseActivity

/** An empty activity that shows the fragment it is started with. */
class FragmentHolderActivity : BaseActivity() {

    companion object {
        private const val FRAGMENT = "fragment"
        private const val ARGS = "args"

        @JvmStatic
        fun startFragmentInActivity(ctx: Context?, fragment: Fragment) {
            val context = ctx ?: BaseApp.mInstance
            val intent = Intent(context, FragmentHolderActivity::class.java)
                .putExtra(FRAGMENT, fragment.javaClass.name)
                .putExtra(ARGS, fragment.arguments)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(ARGS)
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
