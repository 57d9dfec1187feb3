/*
 * Shows the invitation-code guide page inside the same guidance layout that GuidanceActivity uses.
 * initView only titles and styles the toolbar (white background, black text and arrow) and makes
 * the back arrow close the screen.
 */
package com.melmera.hfdsj.ui.activity.banner

import android.view.View

import androidx.core.content.ContextCompat

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.click
import kotlinx.android.synthetic.main.activity_guidance.*

class InvitationActivity : BaseActivity() {
    override fun initView() {
        toolbar_title.text = "邀请码引导"
        toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
        toolbar_left_image_back?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back
            )
        )
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        toolbar_left_image_back.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            finish()
        }
    }

    override fun initData() {

    }

    // Returning activity_guidance keeps the synthetic view names imported above valid for this
    // screen.
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun start() {
    }
}
