/*
 * A mutable case class that holds one record of optional fields, mostly strings plus a few numbers
 * and a boolean.
 */
package com.brimetix.hmdl.model

/**
 * Every field is a var that defaults to null rather than None. A field left out of the constructor
 * is therefore null, and it must be null-checked before any Option method is called on it.
 * Case-class equality and hashing also compare these null values.
 */
case class EnCustomData(
                         var vin: Option[String] = null,
                         var ts: Option[String] = null,
                         var sourceData: Option[String] = null,
                         var lon: Option[String] = null,
                         var lat: Option[String] = null,
                         var event_code: Option[String] = null,
                         var rule_name: Option[String] = null,
                         var flag: Option[Boolean] = null,
                         var rule_function: Option[String] = null,
                         var times: Option[Int] = null,
                         var veh_soc: Option[Int] = null,
                         var veh_odo: Option[Double] = null,
                         var veh_st: Option[String] = null,
                         var veh_chargest: Option[String] = null,
                         var event_level: Option[Int] = null,
                         var part: Option[String] = null
                       )
