package permissions

/** The camera screen imports the permission request under this package: it is permission.PermissionRequest. */
typealias PermissionRequest = permission.PermissionRequest
typealias PermissionCallback = permission.PermissionCallback
