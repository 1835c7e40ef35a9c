package insets

/** The route list imports the edge-to-edge helper under this package. */
typealias EdgeToEdgeHelper = compat.EdgeToEdgeHelper
