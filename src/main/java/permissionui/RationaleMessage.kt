package permissionui

/** The camera screen imports the rationale under this package: it is rationale.RationaleMessage. */
typealias RationaleMessage = rationale.RationaleMessage
