package com.bradenex.informus.models.authentication

import com.google.gson.annotations.SerializedName

/**
 * The request object to use to add an action to the API
 */
data class AddActionRequest (
    @SerializedName("token")
    val token: String?,

    @SerializedName("addAction")
    val addActionUser: AddActionUser
)
