/*
 * A single call with a Context runs EmojiCompat's default setup from that context.
 */
package startup

import android.content.Context
import androidx.emoji2.text.EmojiCompat

/** Starts at app start what the manifest's androidx.startup provider would start: emoji support of the text views. */
object StartupInitializer {
    fun initialize(context: Context) {
        EmojiCompat.init(context)
    }
}
