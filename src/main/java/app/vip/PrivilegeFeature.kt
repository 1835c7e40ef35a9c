package app.vip

// ─── Data ────────────────────────────────────────────────────────

internal data class PrivilegeFeature(
    val name: String,
    val isFreeTier: Boolean,
    val isVipTier: Boolean
)
