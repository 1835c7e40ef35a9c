/*
 * Shows an about screen built from a fixed list of sections, each holding items with a title
 * string resource, an optional subtitle, an icon and a click action. onCreate passes the list from
 * buildSections, plus a back handler that finishes the activity, to AboutScreen inside AppTheme.
 * Click actions start other apps through intents: a deep link for joining a group, the store page
 * for this package, or a web page. The first two catch launch failures and show a short toast
 * instead.
 */
package com.zalronex.coordinatemap.Activity.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.net.toUri
import com.zalronex.coordinatemap.R
import theme.AppTheme
import tracking.ActivityTracker

class AboutActivity : ComponentActivity() {

    /**
     * title and iconRes hold resource ids, not text. A null subTitle means the item has no
     * subtitle. onClick defaults to an empty lambda, so items such as the version entry can omit
     * an action.
     */
    data class AboutItem(
        val title: Int,
        val subTitle: String? = null,
        val iconRes: Int,
        val onClick: () -> Unit = {}
    )

    data class AboutSection(
        val title: Int,
        val items: List<AboutItem>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // buildSections is called inside the composition lambda rather than in a field
        // initializer, because it calls getString, which needs the activity's resources, and those
        // are ready only once onCreate runs.
        setContent {
            AppTheme {
                AboutScreen(
                    sections = buildSections(),
                    onBackClick = { finish() }
                )
            }
        }
    }

    /**
     * onResume runs after super.onResume and onPause runs before super.onPause, so the two calls
     * bracket the time this activity is in the foreground. Keep them paired.
     */
    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        ActivityTracker.onPause(this)
        super.onPause()
    }

    /**
     * Sections keep list order: about, info, then policy. The privacy item reuses the policy
     * section's own title resource as its title.
     */
    private fun buildSections(): List<AboutSection> {
        return listOf(
            AboutSection(
                title = R.string.about_title_about,
                items = listOf(
                    AboutItem(
                        title = R.string.about_title_version,
                        subTitle = "8.0.0",
                        iconRes = R.drawable.ic_version
                    ),
                    AboutItem(
                        title = R.string.about_title_rating,
                        iconRes = R.drawable.ic_rate,
                        onClick = { openMarket() }
                    )
                )
            ),
            AboutSection(
                title = R.string.about_title_info,
                items = listOf(
                    AboutItem(title = R.string.about_info_gzh, iconRes = R.mipmap.gzh),
                    AboutItem(title = R.string.about_info_wz, iconRes = R.mipmap.site),
                    AboutItem(
                        title = R.string.about_info_qqq,
                        subTitle = "点击加群",
                        iconRes = R.mipmap.qqq,
                        onClick = { contactQq() }
                    ),

                    AboutItem(title = R.string.about_info_zhuozheqq, iconRes = R.mipmap.zhuozhe)
                )
            ),
            AboutSection(
                title = R.string.about_title_procy,
                items = listOf(
                    AboutItem(
                        title = R.string.about_procy_xieyi,
                        iconRes = R.mipmap.yhxy,
                        onClick = { openUrl("http://app-site.example/public/default.html") }
                    ),
                    AboutItem(
                        title = R.string.about_title_procy,
                        iconRes = R.mipmap.yszc,
                        onClick = { openUrl("http://app-site.example/privacy/default.html") }
                    ),
                    AboutItem(
                        title = R.string.about_procy_banquan,
                        subTitle = getString(R.string.about_procy_gs),
                        iconRes = R.mipmap.bqsy,

                    )
                )
            )
        )
    }


    /**
     * The intent has only data and no action, so Android resolves it by the URI scheme alone. If
     * no installed app handles that scheme, startActivity throws ActivityNotFoundException, which
     * the catch turns into a toast.
     */
    private fun contactQq() {
        val intent = Intent()
        intent.data = Uri.parse(
            "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_GROUP_KEY"
        )
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "未安装QQ或当前版本不支持", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Building the URI from this app's own packageName makes the store open this app's page.
     * FLAG_ACTIVITY_NEW_TASK starts the store in its own task. The catch covers devices with no
     * app that handles the market scheme.
     */
    private fun openMarket() {
        try {
            val uri = "market://details?id=${packageName}".toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "未检测到匹配的应用市场", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the two policy items call this. toUri is the AndroidX extension that wraps Uri.parse.
     */
    private fun openUrl(url: String) {
        val uri = url.toUri()
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
