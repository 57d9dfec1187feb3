/*
 * Shows a static help page. initView makes the toolbar white with a black "使用帮助" title and a
 * visible back arrow that closes the page. initData and start do nothing, so everything shown
 * comes from the layout.
 */
package com.melmera.hfdsj.ui.activity

import android.view.View
import androidx.core.content.ContextCompat
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.click
import kotlinx.android.synthetic.main.activity_help_show.*

class HelpShowActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_help_show
    }

    override fun initView() {
       toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar_title?.text = "使用帮助"
        toolbar_title?.setTextColor(ContextCompat.getColor(this, R.color.black));
        toolbar_left_image_back?.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            // The arrow calls finish() directly instead of going through onBackPressed.
            finish()
        }
    }

    override fun initData() {
    }

    override fun start() {
    }
}
