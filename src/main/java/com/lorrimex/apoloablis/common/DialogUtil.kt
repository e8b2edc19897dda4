/*
 * Shows short messages and modal dialogs for Android screens and reports the user's choice back
 * through a CommonListener. Toasts and snackbars only display text, while the AlertDialog helpers
 * catch and print any exception thrown while building or showing. Two-button dialogs report "" for
 * the positive button and null for the negative, so callers tell the answers apart by null-ness.
 * Date pickers start on today and return a Date; list and category pickers return the chosen
 * string. The date helpers first swap in a Holo dialog theme when isBrokenSamsungDevice is true.
 */
package com.lorrimex.apoloablis.common

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.lorrimex.apoloablis.constant.Category
import java.util.Calendar
import java.util.Date

object DialogUtil {
    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The context parameter is not used; the snackbar attaches to the given view and gets a fixed
     * red background.
     */
    fun showSnack(context: Context, message: String, view: View) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(Color.RED)
        snackbar.show()
    }
    /**
     * Same as the overload above, but color is an ARGB int applied as the snackbar's background.
     */
    fun showSnack(context: Context, message: String, view: View, color: Int) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }

    /**
     * The OK button and cancel listener are empty, so either one just closes the dialog with no
     * callback.
     */
    @Synchronized
    fun showAlertDialog(context: Context, title: String, msg: String) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int -> }
            builder.setOnCancelListener { dialog: DialogInterface? -> }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog is not cancelable, so back and outside taps cannot close it; the user must press
     * Yes or No to get past it.
     */
    @Synchronized
    fun showConfirmationDialog(
        context: Context,
        title: String,
        msg: String,
        listener: CommonListener?
    ) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(msg)
            // An empty string, not null, marks Yes, so a listener can tell it from No by checking
            // for null.
            builder.setPositiveButton("Yes") { dialog: DialogInterface?, which: Int ->
                if (listener != null) {
                    listener.onResponse("")
                }
            }
            builder.setNegativeButton("No") { dialog: DialogInterface?, which: Int ->
                if (listener != null) {
                    listener.onResponse(null)
                }
            }
            builder.setCancelable(false)
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as the titled showAlertDialog overload, but the dialog has no title.
     */
    @Synchronized
    fun showAlertDialog(context: Context, msg: String) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(msg)
            builder.setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int -> }
            builder.setOnCancelListener { dialog: DialogInterface? -> }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One non-cancelable OK button; the listener receives "" when it is pressed.
     */
    @Synchronized
    fun showOkDialog(
        context: Context,
        title: String,
        msg: String,
        listener: CommonListener?
    ) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setCancelable(false)
            builder.setPositiveButton(
                android.R.string.ok
            ) { dialog: DialogInterface?, which: Int ->
                if (listener != null) {
                    listener.onResponse("")
                }
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as the overload above, but the single button shows buttonTitle instead of the system OK
     * text.
     */
    @Synchronized
    fun showOkDialog(
        context: Context,
        title: String,
        msg: String,
        buttonTitle: String,
        listener: CommonListener?
    ) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setCancelable(false)
            builder.setPositiveButton(
                buttonTitle
            ) { dialog: DialogInterface?, which: Int ->
                if (listener != null) {
                    listener.onResponse("")
                }
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * buttonTitle1 acts as the positive button and reports "", and buttonTitle2 acts as the
     * negative button and reports null; the dialog cannot be cancelled.
     */
    @Synchronized
    fun showOkDialog(
        context: Context,
        title: String,
        msg: String,
        buttonTitle1: String,
        buttonTitle2: String,
        listener: CommonListener?
    ) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setCancelable(false)
            builder.setPositiveButton(
                buttonTitle1
            ) { dialog: DialogInterface?, which: Int ->
                if (listener != null) {
                    listener.onResponse("")
                }
            }
            builder.setNegativeButton(
                buttonTitle2
            ) { dialog: DialogInterface?, which: Int ->
                if (listener != null) {
                    listener.onResponse(null)
                }
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showListDialog(
        context: Context,
        title: String,
        references: List<String>,
        listener: CommonListener?
    ) {
        // Uses the AppCompat builder, unlike the other dialogs here, which use the framework
        // AlertDialog.
        val builderSingle = androidx.appcompat.app.AlertDialog.Builder(context)
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, references)
        // A checked index of -1 leaves no row preselected. The adapter is backed by references, so
        // index i maps to the tapped string. For example, i = 2 sends references[2], and then the
        // dialog is dismissed.
        builderSingle.setSingleChoiceItems(adapter, -1) { di: DialogInterface, i: Int ->
            listener?.onResponse(references[i])
            di.dismiss()
        }
        builderSingle.setTitle(title)
        // With a null listener, Cancel only closes the dialog and the caller gets no callback.
        builderSingle.setNegativeButton("Cancel", null)
        val dialog = builderSingle.create()
        dialog.show()
    }

    /**
     * Only dates up to now can be picked; the picker opens on today's year, month and day.
     */
    fun showBirthDateDialog(context: Context, listener: CommonListener) {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Shadows the context parameter. On a matching device the dialog runs under the Holo light
        // dialog theme; otherwise the original context is used.
        val context = if (isBrokenSamsungDevice) {
            ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)
        } else context
        val datePickerDialog = DatePickerDialog(context,
            OnDateSetListener { view, year, month, dayOfMonth ->
                val newDate = Calendar.getInstance()
                // This is Calendar.set(year, month, dayOfMonth). Month is 0-based in both the
                // picker and Calendar, and the time of day stays at the current clock time. For
                // example, picking 5 March gives month = 2, and the result is a Date on that day
                // at the present time.
                newDate[year, month] = dayOfMonth
                listener.onResponse(newDate.time)
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        )
        val datePicker: DatePicker = datePickerDialog.getDatePicker()
        // Setting maxDate to the current moment blocks every future day.
        datePicker.maxDate = Date().time
        datePickerDialog.show()
    }

    /**
     * Mirrors showBirthDateDialog, but it limits the minimum date instead of the maximum.
     */
    fun showDateDialog(context: Context, listener: CommonListener) {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val context = if (isBrokenSamsungDevice) {
            ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)
        } else context
        val datePickerDialog = DatePickerDialog(context,
            OnDateSetListener { view, year, month, dayOfMonth ->
                val newDate = Calendar.getInstance()
                newDate[year, month] = dayOfMonth
                listener.onResponse(newDate.time)
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        )
        val datePicker: DatePicker = datePickerDialog.getDatePicker()
        // Setting the minimum one second before now blocks past days while keeping today, the day
        // the picker opens on, selectable.
        datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    private val isBrokenSamsungDevice: Boolean
        /**
         * True only when the manufacturer is "samsung" (any letter case) and the SDK level lies in
         * the Lollipop range checked below.
         */
        private get() = Build.MANUFACTURER.equals("samsung", ignoreCase = true) &&
                isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1)

    private fun isBetweenAndroidVersions(min: Int, max: Int): Boolean {
        // Both bounds are inclusive. With LOLLIPOP (21) and LOLLIPOP_MR1 (22), the check passes
        // for SDK_INT 21 and 22 only.
        return min <= Build.VERSION.SDK_INT && max >= Build.VERSION.SDK_INT
    }

    fun showToast(context: Context, message: String) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        // Text toasts have no view from Android 11 on: they show unstyled
        toast.view?.let { view ->
            view.background.setColorFilter(
                Color.parseColor("#B3FF0000"),
                PorterDuff.Mode.SRC_IN
            )
            // android.R.id.message is the toast's text view; its text turns white to contrast with
            // the tinted background.
            val text: TextView = view.findViewById<TextView>(android.R.id.message)
            text.setTextColor(Color.WHITE)
        }
        toast.show()
    }

    fun showCategoryList(context: Context, listener: CommonListener?) {
        // Uses the framework AlertDialog builder with one plain row per entry of
        // Category.categoryArray.
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Select Category")
        var arrayAdapter =
            ArrayAdapter<String>(context, android.R.layout.select_dialog_item, Category.categoryArray)
        // The Cancel label sits in the positive-button slot, but it only dismisses and never calls
        // the listener.
        dialogBuilder.setPositiveButton(
            "Cancel"
        ) { dialog, which -> dialog.dismiss() }

        // which is the tapped row's index in the adapter, so the listener receives the category
        // string shown on that row.
        dialogBuilder.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            listener?.onResponse(strName)
        }
        dialogBuilder.show()
    }
    /**
     * Same flow as showCategoryList, but the rows come from Category.categoryArrayAll, and the
     * listener receives one of those strings.
     */
    fun showCategoryListWithAll(context: Context, listener: CommonListener?) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Select Category")
        var arrayAdapter =
            ArrayAdapter<String>(context, android.R.layout.select_dialog_item, Category.categoryArrayAll)
        dialogBuilder.setPositiveButton(
            "Cancel"
        ) { dialog, which -> dialog.dismiss() }

        dialogBuilder.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            listener?.onResponse(strName)
        }
        dialogBuilder.show()
    }
}
