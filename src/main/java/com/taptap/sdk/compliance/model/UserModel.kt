package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.bean.UserAntiConfig

/**
 * A user signed in by the caller, and the anti-addiction config fetched for them.
 */
class ComplianceUser(
    val accessToken: String,
    var userAntiConfig: UserAntiConfig? = null,
)

object UserModel {
    /** Set by the caller. */
    var currentUser: ComplianceUser? = null

    fun updateUserAntiConfig(config: UserAntiConfig) {
        currentUser?.userAntiConfig = config
    }
}
