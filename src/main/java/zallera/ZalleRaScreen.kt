/*
 * A searchable help screen. filterFaq narrows the FAQ list by the search text. ZalleRaScreenEntry
 * keeps the query and the single expanded item as remembered state and filters again on every
 * recomposition. The top bar holds back, the search field and a clear button. Below it, a lazy
 * list shows a heading, a not-found line when nothing matches, and one card per match that opens
 * and closes on tap.
 */
package zallera

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zallera.FaqItem
import app.zallera.ZalleRaComposables

/** Items whose keywords, question or answer contain the query (blank query: all items). */
fun filterFaq(items: List<FaqItem>, query: String): List<FaqItem> {
    // Leading and trailing spaces are dropped, so a query of only spaces counts as blank and
    // returns the list unchanged.
    val q = query.trim()
    if (q.isEmpty()) return items
    // Keywords match in either direction, ignoring case. The query "wgs84 coordinates" matches the
    // keyword "WGS84" because it contains it, and the query "coord" matches "coordinates". An
    // empty keyword is contained in any query. Question and answer match only when they contain
    // the query.
    return items.filter { item ->
        item.keywords.any { it.contains(q, ignoreCase = true) || q.contains(it, ignoreCase = true) } ||
            item.question.contains(q, ignoreCase = true) || item.answer.contains(q, ignoreCase = true)
    }
}

/** The help screen: a search bar over the questions, then the list; a tapped question shows its answer. */
@Composable
fun ZalleRaScreenEntry(faqItems: List<FaqItem>, onBack: () -> Unit) {
    // remember keeps both values across recompositions; the query starts empty, so every item is
    // shown at first.
    var query by remember { mutableStateOf("") }
    // The expanded item is kept even when a later query hides it, so it shows open again once it
    // matches.
    var expanded by remember { mutableStateOf<FaqItem?>(null) }
    // Filtering runs again on every recomposition with the current query; no result is cached.
    val shown = filterFaq(faqItems, query)
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF1F5F9))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1565C0)).statusBarsPadding().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = ZalleRaComposables.backButtonLambda)
            // Each keystroke writes into query, which recomposes and filters again; the clear icon
            // appears only while query is non-empty and sets it back to "".
            TextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.weight(1f),
                placeholder = ZalleRaComposables.inputHintLambda,
                leadingIcon = ZalleRaComposables.searchButtonLambda,
                trailingIcon = if (query.isNotEmpty()) {
                    { IconButton(onClick = { query = "" }, content = ZalleRaComposables.clearButtonLambda) }
                } else null,
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.White.copy(alpha = 0.15f),
                    unfocusedContainerColor = Color.White.copy(alpha = 0.15f),
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White
                )
            )
        }
        // The spacer and the heading item come first, whether or not anything matches.
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
            item { Spacer(modifier = Modifier.padding(top = 8.dp)) }
            item(content = ZalleRaComposables.commonQuestionsItemLambda)
            // The not-found line appears only when the filtered list is empty, in place of the
            // cards.
            if (shown.isEmpty()) {
                item { Text("没有找到相关问题", color = Color(0xFF64748B), modifier = Modifier.padding(16.dp)) }
            }
            // Tapping a card expands it, and tapping it again collapses it. Tapping another card
            // moves the expansion there, since only one item is held. The comparison uses ==, so
            // it follows FaqItem's equals.
            items(shown) { faq ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                        .clickable { expanded = if (expanded == faq) null else faq },
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ZalleRaComposables.qBadgeLambda()
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(faq.question, color = Color(0xFF1E293B), fontSize = 15.sp)
                        }
                        // Only the expanded card shows its answer, 8 dp below the question.
                        if (expanded == faq) {
                            Text(faq.answer, color = Color(0xFF475569), fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
                        }
                    }
                }
            }
        }
    }
}
