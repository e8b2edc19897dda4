/*
 * Adds View helpers for hiding the keyboard and changing visibility, plus an email check that
 * marks the field and throws.
 */
package com.lorrimex.apoloablis.extension

import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.hideKeyboard() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.isHidden(): Boolean {
    return visibility == View.GONE
}

/**
 * Validates by side effect. A blank or malformed address sets the field's error text and throws an
 * Exception with the same message, so callers must catch it. A valid address clears the error and
 * returns normally.
 */
fun EditText.isValidEmail() {
    when {
        text.isBlank() -> {
            error = "Email is required"
            throw Exception("Email is required")
        }
        !Patterns.EMAIL_ADDRESS.matcher(text.toString()).matches() -> {
            error = "Invalid email address"
            throw Exception("Invalid email address")
        }
        else -> error = null
    }
}
