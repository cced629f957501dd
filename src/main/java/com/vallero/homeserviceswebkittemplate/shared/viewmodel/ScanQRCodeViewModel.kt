package com.vallero.homeserviceswebkittemplate.shared.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The QR scanner screen's view model; it holds no state yet.
 */
class ScanQRCodeViewModel : ViewModel()
