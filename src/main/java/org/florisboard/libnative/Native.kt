@file:JvmName("Native")

package org.florisboard.libnative

/** Adds two numbers in the keyboard's native library (fl_native), a check that the library loaded. */
external fun dummyAdd(a: Int, b: Int): Int
