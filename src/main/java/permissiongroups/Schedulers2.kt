package permissiongroups

/** The camera screen imports the permission names under this package: they are scheduler.Schedulers2's. */
typealias Schedulers2 = scheduler.Schedulers2
