/*
 * Groups two TS_ALARM sequences, held in before and after, into one immutable value.
 */
package com.brimetix.hmdl.normalization.research

case class Alarm(before: Seq[TS_ALARM], after: Seq[TS_ALARM])
