package h2

// R8's name for material3's DrawerState (notes/07 §4), kept for the app/mainmap/ui AwaitCoroutine* bodies.
typealias k3_2 = androidx.compose.material3.DrawerState
