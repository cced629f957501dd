package com.vallero.homeserviceswebkittemplate.shared.viewmodel

import kotlinx.coroutines.delay

/**
 * Waits one second, then resets the search state to false.
 */
suspend fun ScanQRCodeViewModel.searchBarcodeDelay() {
    // Suspends without blocking; cancelling the calling coroutine here skips the reset below.
    delay(1000L)
    searchState.postValue(false)
}
