/*
 * Holds what Loc.span derives: whole minutes, distance and km/h speed.
 */
package com.brimetix.hmdl.normalization

case class LocSpan(ts_diff_minutes: Long, distance_diff: Long, speedKmH: Double)
