/*
 * Holds three run-mode codes, 1 to 3, as plain Int constants with no enumeration type behind them.
 */
package com.brimetix.hmdl.normalization.model

object RUN_MODE {
  val chun_dian = 1
  val hun_dong = 2
  val ran_you = 3
}
