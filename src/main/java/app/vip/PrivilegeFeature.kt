package app.vip

// ─── Data ────────────────────────────────────────────────────────

internal data class PrivilegeFeature(
    val name: String,
    val freeTier: Boolean,
    val vipTier: Boolean
)
