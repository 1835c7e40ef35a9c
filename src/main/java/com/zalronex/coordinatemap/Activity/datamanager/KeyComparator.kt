/*
 * Orders FolderOption values by title; any other value throws ClassCastException.
 */
package com.zalronex.coordinatemap.Activity.datamanager

val KeyComparator: Comparator<Any?> = Comparator { o1, o2 -> compareValues((o1 as FolderOption).title, (o2 as FolderOption).title) }
