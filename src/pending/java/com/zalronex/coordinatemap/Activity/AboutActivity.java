/*
 * Builds the app's about screen as three titled white cards of tappable rows, which the library
 * shows under the title returned by getActivityTitle. Some rows hand off to outside apps through
 * implicit intents: the device's app store, a web browser for two documents, and a group-join link
 * opened by joinQQGroup. The store and group-join launches catch the exception thrown when no app
 * can open the link. The store launch then shows a short toast, and joinQQGroup returns false.
 */
package com.zalronex.coordinatemap.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.danielstone.materialaboutlibrary.MaterialAboutActivity;
import com.danielstone.materialaboutlibrary.items.MaterialAboutActionItem;
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard;
import com.danielstone.materialaboutlibrary.model.MaterialAboutList;
import com.zalronex.coordinatemap.R;

/**
 * The library gets the screen content by calling getMaterialAboutList, so the card layout lives
 * there and not in onCreate.
 */
public class AboutActivity extends MaterialAboutActivity {

    /**
     * Fills three card builders and wraps them in one list. Each row's click action runs later,
     * when the row is tapped, so the lambdas use the activity through this rather than the passed
     * context.
     */
    @Override
    protected MaterialAboutList getMaterialAboutList(final Context context) {
        //关于应用
        MaterialAboutCard.Builder aboutappCardBuilder = new MaterialAboutCard.Builder();
        aboutappCardBuilder
                .title(R.string.about_title_about)
                .cardColor(ContextCompat.getColor(this, R.color.white))
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_title_version)
                        .subText("")
                        .icon(R.drawable.ic_version)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_title_rating)
                        .icon(R.drawable.ic_rate)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The package name is read at run time, so the store link
                                    // follows the installed application id rather than a fixed
                                    // string.
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // Opens the store app in its own task instead of stacking it
                                    // on this activity's task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // This is reached when no installed app handles the market
                                    // scheme and startActivity throws. The stack trace is printed
                                    // and the user gets a short toast, so the tap does not crash
                                    // the screen.
                                    e.printStackTrace();
                                    Toast.makeText(AboutActivity.this, "未检测到匹配的应用市场", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .build())
                .build();



        MaterialAboutCard.Builder otherinfoCardBuilder = new MaterialAboutCard.Builder();
        otherinfoCardBuilder
                .title(R.string.about_title_info)
                .cardColor(ContextCompat.getColor(this, R.color.white))
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_info_gzh)
                        .icon(R.mipmap.gzh)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_info_wz)
                        .icon(R.mipmap.site)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_info_qqq)
                        .subText("点击加群")
                        .icon(R.mipmap.qqq)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {
                                // The boolean result of joinQQGroup is ignored here. When no app
                                // can take the link, the tap does nothing visible.
                                joinQQGroup();
                            }
                        })
                        .build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_info_zhuozheqq)
                        .icon(R.mipmap.zhuozhe)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .build())
                .build();


        MaterialAboutCard.Builder legalCardBuilder = new MaterialAboutCard.Builder();
        legalCardBuilder
                .title(R.string.about_title_procy)
                .cardColor(ContextCompat.getColor(this, R.color.white))
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_procy_xieyi)
                        .icon(R.drawable.ic_version)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // This is the string value of Intent.ACTION_VIEW. With an http
                                // data URI, the system offers the apps that can show web pages.
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("http://docs.example/public/default.html");
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        })
                        .build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_title_procy)
                        .icon(R.mipmap.yszc)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("http://docs.example/privacy/default.html");
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        })
                        .build())
                .addItem(new MaterialAboutActionItem.Builder()
                        .text(R.string.about_procy_banquan)
                        .subText(R.string.about_procy_gs)
                        .icon(R.mipmap.bqsy)
                        .setOnClickAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .build())
                .build();

        // Cards are shown in the order they are added: about, other info, then legal.
        return new MaterialAboutList.Builder()
                .addCard(aboutappCardBuilder.build())
                .addCard(otherinfoCardBuilder.build())
                .addCard(legalCardBuilder.build())

                .build();
    }


    @Override
    protected CharSequence getActivityTitle() {
        // The screen title is the app name resource, not one of the about strings.
        return getString(R.string.app_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Tries to open the group-join link in an outside app. It returns true once startActivity
     * accepts the intent, and false if launching throws. Callers can use the result to decide
     * whether to show a fallback.
     */
    public boolean joinQQGroup() {
        Intent intent = new Intent();
        // Only the data URI is set. The system routes the intent to an app that registers this
        // custom scheme, and with no such app startActivity throws.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            // The return comes after the launch, so true is only reported when startActivity
            // returns without throwing.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
