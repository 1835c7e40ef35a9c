package com.zalronex.coordinatemap.Activity

import androidx.appcompat.app.AppCompatActivity

/** The main map screen. Its 26 parts wait in src/pending until they are merged into this one class. */
open class MainMapsComposeActivity : AppCompatActivity()
