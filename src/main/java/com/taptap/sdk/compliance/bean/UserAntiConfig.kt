package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The current user's anti-addiction config, decoded from the server's `data` object.
 */
@Serializable
data class UserAntiConfig(
    /** The user's age limit. */
    @SerialName("age_limit")
    val ageLimit: Int = 0,
)
