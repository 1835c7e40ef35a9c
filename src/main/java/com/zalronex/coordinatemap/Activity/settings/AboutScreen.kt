/*
 * Renders the about page from the sections that AboutActivity passes in. The title bar takes its
 * text from the first section's title, and a LazyColumn lays out each section as a coloured
 * heading above a white card whose rows come from AboutRow. Titles are string resource ids
 * resolved with stringResource, and each click goes straight to the item's onClick, so the screen
 * holds no state of its own.
 */
package com.zalronex.coordinatemap.Activity.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The about page: a title bar with back, then one card per section, one row per item. */
@Composable
fun AboutScreen(sections: List<AboutActivity.AboutSection>, onBackClick: () -> Unit) {
    // A light grey page behind the cards; the blue bar below pads for the status bar and then adds
    // its own 4 dp.
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF3F5F8))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1E88E5)).statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            // The bar shows the first section's title, so sections must not be empty: first()
            // throws on an empty list.
            Text(stringResource(sections.first().title), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Medium)
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
            // One lazy item per section, not per row, so all of a section's rows are composed
            // together inside its card.
            items(sections) { section ->
                Text(
                    stringResource(section.title),
                    modifier = Modifier.padding(start = 4.dp, top = 16.dp, bottom = 6.dp),
                    color = Color(0xFF1E88E5),
                    fontSize = 14.sp
                )
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    // Rows sit directly in the card's column, with no divider between them.
                    section.items.forEach { item -> AboutRow(item) }
                }
            }
        }
    }
}

/**
 * A full-width clickable row: the item's icon in its own colours, then its title and, only when
 * subTitle is not null, a smaller grey line under the title.
 */
@Composable
private fun AboutRow(item: AboutActivity.AboutItem) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { item.onClick() }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painterResource(item.iconRes), contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.Unspecified)
        Spacer(modifier = Modifier.width(16.dp))
        Column {
            Text(stringResource(item.title), color = Color(0xFF222222), fontSize = 16.sp)
            item.subTitle?.let { Text(it, color = Color(0xFF888888), fontSize = 13.sp) }
        }
    }
}
