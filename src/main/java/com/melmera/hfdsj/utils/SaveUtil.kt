/*
 * Keeps the login token, the user JSON, the chosen tags, the membership type, the remaining uses,
 * the review flag and the privacy flags in one SharedPreferences file named "save_util", opened
 * through BaseApplication.mContext. That context must be set before the first read or write.
 * Writes use apply(), so a later read in the same process already sees the new value. Each
 * property and its getX() function return the same stored value, and the renamed JVM accessors
 * keep the two from clashing.
 */
package com.melmera.hfdsj.utils

import android.content.Context
import android.content.SharedPreferences
import com.melmera.hfdsj.base.BaseApplication

/**
 * The app's stored settings and login state, kept in SharedPreferences. Values read both as
 * properties and through getX() calls have renamed JVM accessors so both forms exist.
 */
object SaveUtil {
    /**
     * These strings are the stored keys, so renaming one makes the app lose the value already
     * saved under the old key.
     */
    private const val TOKEN = "token"
    private const val USER_BEAN = "user_bean"
    private const val PHONE_CONTENT = "phone_content"
    private const val MEMBER_TYPE = "member_type"
    private const val REMAIN_NUM = "remain_num"
    private const val EXAMINE = "examine"
    private const val PRIVATE = "private"
    private const val PRIVATE_NUM = "private_num"
    private const val MAX_SIZE = "max_size"

    /**
     * This getter runs on every access instead of caching the preferences, so any call made before
     * the application context exists fails.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("save_util", Context.MODE_PRIVATE)

    //登录token
    @get:JvmName("tokenValue")
    @set:JvmName("tokenValue")
    var token: String?
        get() = sp.getString(TOKEN, null)
        set(value) = sp.edit().putString(TOKEN, value).apply()

    fun getToken(): String? = token

    fun setToken(value: String?) {
        // Passing null to putString removes the key, so after setToken(null) the token reads as
        // null, the same as a user who never logged in.
        token = value
    }

    //登录返回的用户信息(JSON)
    @get:JvmName("userBeanValue")
    val userBean: String?
        get() = sp.getString(USER_BEAN, null)

    fun getUserBean(): String? = userBean

    fun setUserBean(value: String?) {
        // userBean is read-only, so this setter is the only way to write the user JSON.
        sp.edit().putString(USER_BEAN, value).apply()
    }

    //引导页选择的标签(JSON数组)
    fun getPhoneContent(): String? = sp.getString(PHONE_CONTENT, null)

    fun setPhoneContent(value: String?) {
        sp.edit().putString(PHONE_CONTENT, value).apply()
    }

    /**
     * Any stored member_type other than 1 is a member; a user with no stored type is not.
     */
    @get:JvmName("memberValue")
    val member: Boolean
        get() = sp.contains(MEMBER_TYPE) && memberNum != 1

    /**
     * Traced: no stored type gives false, setMember(1) gives false, and setMember(7) or even
     * setMember(0) gives true, because the check is presence and not 1.
     */
    fun getMember(): Boolean = member

    fun setMember(memberType: Int) {
        sp.edit().putInt(MEMBER_TYPE, memberType).apply()
    }

    //会员类型 member_type (7 = 按次数)
    @get:JvmName("memberNumValue")
    val memberNum: Int
        get() = sp.getInt(MEMBER_TYPE, 0)

    /**
     * Returns 0 both when nothing is stored and when 0 was stored, so only member tells these two
     * cases apart.
     */
    fun getMemberNum(): Int = memberNum

    //剩余使用次数
    @get:JvmName("remainNumValue")
    val remainNum: Int
        get() = sp.getInt(REMAIN_NUM, 0)

    fun getRemainNum(): Int = remainNum

    fun setRemainNum(value: Int) {
        sp.edit().putInt(REMAIN_NUM, value).apply()
    }

    //审核状态
    @get:JvmName("examineValue")
    var examine: Boolean
        get() = sp.getBoolean(EXAMINE, false)
        set(value) = sp.edit().putBoolean(EXAMINE, value).apply()

    fun getExamine(): Boolean = examine

    //隐私协议待同意
    @get:JvmName("privateValue")
    var `private`: Boolean
        get() = sp.getBoolean(PRIVATE, true)
        set(value) = sp.edit().putBoolean(PRIVATE, value).apply()

    /**
     * This defaults to true, so a fresh install counts the privacy agreement as still pending
     * until false is written.
     */
    fun getPrivate(): Boolean = `private`

    fun getPrivateNum(): Int = sp.getInt(PRIVATE_NUM, 1)

    fun setPrivateNum() {
        // This reads and then writes back one more, so with the default of 1 the first call stores
        // 2 and the next stores 3.
        sp.edit().putInt(PRIVATE_NUM, getPrivateNum() + 1).apply()
    }

    fun setMaxSize(size: Int) {
        sp.edit().putInt(MAX_SIZE, size).apply()
    }
}
