package com.bradenex.informus

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.bradenex.informus.models.authentication.IInformUsUser

/**
 * Gets Application Version Name
 */
fun getAppVersionName(context: Context?): String {
    var pInfo: PackageInfo? = null
    val packageManager = context?.packageManager
    if (context != null && packageManager != null) {
        pInfo = packageManager.getPackageInfo(context.packageName, 0)
    }
    // With a null context pInfo stays null, and toString on the null versionName yields the text
    // "null".
    return pInfo?.versionName.toString()
}

/**
 * Parse URL Query Params
 */
fun parseEncodedURL(url: String): Array<out String?>? {
    if (url.startsWith("js2droid://")) {
        val fields = url.substring("js2droid://".length, url.length)
            .replace("{", "")
            .replace("}", "")
            .replace("\"", "")
        return fields.split(",").dropLastWhile({ it.isEmpty() }).toTypedArray()
    }
    return null
}

fun getAccessTokenHeader(authToken: String): HashMap<String, String> {
    val headers = HashMap<String, String>()
    // The returned map holds this single entry, using the Bearer scheme.
    headers["Authorization"] = "Bearer $authToken"
    return headers
}

fun getHeaderLogValue(userInfo: IInformUsUser): String {
    return "{\"LoginCode\":\"" + userInfo.userName + "\", \"HostOS\":\"" + getDeviceName() + " " + getDeviceOSVersion() + "\"}"
}

fun getAppVersionNameHeader(context: Context?): String {
    return "DriodV" + getAppVersionName(context)
}

/**
 * Get User friendly device name
 */
fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // Case-sensitive prefix check: manufacturer Google with model Pixel 7 gives Google Pixel 7,
    // while a model already starting with Google is returned alone.
    if (model.startsWith(manufacturer)) {
        return model
    } else {
        return manufacturer + " " + model
    }
}

/**
 * get user friendly device OS information
 */
fun getDeviceOSVersion(): String {
    // RELEASE 13 with SDK_INT 33 yields 13(API {33}), braces included.
    return "${Build.VERSION.RELEASE}" + "(API {" + "${Build.VERSION.SDK_INT}" + "})"
}
