/*
 * Renders a settings screen in Jetpack Compose as a stateless composable: every shown value
 * arrives as a parameter and every user action leaves through a callback, so nothing on screen
 * changes until the caller recomposes it with new values. SettingScreen stacks a top bar over a
 * scrolling column of three cards, a list of choice items, a group of display switches and a
 * logoff row, all built from the private header, card and row helpers below. A non-null dialogItem
 * opens SelectionDialog for that item, and showLogoffDialog opens a confirmation dialog; each
 * stays open until the caller clears the value that opened it.
 */
package com.zalronex.coordinatemap.Activity.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

/**
 * Parameters come in state and callback pairs, for example displayDistance with onDistanceChange
 * and dialogItem with onDismissDialog and onSelectionChange. The screen never writes these values
 * itself, so a callback that does not lead to new arguments leaves the switch or dialog exactly as
 * it was.
 */
@Composable
fun SettingScreen(
    options: List<SettingListItem>,
    displayDistance: Boolean,
    displayName: Boolean,
    clusterEnabled: Boolean,
    rotationEnabled: Boolean,
    dialogItem: SettingListItem?,
    showLogoffDialog: Boolean,
    onBack: () -> Unit,
    onItemClick: (SettingListItem) -> Unit,
    onDismissDialog: () -> Unit,
    onSelectionChange: (SettingListItem, SettingOption) -> Unit,
    onDistanceChange: (Boolean) -> Unit,
    onNameChange: (Boolean) -> Unit,
    onClusterChange: (Boolean) -> Unit,
    onRotationChange: (Boolean) -> Unit,
    onLogoff: () -> Unit,
    onLogoffDismiss: () -> Unit,
    onLogoffConfirm: () -> Unit
) {
    // These three colors are read from resources on each composition and passed down, so the top
    // bar and cards follow the app's color resources instead of a Material theme.
    val background = colorResource(R.color.windowBackground)
    val titleBackground = colorResource(R.color.colorPrimary)
    val cardColor = colorResource(R.color.white)
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = background
    ) {
        // navigationBarsPadding keeps the scrolling content clear of the system navigation bar,
        // while the top bar handles the status bar inset itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(background)
                .navigationBarsPadding()
        ) {
            ComposeTopBar(stringResource(R.string.setting_title), onBack, titleBackground)
            // verticalScroll lets the three sections scroll when they are taller than the screen,
            // and spacedBy puts 16dp between each header and card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                SettingSectionHeader(
                    title = stringResource(R.string.setting_section_basic),
                    summary = stringResource(R.string.setting_section_basic_summary)
                )
                SettingsCard(cardColor) {
                    // Each option becomes one tappable row that shows its selectedLabel as the
                    // summary. The divider is skipped only for the last index, so with three items
                    // rows 0 and 1 get a divider and row 2 does not; an empty list gives an empty
                    // card.
                    options.forEachIndexed { index, item ->
                        PreferenceListRow(
                            title = item.title,
                            summary = item.selectedLabel,
                            onClick = { onItemClick(item) },
                            showDivider = index != options.lastIndex
                        )
                    }
                }
                SettingSectionHeader(
                    title = stringResource(R.string.setting_section_display),
                    summary = stringResource(R.string.setting_section_display_summary)
                )
                SettingsCard(cardColor) {
                    // The first three switch rows draw a divider below them and the last one does
                    // not, which gives separators only between rows in this card.
                    PreferenceSwitchRow(
                        title = stringResource(R.string.setting_show_distance),
                        summary = stringResource(R.string.setting_summary_restart_required),
                        checked = displayDistance,
                        onCheckedChange = onDistanceChange,
                        showDivider = true
                    )
                    PreferenceSwitchRow(
                        title = stringResource(R.string.setting_show_name),
                        summary = stringResource(R.string.setting_summary_restart_cluster_recommended),
                        checked = displayName,
                        onCheckedChange = onNameChange,
                        showDivider = true
                    )
                    PreferenceSwitchRow(
                        title = stringResource(R.string.setting_enable_cluster),
                        summary = stringResource(R.string.setting_summary_restart_required),
                        checked = clusterEnabled,
                        onCheckedChange = onClusterChange,
                        showDivider = true
                    )
                    // Unlike the other rows, this title and summary are literal text in the code,
                    // not string resources, so they do not follow the app's localized strings.
                    PreferenceSwitchRow(
                        title = "允许地图旋转",
                        summary = "开启后可用双指旋转地图",
                        checked = rotationEnabled,
                        onCheckedChange = onRotationChange,
                        showDivider = false
                    )
                }
                SettingSectionHeader(
                    title = stringResource(R.string.setting_section_account),
                    summary = stringResource(R.string.setting_section_account_summary)
                )
                SettingsCard(cardColor) {
                    LogoffSection(onLogoff)
                }
            }
        }
    }
    // The dialog stays on screen for as long as dialogItem is non-null. Choosing an option only
    // calls onSelectionChange with the item and the option, so the caller must clear dialogItem
    // for the dialog to close.
    if (dialogItem != null) {
        // The selection callback captures dialogItem here, so the caller learns which item the
        // chosen option belongs to without SelectionDialog knowing about SettingListItem.
        SelectionDialog(
            title = dialogItem.title,
            options = dialogItem.options,
            selectedValue = dialogItem.selectedValue,
            onDismiss = onDismissDialog,
            onSelect = { option -> onSelectionChange(dialogItem, option) }
        )
    }
    // AlertDialog shows in its own window, so its place after the Surface does not affect layout.
    // If showLogoffDialog and dialogItem are both set, both dialogs are composed at once.
    if (showLogoffDialog) {
        AlertDialog(
            // Tapping outside does not close the logoff confirmation
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = onLogoffConfirm) {
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(onClick = onLogoffDismiss) {
                    Text("取消")
                }
            },
            title = { Text(stringResource(R.string.setting_logoff_title)) },
            text = { Text(stringResource(R.string.setting_logoff_summary)) }
        )
    }
}

@Composable
private fun ComposeTopBar(
    title: String,
    onBack: () -> Unit,
    background: Color
) {
    // The background is applied before statusBarsPadding, so the bar color fills the status bar
    // area. The 56dp height then applies inside that padding, which makes the bar's total height
    // the status bar inset plus 56dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .statusBarsPadding()
            .height(56.dp)
    ) {
        // The back button and the title are aligned separately inside this box, so the title stays
        // centered across the full width whatever the width of the button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .align(Alignment.Center)
        ) {
            // The clickable area is the 32dp box, larger than the 20dp icon inside it, which gives
            // a bigger touch target for onBack.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.setting_back),
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 16.sp
            )
        }
    }
}

@Composable
private fun SettingSectionHeader(
    title: String,
    summary: String
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = title,
            color = colorResource(R.color.textcolor),
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = summary,
            color = colorResource(R.color.textcontent),
            fontSize = 13.sp
        )
    }
}

/**
 * Wraps its content in a full-width rounded card with a 2dp elevation, and the rows inside stack
 * in a column with no gap so their dividers meet edge to edge.
 */
@Composable
private fun SettingsCard(
    containerColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column {
            content()
        }
    }
}

@Composable
private fun SettingRowDivider() {
    // The 16dp start padding lines the divider up with the 16dp horizontal padding of the rows it
    // separates.
    HorizontalDivider(
        modifier = Modifier.padding(start = 16.dp),
        color = colorResource(R.color.listdiver)
    )
}

@Composable
private fun PreferenceListRow(
    title: String,
    summary: String,
    onClick: () -> Unit,
    showDivider: Boolean
) {
    // clickable comes before padding, so the padded 16dp margin is part of the touch area and the
    // whole row reports onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title column take all width left over after the trailing summary and
        // arrow, so long text is cut off instead of pushing the arrow off the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = title,
                color = colorResource(R.color.textcolor),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = summary,
                color = colorResource(R.color.textcontent),
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = summary,
                modifier = Modifier.padding(start = 12.dp),
                color = colorResource(R.color.colorPrimary),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = colorResource(R.color.textcontent)
            )
        }
    }
    if (showDivider) {
        SettingRowDivider()
    }
}

@Composable
private fun PreferenceSwitchRow(
    title: String,
    summary: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    showDivider: Boolean
) {
    // Tapping anywhere on the row sends the opposite of the current checked value, while the
    // Switch sends its own new value. Both go to the same callback, and the switch only moves when
    // the caller passes back a new checked.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = title,
                color = colorResource(R.color.textcolor),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.height(6.dp))
            Text(text = summary, color = colorResource(R.color.textcontent), fontSize = 13.sp)
        }
        // The switch has no local state; it shows checked exactly as given, so a callback that
        // ignores the change leaves it where it was.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = settingsSwitchColors()
        )
    }
    if (showDivider) {
        SettingRowDivider()
    }
}

@Composable
private fun settingsSwitchColors(): SwitchColors {
    // The thumb is white in both states, and only the track and border change, to the primary
    // color when on and gray when off, so the state is shown by the track color alone.
    return SwitchDefaults.colors(
        checkedThumbColor = colorResource(R.color.white),
        checkedTrackColor = colorResource(R.color.colorPrimary),
        checkedBorderColor = colorResource(R.color.colorPrimary),
        uncheckedThumbColor = colorResource(R.color.white),
        uncheckedTrackColor = colorResource(R.color.gray),
        uncheckedBorderColor = colorResource(R.color.gray)
    )
}

@Composable
private fun LogoffSection(
    onLogoff: () -> Unit
) {
    // The row only reports the tap through onLogoff and logs nothing off itself; the actual logoff
    // is left to whatever handles the callbacks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onLogoff)
            .padding(horizontal = 16.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = stringResource(R.string.setting_logoff_title),
                color = colorResource(R.color.colorPrimary),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = stringResource(R.string.setting_logoff_summary),
                color = colorResource(R.color.textcontent),
                fontSize = 13.sp
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = colorResource(R.color.textcontent)
        )
    }
}

@Composable
private fun SelectionDialog(
    title: String,
    options: List<SettingOption>,
    selectedValue: String,
    onDismiss: () -> Unit,
    onSelect: (SettingOption) -> Unit
) {
    // confirmButton is empty because a choice is made by tapping an option row, which leaves only
    // a cancel button. Dismissing by tapping outside or pressing cancel both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = { Text(text = title) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = stringResource(R.string.setting_choice_dialog_hint),
                    color = colorResource(R.color.textcontent),
                    fontSize = 13.sp
                )
                // An option counts as selected when its value equals selectedValue as a string. If
                // no option matches, no row is highlighted; if several share that value, each of
                // them is highlighted and labeled as the current choice.
                options.forEach { option ->
                    val selected = option.value == selectedValue
                    val rowBackground = if (selected) {
                        colorResource(R.color.primary_light)
                    } else {
                        colorResource(R.color.windowBackground)
                    }
                    // The rounded background is drawn before clickable and padding, so the whole
                    // 14dp-padded rounded area reacts to a tap and calls onSelect with this
                    // option.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(rowBackground, RoundedCornerShape(16.dp))
                            .clickable { onSelect(option) }
                            .padding(horizontal = 14.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The radio button calls the same onSelect as its row, so tapping either
                        // gives one identical callback. Tapping the option that is already
                        // selected still reports it.
                        RadioButton(
                            selected = selected,
                            onClick = { onSelect(option) },
                            colors = RadioButtonDefaults.colors(
                                selectedColor = colorResource(R.color.colorPrimary),
                                unselectedColor = colorResource(R.color.textcontent)
                            )
                        )
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = option.label,
                                color = colorResource(R.color.textcolor),
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                            )
                            // The extra current-choice label appears only under the matching
                            // option, alongside the filled radio button, the semibold label and
                            // the lighter row background.
                            if (selected) {
                                Text(
                                    text = stringResource(R.string.setting_current_choice),
                                    modifier = Modifier.padding(top = 2.dp),
                                    color = colorResource(R.color.colorPrimary),
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}
