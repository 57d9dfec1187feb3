package com.melmera.hfdsj.ui.activity.agreement

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity

/**
 * Shows the privacy policy. The text is in the layout; setTop sets the title and the back button.
 */
class PrivateActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_private
    }

    /**
     * There is nothing to load or start, because the policy text is static layout content.
     */
    override fun initData() {
    }

    override fun initView() {
        setTop("隐私政策")
    }

    override fun start() {
    }
}
