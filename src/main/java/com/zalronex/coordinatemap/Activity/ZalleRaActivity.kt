/*
 * Shows a Compose FAQ screen. On creation it reads a JSON array of entries from the app's assets
 * into a Compose state list, then renders ZalleRaScreenEntry with that list and a callback that
 * finishes the activity. The list starts empty and stays empty if reading or parsing fails. Pause
 * and resume are reported to ActivityTracker.
 */
package com.zalronex.coordinatemap.Activity

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.zallera.FaqItem
import zallera.ZalleRaScreenEntry
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONArray
import theme.AppTheme
import tracking.ActivityTracker

class ZalleRaActivity : AppCompatActivity() {
    
    /**
     * Backed by Compose state, so assigning it recomposes whatever reads it.
     */
    private var faqItems: List<FaqItem> by mutableStateOf(emptyList())
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadFaqData()
        setContent {
            ComposeScreen()
        }
    }

    override fun onPause() {
        ActivityTracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }
    
    private fun loadFaqData() {
        try {
            val inputStream = assets.open("faq_data.json")
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
            // use closes the reader and the asset stream even if reading throws.
            val jsonString = reader.use { it.readText() }
            
            val jsonArray = JSONArray(jsonString)
            val items = mutableListOf<FaqItem>()
            
            // Each element needs a keywords array plus question and answer strings. A missing key
            // throws, and the catch then drops every entry, including ones already parsed.
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val keywordsArray = obj.getJSONArray("keywords")
                val keywords = (0 until keywordsArray.length()).map { keywordsArray.getString(it) }
                val question = obj.getString("question")
                val answer = obj.getString("answer")
                items.add(FaqItem(keywords, question, answer))
            }
            
            // Assigned once, after the whole array parses, so the screen never shows a partial
            // list.
            faqItems = items
        } catch (e: Exception) {
            // 加载失败时忽略
        }
    }
    
    @Composable
    private fun ComposeScreen() {
        // Back press finishes the activity, the same as the callback passed to ZalleRaScreenEntry.
        BackHandler { finish() }
        AppTheme {
            ComposeFaqList()
        }
    }

    @Composable
    private fun ComposeFaqList() {
        ZalleRaScreenEntry(
            faqItems,
            { finish() }
        )
    }
}
