package com.vallero.homeserviceswebkittemplate.shared.debug

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.bobsfurniture.retail.R

/**
 * Dialog that allows customizing the displayed products for the AR Setup.
 * There are filters for product ID, SKU, product state, product attributes and only missing attributes.
 * To select a dropdown filter, change it to a value different from "Any". To de-select, set it to "Any"
 */
class FilterARProductsFragment : DialogFragment() {

    companion object {
        /**
         * Creates the dialog with the listener to notify.
         * @param onClose The listener to be notified once the filters have been applied
         */
        fun newInstance(onClose: FilterProductsDialogClosedListener): FilterARProductsFragment {
            val dialog = FilterARProductsFragment()
            // The listener is kept in a field rather than the arguments bundle, so saving the
            // fragment state never has to serialize it.
            dialog.onCloseListener = onClose
            return dialog
        }

        // Lists of available filter options
        private val STATE_OPTIONS = listOf(
            "Any",
            "1",
            "2",
        )
        /**
         * Keep "Any" first in both lists. Index 0 is the fallback selection, and applyFilters maps
         * it to -1.
         */
        private val ATTRIBUTE_OPTIONS = listOf(
            "Any",
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
        )
    }

    private lateinit var pidInput: AppCompatEditText
    private lateinit var skuInput: AppCompatEditText
    private lateinit var stateSpinner: Spinner
    private lateinit var attributeSpinner: Spinner
    private lateinit var missingAttributesCheckBox: CheckBox
    private var onCloseListener: FilterProductsDialogClosedListener? = null

    /**
     * This relies on the lateinit views that createFilterView assigns, so it may only run after
     * onCreateDialog has built the view.
     */
    private fun applyFilters() {
        // Non-digits are stripped before parsing. "2" gives 2, while "Any" leaves "" and gives -1,
        // which means no state filter.
        val state = STATE_OPTIONS[stateSpinner.selectedItemPosition].replace("[^0-9]".toRegex(), "").toIntOrNull() ?: -1
        val attributes = ATTRIBUTE_OPTIONS[attributeSpinner.selectedItemPosition].replace("[^0-9]".toRegex(), "").toIntOrNull() ?: -1
        // Blank or whitespace-only text becomes null, which clears the filter rather than matching
        // an empty id.
        val productId = if (pidInput.text.toString().isBlank()) null else pidInput.text.toString()
        val sku = if (skuInput.text.toString().isBlank()) null else skuInput.text.toString()

        DebugARProductsManager.setFilters(
            productId = productId,
            sku = sku,
            state = state,
            attributes = attributes,
            onlyMissingAttributes = missingAttributesCheckBox.isChecked,
        ) {
            // The listener is notified only from the callback given to setFilters. It stays silent
            // if no listener was passed.
            onCloseListener?.onClose()
        }
    }

    /**
     * Inflating with a null parent is fine here because the AlertDialog supplies the container.
     * Each view is stored in its field as it is built.
     */
    private fun createFilterView() = requireActivity().layoutInflater.inflate(R.layout.fragment_filter_ar_products, null).run root@{
        // Build the PID input
        findViewById<AppCompatEditText>(R.id.filterPID).run {
            setText(DebugARProductsManager.productId)
            pidInput = this
        }
        // Build the SKU input
        findViewById<AppCompatEditText>(R.id.filterSKU).run {
            setText(DebugARProductsManager.sku)
            skuInput = this
        }
        // Build the state dropdown
        (findViewById<Spinner>(R.id.filterState)).run {
            adapter = ArrayAdapter(this@root.context, android.R.layout.simple_dropdown_item_1line, STATE_OPTIONS.toTypedArray())
            // A stored -1, or a value not in the list, selects position 0 ("Any"). For example, a
            // stored state of 5 falls back to 0.
            setSelection(
                if (DebugARProductsManager.state != -1) STATE_OPTIONS.indexOfFirst { it == DebugARProductsManager.state.toString() }.let { if (it != -1) it else 0 }
                else 0
            )
            stateSpinner = this
        }
        // Build the attribute dropdown
        (findViewById<Spinner>(R.id.filterAttributes)).run {
            adapter = ArrayAdapter(this@root.context, android.R.layout.simple_dropdown_item_1line, ATTRIBUTE_OPTIONS.toTypedArray())
            setSelection(
                if (DebugARProductsManager.attributes != -1) ATTRIBUTE_OPTIONS.indexOfFirst { it == DebugARProductsManager.attributes.toString() }.let { if (it != -1) it else 0 }
                else 0
            )
            attributeSpinner = this
        }
        // Build the only missing attributes checkbox
        (findViewById<CheckBox>(R.id.filterOnlyMissingAttributesCheckBox)).run {
            isChecked = DebugARProductsManager.onlyMissingAttributes
            missingAttributesCheckBox = this
        }

        this
    }

    /**
     * Cancel passes a null listener, so dismissing leaves the stored filters untouched. Only
     * Finish applies them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(
        requireActivity()
    )
        .setTitle("Filter Products")
        .setView(createFilterView())
        .setNegativeButton("Cancel", null)
        .setPositiveButton("Finish") { _, _ -> applyFilters() }
        .create()
}
