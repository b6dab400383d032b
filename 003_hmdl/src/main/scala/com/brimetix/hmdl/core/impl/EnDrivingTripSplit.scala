/*
 * Splits each vehicle's stream of records into driving trips, using Spark Structured Streaming's
 * per-key state. extract groups records by vin and passes each batch to mappingFunction, which
 * keeps one open EnTripData per vehicle in GroupState. updateEnData folds the time-sorted records
 * into that state; a gap longer than eventDuration closes the trip, emits it and opens a new one
 * at the gap record. A processing-time timeout with no new data also emits the trip and drops the
 * state. Only closed trips are ever output.
 */
package com.brimetix.hmdl.core.impl

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.conf.TripConfiguration
import com.brimetix.hmdl.model.{EnTripData, JsonSourceData}
import com.brimetix.hmdl.normalization.utils.GPSUtil
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.sql.{Dataset, SparkSession}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer

object EnDrivingTripSplit {

  val tripConf = new TripConfiguration()

  /**
   * Idle timeout in milliseconds, re-armed after every batch that updates a vehicle's state.
   */
  val eventIdleTimeout: Duration = Duration(tripConf.enDrivingTripSplitTimeout())

  var eventDuration: Duration = Duration(tripConf.enDrivingTripSplitDuration())

  /**
    * 行程划分
    * 行程划分条件：两条数据间隔超过 eventDuration，则为两段行程
    */
  def extract(spark: SparkSession, ds: Dataset[JsonSourceData]): Dataset[EnTripData] = {
    import spark.implicits._
    ds.groupByKey(_.vin)
      .flatMapGroupsWithState(OutputMode.Update(), GroupStateTimeout.ProcessingTimeTimeout())(mappingFunction)
  }

  /**
    * 按车辆计算行程
    */
  def mappingFunction(vin: Option[String], source: Iterator[JsonSourceData], state: GroupState[EnTripData]): Iterator[EnTripData] = {

    // Sorting by timestamp makes gap detection follow event order rather than arrival order; a
    // record with no ts throws here.
    val sourceData = source.toArray
      .sortBy(_.ts.get)

    val tripResult = ArrayBuffer[EnTripData]()

    tripResult.clear()

    // On timeout Spark calls with an empty iterator, so this branch uses only the stored state.
    if (state.hasTimedOut) {
      // 数据超时未更新，此段行程结束
      val tripData: EnTripData = endTripData(vin, state)
      tripResult.append(tripData)
      state.remove()
    } else if (state.exists) {
      // 更新行程状态
      updateEnData(vin, sourceData, state, tripResult, skipHead = false)
      state.setTimeoutDuration(eventIdleTimeout.milliseconds)
    } else {

      // 新开行程
      val headData = sourceData.head
      // The head seeds the trip, so updateEnData's default skipHead = true stops it from being
      // counted twice.
      state.update(initTripData(headData))
      // 更新行程状态
      updateEnData(vin, sourceData, state, tripResult)
      state.setTimeoutDuration(eventIdleTimeout.milliseconds)
    }
    tripResult.iterator

  }

  def updateEnData(vin: Option[String], sourceData: Array[JsonSourceData], state: GroupState[EnTripData], tripResult: ArrayBuffer[EnTripData], skipHead: Boolean = true) = {
    // startTime marks the last GPS sample point and restarts at each batch's head. With records at
    // 0 s, 30 s, 61 s, 90 s and 125 s, samples are added at 61 s and at 125 s.
    var startTime: Long = sourceData.head.ts.get
    // A new trip is initialised from the head record, so only then is the head skipped.
    (if (skipHead) sourceData.tail else sourceData).foreach(s => {
      // Example: with eventDuration at 300000 ms, a record 360000 ms after tripEndTimeStamp splits
      // the trip. A missing ts counts as 0, which gives a negative gap and never splits.
      if (s.ts.getOrElse(0L) - state.get.tripEndTimeStamp.get > eventDuration.milliseconds) {
        // 与上一条数据间隔超过 eventDuration
        val tripData = endTripData(vin, state)
        tripResult.append(tripData)
        // 开始新的行程
        state.update(initTripData(s))
      } else {
        // 更新行程信息
        val updatedState = updateEnTripState(s, state, startTime)
        state.update(updatedState)
        // This is the same test updateEnTripState uses, so startTime moves exactly when a sample
        // is appended.
        if (s.ts.get - startTime >= 60 * 1000) {
          startTime = s.ts.get
        }
      }
    })
  }

  /**
    * 结束当前行程，计算平均速度
    */
  def endTripData(vin: Option[String], state: GroupState[EnTripData]): EnTripData = {
    // The average speed is sumSpeed divided by tripCount; tripCount starts at 1 in initTripData,
    // so it is never zero here.
    EnTripData(state.get.vin,
      state.get.tripStartTime,
      state.get.tripEndTime,
      state.get.tripEndTimeStamp,
      state.get.duration,
      state.get.startSoc,
      state.get.endSoc,
      state.get.soc,
      state.get.startMileage,
      state.get.endMileage,
      state.get.mileage,
      state.get.startLongitude,
      state.get.startLatitude,
      state.get.startProvince,
      state.get.startCity,
      state.get.startDistrict,
      state.get.endLongitude,
      state.get.endLatitude,
      state.get.endProvince,
      state.get.endCity,
      state.get.endDistrict,
      state.get.lowSpeedNum,
      state.get.medSpeedNum,
      state.get.highSpeedNum,
      Some(state.get.sumSpeed.get / state.get.tripCount.get),
      state.get.sumSpeed,
      state.get.tripCount,
      state.get.sampingGps
    )
  }


  def initTripData(d: JsonSourceData): EnTripData = {
    // The adjusted coordinates serve as both start and end until later records arrive.
    val (lon, lat) = GPSUtil.getAdjustedLocation(d.longitude.get, d.latitude.get)

    // A new formatter is made on each call, and it formats in the JVM default time zone.
    val fm: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // Speed buckets are low (0,30), medium [30,60) and high ≥60, so a speed of 0 falls in none of
    // them.
    EnTripData(d.vin,
      Some(fm.format(new Date(d.ts.get))),
      Some(fm.format(new Date(d.ts.get))),
      d.ts,
      Some(0),
      d.soc.map(_.toDouble),
      d.soc.map(_.toDouble),
      Some(0.0),
      d.mileage,
      d.mileage,
      Some(0.0),
      Some(lon),
      Some(lat),
      Some(""),
      Some(""),
      Some(""),
      Some(lon),
      Some(lat),
      Some(""),
      Some(""),
      Some(""),
      Some(if (d.speed.get > 0 && d.speed.get < 30) 1 else 0),
      Some(if (d.speed.get >= 30 && d.speed.get < 60) 1 else 0),
      Some(if (d.speed.get >= 60) 1 else 0),
      d.speed,
      d.speed,
      Some(1),
      Some(s"$lon,$lat")
    )
  }

  def updateEnTripState(d: JsonSourceData, state: GroupState[EnTripData], startTime: Long): EnTripData = {
    val (lon, lat) = GPSUtil.getAdjustedLocation(d.longitude.get, d.latitude.get)
    val fm: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // Duration is measured from the start time re-parsed at second precision, so a start of
    // 10:00:00 and a ts of 10:05:30.500 give 330.
    val duration = Option(((d.ts.get - fm.parse(state.get.tripStartTime.get).getTime) / 1000).toInt)

   // SOC and mileage deltas are taken against the trip's start values, not against the previous
   // record.
   EnTripData(d.vin,
      state.get.tripStartTime,
      Some(fm.format(new Date(d.ts.get))),
      d.ts,
      duration,
      state.get.startSoc,
      d.soc.map(_.toDouble),
      Some(d.soc.get - state.get.startSoc.get),
      state.get.startMileage,
      d.mileage,
      Some(d.mileage.get - state.get.startMileage.get),
      state.get.startLongitude,
      state.get.startLatitude,
      Some(""),
      Some(""),
      Some(""),
      Some(lon),
      Some(lat),
      Some(""),
      Some(""),
      Some(""),

      if (d.speed.get > 0 && d.speed.get < 30) {
        // Each record adds one to at most one speed bucket.
        Some(state.get.lowSpeedNum.get + 1)
      } else {
        state.get.lowSpeedNum
      },
      if (d.speed.get >= 30 && d.speed.get < 60) {
        Some(state.get.medSpeedNum.get + 1)
      } else {
        state.get.medSpeedNum
      },
      if (d.speed.get >= 60) {
        Some(state.get.highSpeedNum.get + 1)
      } else {
        state.get.highSpeedNum
      },
      sumSpeed = Some(state.get.sumSpeed.get + d.speed.get),
      tripCount = Some(state.get.tripCount.get + 1),
      sampingGps = if (d.ts.get - startTime >= 60 * 1000) {
        // Samples build up as "lon,lat" pairs joined by underscores.
        Some(s"${state.get.sampingGps.get}_$lon,$lat")
      } else {
        state.get.sampingGps
      }
    )
  }
}
