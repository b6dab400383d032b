/*
 * Mutable record of a trip or charging event's starting snapshot: engine start and end times,
 * odometer, battery level, start timestamps, position and administrative region, plus vehicle
 * type.
 */
package com.brimetix.hmdl.model

/**
 * Fields are vars, so updating them changes this instance's equals and hashCode results.
 */
case class NaEventState(
                         var eventStartTime: Long, //引擎启动时间
                         var eventEndTime: Long, //引擎结束时间
                         var startMileage: Double, //开始总里程
                         var start_soc: Int, //开始电量
                         var start_st: String, //行程开始时间
                         var start_charge_st: String, //充电开始时间

                         var start_lon: Double,
                         var start_lat: Double,
                         var vintype: String,
                         var start_province: String,
                         var start_city: String,
                         var start_district: String
                       )
