/*
 * Builds a two-button dialog from an inflated layout, filling the title, body and button labels
 * from the constructor and hiding an empty title or body. The dialog is created once in init; each
 * button click dismisses it and then calls the matching listener method.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelvatro.app.R

class CustomAlertDialog(context: Context, title: String, body: String, redButtonText: String, whiteButtonText: String) {

    private var alertDialog: AlertDialog? = null
    private var myListener: MyListener? = null
    interface MyListener {
        fun onRedClick()
        fun onWhiteClick()
    }

    init {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.custom_alert_layout, null)
        val buttonRed = dialogView.findViewById<Button>(R.id.buttonRed)
        val buttonWhite = dialogView.findViewById<Button>(R.id.buttonWhite)

        // setting custom title
        val titleTextView = dialogView.findViewById<TextView>(R.id.textViewTitle)
        titleTextView.text = title
        // GONE removes the empty view from layout, so it leaves no blank space.
        if (title.isEmpty()) titleTextView.visibility = View.GONE

        // setting custom body
        val bodyTextView = dialogView.findViewById<TextView>(R.id.textViewBody)
        bodyTextView.text = body
        if (body.isEmpty()) bodyTextView.visibility = View.GONE

        // setting custom button onClick (red)
        buttonRed.setOnClickListener {
            // Dismisses first, then notifies; with no listener set, a click only closes the
            // dialog.
            alertDialog?.dismiss()
            myListener?.onRedClick()
        }
        // setting custom button text (red)
        buttonRed.text = redButtonText

        // setting custom button onClick (white)
        buttonWhite.setOnClickListener {
            alertDialog?.dismiss()
            myListener?.onWhiteClick()
        }
        // setting custom button text (white)
        buttonWhite.text = whiteButtonText

        // building the alert-dialog
        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        // The click lambdas above read alertDialog when clicked, not when created, so assigning it
        // here still lets them dismiss it.
        alertDialog = builder.create()

        // make alert-dialog background (or any out of the alert-dialog box) transparent
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() {
        alertDialog?.show()
    }

    /**
     * Replaces any earlier listener; clicks read the field at click time, so it may be set before
     * or after show.
     */
    fun setListener(myListener: MyListener) {
        this.myListener = myListener
    }

    fun dismissDialog() {
        alertDialog?.dismiss()
    }
}
