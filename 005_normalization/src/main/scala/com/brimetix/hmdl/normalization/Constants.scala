/*
 * Shared numeric constants: two byte-sized codes and millisecond durations built up from minutes
 * and hours.
 */
package com.brimetix.hmdl.normalization

object Constants {
  val exception: Int = 0xFE
  val invalid: Int = 0xFF
  /**
   * All durations here are milliseconds; trip_sep_threshold is 900,000.
   */
  val minute_milliseconds: Long = 1000L * 60L
  val hour_milliseconds: Long = minute_milliseconds * 60L

  val trip_sep_threshold: Long = minute_milliseconds * 15L
  /**
   * Ten minutes, which is 600,000 milliseconds.
   */
  val trip_threshold: Long = minute_milliseconds * 10L
}
