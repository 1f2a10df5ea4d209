/*
 * Small helpers on Context and Fragment for toasts, colours, an inflater and the soft keyboard.
 * Each Fragment overload gets its Context through requireContext and hands off to the Context
 * version, so it throws when the fragment is not attached.
 */
package pl.norririo.library.view_utils_library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * value dp in pixels.
 */
fun Fragment.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Fragment.toast(message: String) = requireContext().toast(message)

fun Context.longToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Fragment.longToast(message: String) = requireContext().longToast(message)

/**
 * A null context throws NullPointerException at the !! before any colour lookup.
 */
fun loadColor(context: Context?, @ColorRes colorId: Int): Int = ContextCompat.getColor(context!!, colorId)

fun Context?.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this!!)

fun Context.showKeyboard() =
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

/**
 * Hides the keyboard for the window that view is attached to, found through its window token.
 */
fun hideKeyboard(context: Context, view: View) =
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
