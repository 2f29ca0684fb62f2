package com.sy277.app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mvvm.base.FragmentBarControl
import com.sy277.app.core.AppJumpAction
import com.sy277.app.core.data.model.jump.AppJumpInfoBean
import com.sy277.app.core.ui.eventbus.EventCenter
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.databinding.FragmentBaseBinding
import com.sy277.app.model.UserInfoModel
import com.sy277.app2.utils.I18nHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

/**
 * The base of the app's pages: a title bar (unless barControl hides it), a top image, the page's
 * layout (getLayoutResId) as rootView, and a loading state over the view getContentResId names. Its
 * view model (VM) is made for it, and it gets the EventBus's EventCenter events in onEvent.
 */
abstract class BaseFragment<VM : ViewModel> : Fragment() {

    lateinit var _mActivity: FragmentActivity
    var mViewModel: VM? = null
    lateinit var rootView: View
    private lateinit var base: FragmentBaseBinding

    open fun getLayoutResId(): Int = 0

    open fun getContentResId(): Int = 0

    open fun barControl(): FragmentBarControl = FragmentBarControl(false, false, true, false, true)

    /** The title shown in the title bar. */
    open fun getTitle(): String? = null

    /** Runs once the page's views exist. */
    open fun onLazyInitView(savedInstanceState: Bundle?) {
    }

    open fun onShareSuccess() {
    }

    open fun onEvent(event: EventCenter<*>) {
    }

    /** The key of the page's state events in the mvvm library; this base class posts none. */
    open fun getStateEventKey(): Any? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<*>
        if (type != null && ViewModel::class.java.isAssignableFrom(type) && !Modifier.isAbstract(type.modifiers)) {
            mViewModel = ViewModelProvider(this)[type as Class<VM>]
        }
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        base = FragmentBaseBinding.inflate(inflater, container, false)
        base.llTitleBar.visibility = if (barControl().hideTitleBar) View.GONE else View.VISIBLE
        base.tvTitle.text = getTitle()
        base.ivTitleBack.setOnClickListener { pop() }
        rootView = if (getLayoutResId() == 0) base.flContainer
        else inflater.inflate(getLayoutResId(), base.flContainer, false).also { base.flContainer.addView(it) }
        return base.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getContentResId() != 0) {
            rootView.findViewById<View>(getContentResId())?.visibility = View.INVISIBLE
            loading()
        }
        onLazyInitView(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCenter(event: EventCenter<*>) = onEvent(event)

    fun getImageTop(): ImageView? = if (::base.isInitialized) base.ivImageTop else null

    fun getViewModel(): VM? = mViewModel

    /** Read from the application's resources, so that a callback that outlives the page (a download's progress) can still read it. */
    fun getS(resId: Int): String = I18nHelper.getStr(resId)

    /** True for a signed-in user; else opens the login page. */
    fun checkLogin(): Boolean {
        if (UserInfoModel.getInstance().isLogined) return true
        startActivity(Intent(_mActivity, LoginActivity::class.java))
        return false
    }

    fun loading() {
        base.pbLoading.visibility = View.VISIBLE
    }

    fun loadingComplete() {
        base.pbLoading.visibility = View.GONE
    }

    /** Ends the loading state and shows the content. */
    fun showSuccess() {
        loadingComplete()
        if (getContentResId() != 0) rootView.findViewById<View>(getContentResId())?.visibility = View.VISIBLE
    }

    fun appJumpAction(info: AppJumpInfoBean?) = AppJumpAction(_mActivity).jumpAction(info)

    /** Leaves this page: back to the one below it, or out of the activity when it is the first. */
    fun pop() {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
        else _mActivity.finish()
    }

    /** Opens fragment over this page, in the same container. */
    fun start(fragment: Fragment) {
        parentFragmentManager.beginTransaction().hide(this).add(id, fragment).addToBackStack(null).commit()
    }

    /** Opens fragment like start; none of the app's pages hands a result back for requestCode. */
    fun startForResult(fragment: Fragment, requestCode: Int) = start(fragment)

    /** Puts fragment in this page's place. */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        parentFragmentManager.beginTransaction().replace(id, fragment).apply { if (addToBackStack) addToBackStack(null) }.commit()
    }
}
