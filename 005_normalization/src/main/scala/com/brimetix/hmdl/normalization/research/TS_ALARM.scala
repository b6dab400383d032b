/*
 * Pairs a Long ts with an alarm String; case class equality compares both fields.
 */
package com.brimetix.hmdl.normalization.research

case class TS_ALARM(ts: Long, alarm: String)
