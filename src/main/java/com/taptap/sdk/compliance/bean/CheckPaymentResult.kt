package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether the amount asked about is payable, decoded from the server's `data` object.
 */
@Serializable
data class CheckPaymentResult(
    @SerialName("status")
    val status: Boolean = false,
    /** Shown to the user when the amount is not payable. */
    @SerialName("description")
    val description: String = "",
)
