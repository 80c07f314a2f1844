/*
 * An IOException with a fixed message, so callers catching I/O failures also catch it.
 */
package me.melvinor.smsgateway.modules.updates

import java.io.IOException

class DamagedUpdateException : IOException("The downloaded update is damaged")
