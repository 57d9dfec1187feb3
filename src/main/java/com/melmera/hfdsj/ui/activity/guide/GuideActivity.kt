/*
 * Lets the user mark any of eight tag buttons and confirm the choice before returning to
 * LoginActivity. initData clears every tag, and initView wires the clicks: each tag tap goes
 * through setBtnColor, and the selectLayout tap shows or hides guide_ivSelect. On confirm, the
 * screen checks that indicator through checkSelect. It then collects the trimmed text of each
 * selected tag into the shared list and stores it as JSON through SaveUtil.setPhoneContent.
 */
package com.melmera.hfdsj.ui.activity.guide

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    /*已选标签*/
    companion object {
        /**
         * Held in the companion, so it outlives any one instance of this screen; confirm clears it
         * before refilling, so it holds only the latest choice.
         */
        private var list: MutableList<String> = ArrayList()
    }

    override fun start() {}
    override fun layoutId(): Int {
        return R.layout.activity_guide
    }

    // setBtnColor flips from this state, so the first tap on a tag selects it.
    override fun initData() {
        guide_btn1.isSelected = false
        guide_btn2.isSelected = false
        guide_btn3.isSelected = false
        guide_btn4.isSelected = false
        guide_btn5.isSelected = false
        guide_btn6.isSelected = false
        guide_btn7.isSelected = false
        guide_btn8.isSelected = false
    }

    override fun initView() {
        guide_back.click {
            startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
            finish()
        }
        // checkSelect reads only this icon's visibility.
        guide_selectLayout.click {
            guide_ivSelect.visibility =
                if (guide_ivSelect.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        guide_btn.click {
            // Two guards in turn: if the icon is hidden, "请勾选" is shown; if it is visible but no
            // tag is chosen, "请至少选择一项" is shown.
            if (checkSelect()) {
                list.clear()
                // Tags are gathered in button order, so choosing 5 then 2 still puts button 2's
                // text first.
                if (guide_btn1.isSelected) list.add(guide_btn1.text.trim().toString())
                if (guide_btn2.isSelected) list.add(guide_btn2.text.trim().toString())
                if (guide_btn3.isSelected) list.add(guide_btn3.text.trim().toString())
                if (guide_btn4.isSelected) list.add(guide_btn4.text.trim().toString())
                if (guide_btn5.isSelected) list.add(guide_btn5.text.trim().toString())
                if (guide_btn6.isSelected) list.add(guide_btn6.text.trim().toString())
                if (guide_btn7.isSelected) list.add(guide_btn7.text.trim().toString())
                if (guide_btn8.isSelected) list.add(guide_btn8.text.trim().toString())
                if (list.size > 0) {
                    startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
                    finish()
                    // The list is written as a JSON string array, such as ["A","B"].
                    val toJson = Gson().toJson(list)
                    SaveUtil.setPhoneContent(toJson)
                } else {
                    showToastFailure("请至少选择一项")
                }
            } else {
                showToastFailure("请勾选")
            }
        }
        guide_btn1.click {
            setBtnColor(it)
        }
        guide_btn2.click {
            setBtnColor(it)
        }
        guide_btn3.click {
            setBtnColor(it)
        }
        guide_btn4.click {
            setBtnColor(it)
        }
        guide_btn5.click {
            setBtnColor(it)
        }
        guide_btn6.click {
            setBtnColor(it)
        }
        guide_btn7.click {
            setBtnColor(it)
        }
        guide_btn8.click {
            setBtnColor(it)
        }
    }

    // Flips the selection and picks the text color from the new state: new_price when selected,
    // app_ff191d31 otherwise.
    private fun setBtnColor(view: Button) {
        view.isSelected = !view.isSelected
        view.setTextColor(
            ContextCompat.getColor(
                this,
                if (view.isSelected) R.color.new_price else R.color.app_ff191d31
            )
        )
    }

    // GONE counts as unticked.
    private fun checkSelect(): Boolean {
        return guide_ivSelect.visibility == View.VISIBLE
    }
}
