/*
 * Holds the server root and builds each endpoint address from it by plain concatenation. BASE_URL
 * must end with a slash because paths are appended without one: a root of "host/" yields
 * "host/requestUser", but "host" would yield "hostrequestUser". Assigning BASE_URL at run time
 * repoints every endpoint read after that.
 */
package com.melmera.hfdsj.constant

/**
 * The backend's addresses. BASE_URL points at this machine's loopback by default (system property
 * "hfdsj.api" overrides it); every endpoint is BASE_URL plus its path, read on each access.
 */
object ApiConfig {
    @JvmStatic
    var BASE_URL: String = System.getProperty("hfdsj.api", "http://127.0.0.1:8765/")

    /**
     * Each endpoint is a computed getter, not a stored value. A caller that saves the returned
     * string keeps the old root after BASE_URL changes.
     */
    val requestOpenTime: String get() = BASE_URL + "requestOpenTime"
    val requestUser: String get() = BASE_URL + "requestUser"
    val upRemainNum: String get() = BASE_URL + "upRemainNum"
    val requestChannel: String get() = BASE_URL + "requestChannel"
    val requestUserDetail: String get() = BASE_URL + "requestUserDetail"
    val requestLogout: String get() = BASE_URL + "requestLogout"
    val requestUserEdit: String get() = BASE_URL + "requestUserEdit"
    val userFeedback: String get() = BASE_URL + "userFeedback"
    val requestValidation: String get() = BASE_URL + "requestValidation"
    val requestLoginValidation: String get() = BASE_URL + "requestLoginValidation"
    val requestTourist: String get() = BASE_URL + "requestTourist"
    val requestExchange: String get() = BASE_URL + "requestExchange"
    val requestVipList: String get() = BASE_URL + "requestVipList"
    val requestVipSet: String get() = BASE_URL + "requestVipSet"
    val requestVipData: String get() = BASE_URL + "requestVipData"
    val payVersion: String get() = BASE_URL + "payVersion"
    val requestConfig: String get() = BASE_URL + "requestConfig"
    val requestPayType: String get() = BASE_URL + "requestPayType"
    val requestOrder: String get() = BASE_URL + "requestOrder"
    val requestPayItem: String get() = BASE_URL + "requestPayItem"
    val engineerIndex: String get() = BASE_URL + "engineerIndex"
    val requestService: String get() = BASE_URL + "requestService"
}
