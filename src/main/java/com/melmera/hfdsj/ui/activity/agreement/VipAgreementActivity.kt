package com.melmera.hfdsj.ui.activity.agreement

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity

/**
 * Shows the VIP membership agreement. The text is in the layout; setTop sets the title and the back button.
 */
class VipAgreementActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_vip_agreement
    }

    /**
     * There is nothing to load or start, because the membership agreement is static layout
     * content.
     */
    override fun initData() {
    }

    override fun initView() {
        setTop("会员服务协议")
    }

    override fun start() {
    }
}
