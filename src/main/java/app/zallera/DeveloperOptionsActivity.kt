package app.zallera

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The page the about entry opens instead of AboutActivity when the remote ADB flag is set (no options yet). */
class DeveloperOptionsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Text("开发者选项", modifier = Modifier.padding(16.dp)) }
    }
}
