package com.talnemex.leanback.activity

import androidx.appcompat.app.AppCompatActivity

/** Base of the TV app's own (non-guided) screens. */
abstract class LeanbackActivity : AppCompatActivity()
