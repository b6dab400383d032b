/*
 * Mutable record of seven optional readings, including mileage, timestamp, coordinates and speed.
 */
package com.brimetix.hmdl.model

/**
 * Unset fields default to null, not None, so readers must null-check before calling Option
 * methods.
 */
case class JsonSourceData(
  var vin: Option[String] = null,
  var mileage: Option[Double] = null,
  var ts: Option[Long] = null,
  var longitude: Option[Double] = null,
  var latitude: Option[Double] = null,
  var speed: Option[Double] = null,
  var soc: Option[Int] = null
)
