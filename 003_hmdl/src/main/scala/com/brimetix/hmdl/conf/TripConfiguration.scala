/*
 * Reads trip-splitting thresholds in milliseconds from the trip block of the loaded config; each
 * call reads its key again, and a missing key throws.
 */
package com.brimetix.hmdl.conf

import com.typesafe.config.{Config, ConfigFactory}

class TripConfiguration {
  private val config: Config = ConfigFactory.load()
  lazy val tripConf: Config = config.getConfig("trip")
  //行程超过该时长未收到数据则结束 (ms)
  def enDrivingTripSplitTimeout(): Long = tripConf.getLong("en_driving_trip_split_timeout")
  //两条数据间隔超过该时长则划分为两段行程 (ms)
  def enDrivingTripSplitDuration(): Long = tripConf.getLong("en_driving_trip_split_duration")
}
