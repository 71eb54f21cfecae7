/*
 * Pairs a language with its code and a mutable checked flag that starts false.
 */
package com.pelvatro.keyboard.view

class ItemsViewModel(val language: String, val strCode: String) {
    var isChecked = false
}
