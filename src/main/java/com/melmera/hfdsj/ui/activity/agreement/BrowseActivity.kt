package com.melmera.hfdsj.ui.activity.agreement

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity

/**
 * Shows how found files are browsed. The text is in the layout; setTop sets the title and the back button.
 */
class BrowseActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_browse
    }

    /**
     * There is nothing to load or start, because the whole page is static layout text.
     */
    override fun initData() {
    }

    override fun initView() {
        setTop("浏览说明")
    }

    override fun start() {
    }
}
