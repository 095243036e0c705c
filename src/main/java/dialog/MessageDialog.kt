/*
 * Collects a dialog's title, message, button label and listener through setters, then builds and
 * shows a platform AlertDialog from them in show().
 */
package dialog

import android.app.AlertDialog
import android.content.Context

// A message with a title and one confirm button, which runs its listener and closes the dialog
class MessageDialog(private val context: Context) {
    private var titleText: String? = null
    private var contentText: String? = null
    /**
     * Used as the button label unless setConfirmText is called before show.
     */
    private var confirmText = "OK"
    private var confirmClickListener: (() -> Unit)? = null

    fun setTitleText(text: String) {
        titleText = text
    }

    fun setContentText(text: String) {
        contentText = text
    }

    fun setConfirmText(text: String) {
        confirmText = text
    }

    fun setConfirmClickListener(listener: () -> Unit) {
        confirmClickListener = listener
    }

    /**
     * Reads the fields only when called, so setters run afterwards do not change a dialog already
     * shown; a null title or message is passed on as null, and with no listener set the button
     * only closes the dialog.
     */
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(titleText)
            .setMessage(contentText)
            .setPositiveButton(confirmText) { _, _ -> confirmClickListener?.invoke() }
            .show()
    }
}
