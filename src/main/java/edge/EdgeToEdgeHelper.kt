package edge

/** The camera settings screen imports the edge-to-edge helper under this package. */
typealias EdgeToEdgeHelper = compat.EdgeToEdgeHelper
