/*
 * Shared string constants naming columns such as vin, ts, speed and model, plus an underscore
 * separator and a yyyyMMdd string.
 */
package com.brimetix.hmdl.dw.model

object Columns {
  val model: String = "model"
  val duration: String = "duration"
  val dims: String = "dims"
  val separator: String ="_"
  val area: String = "area"
  val speed: String = "speed"
  val ESP_LongAcceleration: String =  "ESP_LongAcceleration"
  val ts: String = "ts"
  val vin: String = "vin"
  val yyyyMMdd = "yyyyMMdd"
}
