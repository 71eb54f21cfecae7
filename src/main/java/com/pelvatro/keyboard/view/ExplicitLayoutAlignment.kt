/*
 * Four alignment choices for a layout: left, center, right or mixed.
 */
package com.pelvatro.keyboard.view

enum class ExplicitLayoutAlignment{
    LEFT,
    CENTER,
    RIGHT,
    MIXED
}
