/*
 * Shows a fixed guide page. initView gives the toolbar a white background with a black title and
 * black back arrow, and makes that arrow close the screen. initData and start are left empty.
 */
package com.melmera.hfdsj.ui.activity.banner

import android.view.View

import androidx.core.content.ContextCompat

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.click
import kotlinx.android.synthetic.main.activity_guidance.*

class GuidanceActivity : BaseActivity() {

    override fun initView() {

        toolbar_title.text = "新手指引"
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back
            )
        )
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        toolbar_left_image_back.visibility = View.VISIBLE
        // click comes from the project's utils. Here it only calls finish, which removes this
        // screen.
        toolbar_left_image_back.click {
            finish()
        }
    }

    override fun initData() {
    }

    // The synthetic toolbar views imported above come from this layout.
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun start() {
    }
}
