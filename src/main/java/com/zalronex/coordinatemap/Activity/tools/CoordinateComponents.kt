/*
 * Stateless Compose UI for choosing and editing coordinate systems: a list screen, an action
 * dialog for one entry, and an add/edit form. None of these composables holds state of its own.
 * Data comes in through parameters and every tap or keystroke goes out through a callback, so the
 * caller decides what happens next. The edit form builds a new CoordinateEditState with copy on
 * each change and hands it to onUpdate, and the caller must store that state and pass it back, or
 * typed text will not appear. The list screen and the edit form both print the map longitude with
 * the shared decimalFormat.
 */
package com.zalronex.coordinatemap.Activity.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R
import java.text.DecimalFormat

/**
 * The pattern keeps at least one integer digit, up to eight fraction digits, and drops trailing
 * zeros. For example, 116.5 prints as "116.5", 3.0 as "3", and 120.123456789 rounds to
 * "120.12345679". The symbols, including the decimal separator, come from the default locale.
 */
internal val decimalFormat = DecimalFormat("0.########")

/**
 * 坐标系列表项，内置项不显示副标题
 */
@Composable
fun CoordinateItemRow(
    item: CoordinateSystemItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The click handler sits on the outer Column, so the whole row, divider included, responds to
    // a tap.
    Column(
        modifier = Modifier.fillMaxWidth().background(colorResource(id = R.color.white)).clickable(onClick = onClick)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 50dp box is always laid out, even with no check mark, so titles line up whether
            // or not a row is selected.
            Box(modifier = Modifier.size(50.dp), contentAlignment = Alignment.Center) {
                if (selected) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = "已选中",
                        modifier = Modifier.size(22.dp),
                        tint = colorResource(id = R.color.colorPrimary)
                    )
                }
            }
            Column(
                modifier = Modifier.weight(1f).padding(start = 4.dp),
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = item.title,
                    color = colorResource(id = R.color.textcolor),
                    fontSize = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Built-in entries show only the title. Other entries add the subtitle as a second
                // line, and both lines must fit in the fixed 56dp row height.
                if (!item.builtIn) {
                    Text(
                        text = item.subtitle,
                        color = colorResource(id = R.color.textcontent),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        HorizontalDivider(thickness = 1.dp, color = colorResource(id = R.color.listdiver))
    }
}

/**
 * 操作菜单弹窗：选择；非内置项另有删除、编辑
 */
@Composable
fun CoordinateActionDialog(
    item: CoordinateSystemItem,
    onDismiss: () -> Unit,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // confirmButton is empty, so the only button is cancel, and the choices are the rows inside
    // the text slot. A row calls only its own callback and does not dismiss the dialog, so closing
    // it after a choice is up to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = {
            Text(
                text = item.title,
                color = colorResource(id = R.color.textcolor)
            )
        },
        text = {
            Column {
                LegacyDialogActionRow("选择", onSelect)
                // Built-in entries offer only "选择"; delete and edit appear for the other entries.
                if (!item.builtIn) {
                    LegacyDialogActionRow("删除", onDelete)
                    LegacyDialogActionRow("编辑", onEdit)
                }
            }
        }
    )
}

@Composable
private fun LegacyDialogActionRow(label: String, onClick: () -> Unit) {
    // Each action is a full-width, 40dp tall tap target, with its label centered.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(colorResource(id = R.color.white))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = Color.Black,
            fontSize = 18.sp
        )
    }
}

/**
 * 编辑/新增坐标系表单对话框
 */
@Composable
fun CoordinateEditDialog(
    state: CoordinateEditState,
    mapLongitude: Double,
    onDismiss: () -> Unit,
    onUpdate: (CoordinateEditState) -> Unit,
    onMidLongitudeClick: () -> Unit,
    onConfirm: () -> Unit
) {
    // The title depends on editingId: null means a new entry ("新增坐标系"), and any id means editing
    // an existing one ("编辑坐标系").
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = if (state.editingId == null) "新增坐标系" else "编辑坐标系"
            )
        },
        text = {
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier.fillMaxWidth().height(420.dp).verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // For a protected preset, a notice is shown and the name, latitude/longitude and
                // x/y fields are disabled.
                if (state.protectedPreset) {
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = colorResource(id = R.color.subbar)
                    ) {
                        Text(text = "内置坐标系仅可查看", modifier = Modifier.padding(8.dp))
                    }
                }
                // Each edit copies the whole state with one field replaced and sends it to
                // onUpdate; the field shows state.title, so it changes only after the caller
                // passes the new state back.
                LegacyCoordinateFieldRow("坐标系名称:", state.title, { onUpdate(state.copy(title = it)) }, enabled = !state.protectedPreset)
                // The enabled parameter is left at its default of true here, so the central
                // meridian field stays editable even for protected presets. The "获取" button only
                // calls onMidLongitudeClick.
                LegacyCoordinateFieldRow(
                    "中央子午线:", state.midLongitude, { onUpdate(state.copy(midLongitude = it)) },
                    keyboardType = KeyboardType.Decimal,
                    trailing = {
                        TextButton(onClick = onMidLongitudeClick) { Text("获取") }
                    }
                )
                // A value of exactly 0.0 counts as "no map longitude" and hides the hint. A value
                // of 116.4 shows "当前地图经度参考：116.4".
                if (mapLongitude != 0.0) {
                    Text(
                        text = "当前地图经度参考：${decimalFormat.format(mapLongitude)}",
                        modifier = Modifier.padding(horizontal = 6.dp),
                        color = colorResource(id = R.color.textcontent),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // All values stay as raw strings in the state; the form itself does no parsing or
                // range checks, and the Decimal keyboard only affects input style.
                LegacyCoordinateDoubleFieldRow("纬度:", state.latitude, { onUpdate(state.copy(latitude = it)) }, "经度:", state.longitude, { onUpdate(state.copy(longitude = it)) }, enabled = !state.protectedPreset)
                // Plane coordinates x and y share one row and follow the same enabled rule as
                // latitude and longitude.
                LegacyCoordinateDoubleFieldRow("x:", state.x, { onUpdate(state.copy(x = it)) }, "y:", state.y, { onUpdate(state.copy(y = it)) }, enabled = !state.protectedPreset)
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        }
    )
}

/** 一行两组标签与数字输入框 */
@Composable
private fun LegacyCoordinateDoubleFieldRow(
    label1: String, value1: String, onValue1: (String) -> Unit,
    label2: String, value2: String, onValue2: (String) -> Unit,
    enabled: Boolean
) {
    // The weights add up to 2.0 (0.2 + 0.8 + 0.2 + 0.8), so each label gets 10% of the row width
    // and each text field gets 40%.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label1, color = colorResource(id = R.color.textcolor), fontSize = 14.sp, modifier = Modifier.weight(0.2f))
        OutlinedTextField(
            value = value1,
            onValueChange = onValue1,
            enabled = enabled,
            modifier = Modifier.weight(0.8f),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(4.dp)
        )
        // The start padding separates the second label from the first text field.
        Text(text = label2, color = colorResource(id = R.color.textcolor), fontSize = 14.sp, modifier = Modifier.weight(0.2f).padding(start = 6.dp))
        OutlinedTextField(
            value = value2,
            onValueChange = onValue2,
            enabled = enabled,
            modifier = Modifier.weight(0.8f),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(4.dp)
        )
    }
}

/** 一行标签与输入框，可带尾部组件 */
@Composable
private fun LegacyCoordinateFieldRow(
    label: String, value: String, onValue: (String) -> Unit,
    enabled: Boolean = true, keyboardType: KeyboardType = KeyboardType.Text, trailing: (@Composable () -> Unit)? = null
) {
    // The optional trailing content has no weight, so it is measured at its own size first. The
    // label and field then split the remaining width 30/70.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = colorResource(id = R.color.textcolor), fontSize = 14.sp, modifier = Modifier.weight(0.3f))
        OutlinedTextField(
            value = value,
            onValueChange = onValue,
            enabled = enabled,
            modifier = Modifier.weight(0.7f),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            shape = RoundedCornerShape(4.dp)
        )
        // When trailing is null, nothing is added and the field keeps its 70% share of the full
        // row.
        trailing?.invoke()
    }
}

/**
 * 坐标系列表页面
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuassScreen(
    coordinateList: List<CoordinateSystemItem>,
    selectedId: Long,
    mapLongitude: Double,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onItemClick: (CoordinateSystemItem) -> Unit
) {
    // The top bar takes the primary color, with white back, title and add icons; onBack and onAdd
    // are passed straight through.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = "坐标系")
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    IconButton(onClick = onAdd) {
                        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorResource(id = R.color.colorPrimary),
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.windowBackground))
                .padding(paddingValues)
                .navigationBarsPadding()
        ) {
            // weight(1f) gives the list all the height left over after the divider and help text,
            // so the help text stays pinned at the bottom while the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 8.dp)
            ) {
                // The longitude hint is an optional first list item, using the same 0.0 rule as
                // the edit dialog.
                if (mapLongitude != 0.0) {
                    item {
                        Text(
                            text = "当前地图经度参考：${decimalFormat.format(mapLongitude)}",
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                            color = colorResource(id = R.color.textcontent),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Items are keyed by id, so ids must be unique within coordinateList, because
                // LazyColumn rejects duplicate keys. A row shows the check mark when its id equals
                // selectedId; if no id matches, no row is marked.
                items(
                    count = coordinateList.size,
                    key = { index -> coordinateList[index].id },
                    itemContent = { index ->
                        val item = coordinateList[index]
                        val selected = item.id == selectedId
                        CoordinateItemRow(item, selected) {
                            // A tap only reports the item; this screen does not change selectedId
                            // itself.
                            onItemClick(item)
                        }
                    }
                )
            }
            // The 2dp divider separates the scrolling list from the fixed help text below it.
            HorizontalDivider(thickness = 2.dp, color = colorResource(id = R.color.gray))
            // The help text says CGCS2000 needs only a central meridian. It says the custom setup
            // uses a single known point with WGS84 latitude/longitude and its plane coordinates,
            // so it is accurate only locally and should be set up again beyond about 50km.
            Text(
                text = "关于参数配置,国家2000仅需配置中央子午线。自定义适用北京54，西安80及地方坐标系,由于采用单点转换，仅适用于局部，建议距离超过50km重新配置。\n参数配置需输入一个已知点的WGS84经纬度和对应平面坐标，中央子午线可以输入平面坐标系内任意经度。",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                color = colorResource(id = R.color.textcontent),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
