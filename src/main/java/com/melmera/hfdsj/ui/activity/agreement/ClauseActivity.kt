package com.melmera.hfdsj.ui.activity.agreement

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity

/**
 * Shows the user agreement. The text is in the layout; setTop sets the title and the back button.
 */
class ClauseActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    /**
     * There is nothing to load or start, because the agreement text is static layout content.
     */
    override fun initData() {
    }

    override fun initView() {
        setTop("用户协议")
    }

    override fun start() {
    }
}
