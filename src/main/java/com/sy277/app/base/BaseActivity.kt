package com.sy277.app.base

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's View-based activities; app jumps run only from one. */
open class BaseActivity : AppCompatActivity()
