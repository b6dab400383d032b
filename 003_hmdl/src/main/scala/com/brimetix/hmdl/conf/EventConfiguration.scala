/*
 * Reads the timeout settings from the "event" section of the configuration that ConfigFactory
 * loads, and parses each value only when it is first read.
 */
package com.brimetix.hmdl.conf

import com.typesafe.config.{Config, ConfigFactory}

class EventConfiguration {
  private val config: Config = ConfigFactory.load()
  /**
   * Lazy, so a missing "event" section throws ConfigException when a timeout is first read, not
   * when the object is built.
   */
  lazy val eventConf: Config = config.getConfig("event")
  //en stop feeding event的超时时间
  lazy val enStopFeedingTimeout = eventConf.getLong("en_stop_feeding_timeout")
  //en car in ele event的超时时间
  lazy val enCarInEleEventTimeout = eventConf.getLong("en_car_in_ele_event_timeout")
  //en电池充电event的超时时间
  lazy val enBatChargeEventTimeout = eventConf.getLong("en_bat_charge_event_timeout")
  //en自定义event的超时时间
  lazy val enCustomEventTimeout = eventConf.getLong("en_custom_event_timeout")
}
