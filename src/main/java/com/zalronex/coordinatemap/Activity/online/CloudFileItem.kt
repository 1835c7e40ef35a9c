package com.zalronex.coordinatemap.Activity.online

/**
 * 云端文件项。
 *
 * @property title 文件名
 * @property isFolder 是否为文件夹
 * @property path 云端路径
 * @property size 大小字符串
 */
internal data class CloudFileItem(
    val title: String,
    val isFolder: Boolean,
    val path: String,
    val size: String
)
