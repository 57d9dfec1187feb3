/*
 * Shows a support page whose contact address can be copied. initView styles the toolbar and wires
 * the back arrow and the copy icon. start() calls requestService, which fetches the contact list
 * and writes the first entry's email into tvContent1, or a fixed address if the list is null or
 * empty. The copy icon copies whatever tvContent1 holds when tapped, so a tap before the reply
 * arrives copies the layout's initial text.
 */
package com.melmera.hfdsj.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import androidx.core.content.ContextCompat
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.ServiceBean
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_customer_service.*
import org.json.JSONObject
import java.util.HashMap

class CustomerServiceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun initView() {

        setTop("客服")
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar_left_image_back?.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            onBackPressed()
        }

        ivCopy1.click {
            val tvString = tvContent1.text.toString()
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The "Label" argument is only a description of the clip; the copied text is tvString.
            val mClipData = ClipData.newPlainText("Label", tvString)
            cm.setPrimaryClip(mClipData)
            toast(this, "复制成功")
        }
    }

    /**
     * 请求客服
     */
    private fun requestService() {
        // The request carries an empty parameter map.
        val setting = HashMap<String, String>()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestService, setting,
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {

                        Logger.d("test", "判断会员+++++ data:$data")

                        // Gson fills ServiceBean by field name, so a reply without a data field
                        // leaves it null, which the check below handles.
                        val bean = Gson().fromJson(data.toString(), ServiceBean::class.java)


                        // A null or empty data list falls back to the fixed address.
                        if (!bean.data.isNullOrEmpty()) {
                            // Only the first entry is shown, even when the server returns several.
                            tvContent1.text = bean.data[0].email
                        } else {
                            tvContent1.text = "support@service.example"
                        }

                    }

                    // Failures are ignored, so tvContent1 keeps its previous text.
                    override fun onError(meg: String?) {
                    }

                })
    }

    override fun initData() {

    }

    override fun start() {
        requestService()
    }

}
