package dialogs

import android.app.AlertDialog
import android.content.Context

/**
 * The app's message and confirmation dialogs.
 */
open class AlertDialogBuilder(context: Context) : AlertDialog.Builder(context)
