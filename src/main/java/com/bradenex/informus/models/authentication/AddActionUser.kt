package com.bradenex.informus.models.authentication

import com.google.gson.annotations.SerializedName

/**
 * A parameter object to create and then add a new user action to the server
 */
data class AddActionUser(
    // The device or user's id
    @SerializedName("LOGIN_ID")
    private val login_id: String,

    // The id of a user, device or entry
    @SerializedName("USER_ACTION_ID")
    private val user_action_id: String,

    // The formatted date time that this entry is occurring
    @SerializedName("ACTION_DT")
    private val action_dt: String,

    // The id representing the action that is occurring such as 'open/view', 'delete', 'create',
    // 'update', 'share'
    @SerializedName("ACTION_CD")
    private val action_cd: String,

    // If the server can handle more information about the action, pass a formatted string of
    // parameters separated by a pipe character
    @SerializedName("ACTION_PARAMETERS")
    private val action_parameters: String,

    // If the user doesn't have an assigned id, pass the machines host name
    @SerializedName("HOST_NAME")
    private val host_name: String,

    // The amount of time the user spent completing this action
    @SerializedName("DURATION_IN_SEC")
    private val duration_in_sec: Int
)
