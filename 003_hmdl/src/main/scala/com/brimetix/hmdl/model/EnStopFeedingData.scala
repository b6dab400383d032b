/*
 * Mutable record of one vehicle reading (position, charge, speed, status and start location),
 * where every field is an optional value that can be reassigned after construction.
 */
package com.brimetix.hmdl.model

/**
 * Each parameter defaults to null, not None, so a field never set is null and calling Option
 * methods on it throws; the generated equals and hashCode read these var fields, so they change
 * when a field is reassigned.
 */
case class EnStopFeedingData(var vin: Option[String] = null,
                              var ts: Option[Long]= null,
                              var soc: Option[Double] = null,
                              var speed: Option[Double] = null,
                              var mileage: Option[Double] = null,
                              var keyStatus: Option[String] = null,
                                var lat: Option[Double] = null,
                                var lon: Option[Double] = null,
                              var vehicleStatus: Option[String] = null,
                              var chargeStatus: Option[String] = null,
                              var vintype:Option[String] = null,   //车型
                              var start_province:Option[String] = null,
                              var start_city:Option[String] = null,
                              var start_district:Option[String] = null   //省市区
                             )
