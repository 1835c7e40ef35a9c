package com.zalronex.coordinatemap.toolActivity

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

//这个文件包含计算坐标的工具的所有可组合组件

private const val DEGREE = '\u00B0'
/**
 * The degree, prime and double prime signs separate the parts of the string built in DMS mode.
 */
private const val MINUTE = '\u2032'
private const val SECOND = '\u2033'

/**
 * Lets the user enter a latitude/longitude pair either as decimal text or as separate degree,
 * minute and second fields. It reports each edit as a raw string and does no parsing or
 * validation.
 */
@Composable
private fun DmsLatLngPair(
    latLabel: String,
    lngLabel: String,
    latPlaceholder: String,
    lngPlaceholder: String,
    onLatChanged: (String) -> Unit,
    onLngChanged: (String) -> Unit
) {
    // Any value other than "decimal" shows the DMS fields. rememberSaveable keeps both modes' text
    // across configuration changes.
    var format by rememberSaveable { mutableStateOf("decimal") }
    var decimalLat by rememberSaveable { mutableStateOf("") }
    var latDeg by rememberSaveable { mutableStateOf("") }
    var latMin by rememberSaveable { mutableStateOf("") }
    var latSec by rememberSaveable { mutableStateOf("") }
    var decimalLng by rememberSaveable { mutableStateOf("") }
    var lngDeg by rememberSaveable { mutableStateOf("") }
    var lngMin by rememberSaveable { mutableStateOf("") }
    var lngSec by rememberSaveable { mutableStateOf("") }

    val spacing = 8.dp
    val hLabel = 6.dp
    val fieldShape = 18.dp

    // 输入格式切换：十进制 / 度分秒
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(spacing)
    ) {
        // Switching mode calls neither callback, so the caller keeps the last string sent from
        // whichever mode was edited last.
        FilterChip(
            selected = format == "decimal",
            onClick = { format = "decimal" },
            label = { Text(text = "Decimal") }
        )
        FilterChip(
            selected = format == "dms",
            onClick = { format = "dms" },
            label = { Text(text = "DMS") }
        )
    }
    Spacer(modifier = Modifier.height(spacing))

    // Decimal mode forwards the field text unchanged, including an empty string.
    if (format == "decimal") {
        TextFieldBlock(
            value = decimalLat,
            onValueChange = {
                decimalLat = it
                onLatChanged(it)
            },
            label = latLabel,
            placeholder = latPlaceholder
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextFieldBlock(
            value = decimalLng,
            onValueChange = {
                decimalLng = it
                onLngChanged(it)
            },
            label = lngLabel,
            placeholder = lngPlaceholder
        )
    } else {
        Text(
            text = latLabel,
            modifier = Modifier.padding(bottom = hLabel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // 每次输入后把度、分、秒拼接成一个字符串回传
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // Each DMS field sends the full combined string, using its new text `it` plus the
            // other two fields' saved state. For example, 30, 15 and 7.5 give "30°15′7.5″".
            TextField(
                value = latDeg,
                onValueChange = {
                    latDeg = it
                    onLatChanged("$it$DEGREE$latMin$MINUTE$latSec$SECOND")
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "度") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            TextField(
                value = latMin,
                onValueChange = {
                    latMin = it
                    onLatChanged("$latDeg$DEGREE$it$MINUTE$latSec$SECOND")
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "分") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            TextField(
                value = latSec,
                onValueChange = {
                    latSec = it
                    onLatChanged("$latDeg$DEGREE$latMin$MINUTE$it$SECOND")
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "秒") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = lngLabel,
            modifier = Modifier.padding(bottom = hLabel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // This mirrors the latitude row, with the longitude state and callback.
            TextField(
                value = lngDeg,
                onValueChange = {
                    lngDeg = it
                    onLngChanged("$it$DEGREE$lngMin$MINUTE$lngSec$SECOND")
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "度") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            TextField(
                value = lngMin,
                onValueChange = {
                    lngMin = it
                    onLngChanged("$lngDeg$DEGREE$it$MINUTE$lngSec$SECOND")
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "分") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            TextField(
                value = lngSec,
                onValueChange = {
                    lngSec = it
                    onLngChanged("$lngDeg$DEGREE$lngMin$MINUTE$it$SECOND")
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "秒") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
        }
    }
}

/**
 * A full-width text field with a string label. A blank placeholder shows nothing instead of empty
 * hint text.
 */
@Composable
private fun TextFieldBlock(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(text = label) },
        placeholder = {
            if (placeholder.isNotBlank()) {
                Text(text = placeholder)
            }
        },
        modifier = Modifier.fillMaxWidth()
    )
}
