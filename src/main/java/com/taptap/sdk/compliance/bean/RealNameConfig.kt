package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The global real-name config, decoded from the server's `data` object.
 */
@Serializable
data class RealNameConfig(
    /** Whether users must pass real-name verification. */
    @SerialName("real_name_required")
    val realNameRequired: Boolean = false,
)
