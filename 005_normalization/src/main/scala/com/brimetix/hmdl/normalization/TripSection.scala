/*
 * Immutable value record for one trip span: vin, start and end times, minutes.
 */
package com.brimetix.hmdl.normalization

/**
 * minutes is stored as passed; nothing here derives it from the two times.
 */
case class TripSection(vin: String, trip_start_time: Long, trip_end_time: Long, minutes: Int) {

}
