/*
 * Shows a list of engineers loaded from the server and opens a detail screen for the tapped one.
 * initView sets up the toolbar, the RecyclerView and the adapter's click listener. start posts the
 * saved token and phone content to ApiConfig.engineerIndex and, when the reply has status 1,
 * refills the shared list and hands it to the adapter. A tapped item travels to
 * EngineersInfoActivity as Gson JSON.
 */
package com.melmera.hfdsj.ui.activity.engineers

import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.EngineerBean
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.adapter.EngineersAdapter
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson

import org.json.JSONObject

class EngineersListActivity :BaseActivity() {
    private var mAdapter = EngineersAdapter()
    companion object{
        // Being in the companion object, this list is shared by every instance of the activity,
        // and start clears it before each refill, so a second open screen replaces the first one's
        // entries.
        private val mList: ArrayList<EngineerBean.DataBean.SwitchBean.EngineerBeanX> = ArrayList()
    }
    override fun initData() {

    }

    override fun initView() {
        setTop("工程师列表")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this@EngineersListActivity,
                R.drawable.vip_back_icon
            )
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ContextCompat.getColor(
                this@EngineersListActivity,
                R.color.app_theme_bg
            )
        )
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.black))
        //头部返回按钮
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.engineers_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.engineers_recyclerView).adapter = mAdapter
        mAdapter.setOnItemClickListener(object :EngineersAdapter.OnItemClickListener{
            override fun onItemClick(pos: Int, item: EngineerBean.DataBean.SwitchBean.EngineerBeanX) {
                val intent = Intent(this@EngineersListActivity, EngineersInfoActivity::class.java)
                // The whole item goes to EngineersInfoActivity as a JSON string under "info", so
                // the receiver must parse it back into the same EngineerBeanX type.
                intent.putExtra("info", Gson().toJson(item))
                startActivity(intent)
            }

        })

    }

    override fun start() {
        showLoading()
        // start shows the loading indicator first, and every path below hides it again: the
        // missing-token return, the success callback and the error callback.
        val token = SaveUtil.getToken()
        // Without a saved token no request is sent, loading is hidden again and the list stays as
        // it was.
        if (token==null||token.isEmpty()) {
            hideLoading()
            return
        }
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("content", SaveUtil.getPhoneContent())
        // The body is a JSON object with two fields, "token" and "content", sent as a string; the
        // callback receives the parsed reply object or an error message.
        OkHttpUtils.getInstance().postJson(
            ApiConfig.engineerIndex,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), EngineerBean::class.java)
                    hideLoading()
                    // A reply with any status other than 1 is dropped after loading is hidden, so
                    // the list keeps its previous entries.
                    if (bean.status!=1){
                        return
                    }
                    // Clearing first means entries from an earlier response never mix with the new
                    // ones; for example, 5 old engineers followed by a reply holding 3 leaves
                    // exactly 3.
                    mList.clear()
                    bean.data.switchX.engineer.forEach {
                        mList.add(it)
                    }
                    mAdapter.setList(mList)
                    mAdapter.notifyDataSetChanged()
                }

                // On failure the message is ignored, so the screen shows no error text and the
                // list is left unchanged.
                override fun onError(meg: String?) {
                    hideLoading()
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_engineers_list
    }
}
