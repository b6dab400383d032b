/*
 * Holds one record of vin, time, soc, mileage, coordinates and province/city/county as a mutable,
 * serializable case class.
 */
package com.brimetix.hmdl.model

import java.io.Serializable

/**
 * Every field defaults to an empty string or zero, so an instance can be built empty and its vars
 * set later.
 */
case class EnCarOverviewData(var vin:String="",
                             var time:String="",
                             var soc:Int=0,
                             var mileage:Double=.0,
                             var lon:Double=.0,
                             var lat:Double=.0,
                             var province:String="",
                             var city:String="",
                             var county:String="")extends Serializable
