package com.vallero.homeserviceswebkittemplate.shared.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The QR scanner screen's view model: whether a barcode search is under way.
 */
class ScanQRCodeViewModel : ViewModel() {
    val searchState = MutableLiveData(false)
}
