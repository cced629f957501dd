/*
 * Gates all SDK console output on the ALLOWLOGGING flag, off by default, and adds a shared prefix
 * to each message.
 */
package com.branotor.cloud.logging

/*
    Logging Wrapper for SDK
 */
internal class MXTLogging {
    companion object Companion{

        /*
            Variable Config
         */
        // Logging Variables
        var ALLOWLOGGING = false

        /*
            Logging Functions
         */
        @JvmStatic
        fun WrappedLogPrintln(msg: String) {
            if (ALLOWLOGGING)
            {
                println("MESSAGE **** $msg")
            }
        }
        /**
         * Same gate as WrappedLogPrintln, but writes to standard error instead of standard output.
         */
        @JvmStatic
        fun WrappedErrorLogPrintln(msg: String) {
            if (ALLOWLOGGING)
            {
                System.err.println("MESSAGE **** $msg")
            }
        }
    }
}
