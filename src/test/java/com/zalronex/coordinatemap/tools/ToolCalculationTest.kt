package com.zalronex.coordinatemap.tools

import android.content.ClipboardManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.zalronex.coordinatemap.toolActivity.InitialMode
import com.zalronex.coordinatemap.toolActivity.LatLngSection
import com.zalronex.coordinatemap.toolActivity.ToolCalculationComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** T2: the tool box's 经纬度换算 entry: a DMS angle typed by the user is shown in all three formats. */
@RunWith(RobolectricTestRunner::class)
class ToolCalculationTest {

    private fun open(mode: InitialMode, section: LatLngSection = LatLngSection.Format): ComposeUi {
        val context = RuntimeEnvironment.getApplication()
        val intent = ToolCalculationComposeActivity.createIntent(context, mode, section)
        val activity = Robolectric.buildActivity(ToolCalculationComposeActivity::class.java, intent).setup().get()
        return ComposeUi(activity)
    }

    @Test
    fun dmsToDecimalAndCopy() {
        val ui = open(InitialMode.LatLng, LatLngSection.Format)
        ui.click("度分秒")
        ui.type("度", "39")
        ui.type("分", "54")
        ui.type("秒", "27")
        ui.click("开始换算")
        assertTrue(ui.texts().toString(), ui.hasText("39.9075"))
        assertTrue(ui.hasText("39°54.45′"))
        assertTrue(ui.hasText("39°54′27″"))
        ui.click("复制")
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals("39.9075", clip.primaryClip!!.getItemAt(0).text.toString())
    }
}
