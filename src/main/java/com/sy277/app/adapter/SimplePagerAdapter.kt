/*
 * Shows a fixed list of prebuilt views as pager pages. Each page's key object is its own view,
 * added to the container when the page is shown and removed when it is destroyed; a page without a
 * title gets an empty one.
 */
package com.sy277.app.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A pager over ready-made views, each with its title. */
class SimplePagerAdapter(private val views: List<View>, private val titles: Array<String>) : PagerAdapter() {
    override fun getCount() = views.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any = views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    override fun getPageTitle(position: Int): CharSequence = titles.getOrElse(position) { "" }
}
