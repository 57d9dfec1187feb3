package com.melmera.hfdsj.ui.activity.agreement

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity

/**
 * Shows the rules for VIP exchange codes. The text is in the layout; setTop sets the title and the back button.
 */
class VipExchangeCodeActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_vip_exchange_code
    }

    /**
     * There is nothing to load or start, because the exchange code rules are static layout
     * content.
     */
    override fun initData() {
    }

    override fun initView() {
        setTop("兑换码说明")
    }

    override fun start() {
    }
}
