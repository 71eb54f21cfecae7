package com.pelvatro.app.adapters

/** A conversation option's value and the sentence shown for it. */
class OptionItem(val value: String, val sentence: String)
