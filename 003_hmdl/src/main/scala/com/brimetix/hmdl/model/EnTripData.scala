/*
 * Holds one trip's summary as a mutable case class: identifiers, start and end times, charge
 * level, mileage, coordinates, place names, speed-band counts and speeds, each an Option with a
 * default. Its one method fills the six place-name fields by passing the stored start and end
 * coordinates and a caller-supplied geohash map to GPSUtil.getAddress, so the coordinates must be
 * set before it is called.
 */
package com.brimetix.hmdl.model

import com.brimetix.hmdl.normalization.utils.GPSUtil

/**
 * Every field defaults to Some of an empty string or -999999, never None, so a record built
 * without coordinates still passes .get in withAddress and sends -999999 to the address lookup.
 */
case class EnTripData(var vin: Option[String] = Some(""),
                      var tripStartTime: Option[String] = Some(""),
                      var tripEndTime: Option[String] = Some(""),
                      var tripEndTimeStamp: Option[Long] = Some(-999999),
                      var duration: Option[Int] = Some(-999999),
                      var startSoc: Option[Double] = Some(-999999),
                      var endSoc: Option[Double] = Some(-999999),
                      var soc: Option[Double] = Some(-999999),
                      var startMileage: Option[Double] = Some(-999999),
                      var endMileage: Option[Double] = Some(-999999),
                      var mileage: Option[Double] = Some(-999999),
                      var startLongitude: Option[Double] = Some(-999999),
                      var startLatitude: Option[Double] = Some(-999999),
                      var startProvince: Option[String] = Some(""),
                      var startCity: Option[String] = Some(""),
                      var startDistrict: Option[String] = Some(""),
                      var endLongitude: Option[Double] = Some(-999999),
                      var endLatitude: Option[Double] = Some(-999999),
                      var endProvince: Option[String] = Some(""),
                      var endCity: Option[String] = Some(""),
                      var endDistrict: Option[String] = Some(""),
                      var lowSpeedNum: Option[java.lang.Integer] = Some(-999999),
                      var medSpeedNum: Option[java.lang.Integer] = Some(-999999),
                      var highSpeedNum: Option[java.lang.Integer] = Some(-999999),
                      var avgSpeed: Option[Double] = Some(-999999),
                      var sumSpeed: Option[Double] = Some(-999999),
                      var tripCount: Option[java.lang.Integer] = Some(-999999),
                      var sampingGps: Option[String] = Some("")) {

  /**
   * Fills the start and end province, city and district from the trip's coordinates (latitude goes
   * before longitude) and returns this record, changed in place. The coordinates are not adjusted,
   * and a missing coordinate (None) makes .get throw.
   */
  def withAddress(geohash: Map[String, String]): EnTripData = {
    // The third value of each lookup is named county here but stored in the district field below.
    val (start_province, start_city, start_county) = GPSUtil.getAddress(startLatitude.get, startLongitude.get, geohash)
    val (end_province, end_city, end_county) = GPSUtil.getAddress(endLatitude.get, endLongitude.get, geohash)
    startProvince = Some(start_province)
    startCity = Some(start_city)
    startDistrict = Some(start_county)
    endProvince = Some(end_province)
    endCity = Some(end_city)
    endDistrict = Some(end_county)
    // Returning the same instance rather than a copy lets calls chain, while every holder of this
    // reference sees the new place names.
    this
  }
}
