/*
 * Starts several Spark structured-streaming branches over the one source stream that enSource
 * provides, then blocks the driver until any of them stops. run hands off to
 * createNewStreamingQuery, which builds the shared broadcast wrapper and geo broadcast and
 * registers a session-wide progress listener that periodically refreshes the rule broadcast. It
 * then wires three branches: car overview, custom events and driving trips. Custom events get
 * adjusted coordinates and province/city/district before the three-level extract. Trips get
 * addresses and are written to MySQL in update mode.
 */
package com.brimetix.hmdl

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.core.impl.{EnDrivingTripExtract, EnDrivingTripSplit}
import com.brimetix.hmdl.core._
import com.brimetix.hmdl.pipeline.{EnSource, EnSparkSession}
import com.brimetix.hmdl.sink.EnTripMysqlSink
import com.brimetix.hmdl.normalization.utils.GPSUtil
import com.brimetix.hmdl.util.BroadcastWrapper
import com.google.inject.{Inject, Singleton}
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.streaming.StreamingQueryListener.{QueryProgressEvent, QueryStartedEvent, QueryTerminatedEvent}
import org.apache.spark.sql.streaming.StreamingQueryListener

@Singleton
class BranchKafkaNa @Inject()(enSparkSession: EnSparkSession[SparkSession],
                              enSource: EnSource[DataFrame],
                              enCustomThreeLevel: EnCustomThreeLevel,
                              enEventExtract: EnEventExtract,
                              enSubEvent: EnSubEvent,
                              enCustomEvent: EnCustomEvent,
                              enCarOverview: EnCarOverview) extends Serializable {

  /**
   * Read only by the progress listener, which takes the minute field from the formatted current
   * time.
   */
  private val sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  def run(params: BranchKafka.Params): Unit = {
    createNewStreamingQuery(params)
  }

  private def createNewStreamingQuery(params: BranchKafka.Params) = {

    val EnCarOverviewSinkTriggerSeconds = "60"
    val enSpark = enSparkSession.session
    val context = enSpark.sqlContext
    // The listener and the extract calls below all receive this one wrapper.
    val broadcastWrapper = new BroadcastWrapper
    broadcastWrapper.getInstance(enSpark.sparkContext)
    // Captured by the map closures, so each record's address lookup reads the broadcast value on
    // the executor.
    val geoBroadcast = broadcastWrapper.getGeoBroadCast(enSpark.sparkContext)

    // refresh the rule broadcast on every fifth minute
    enSpark.streams.addListener(new StreamingQueryListener() {
      override def onQueryStarted(event: QueryStartedEvent): Unit = {}
      // the minute of the last refresh, so that one fifth minute refreshes once
      var refreshedMins = -1
      // Fires for progress of every query on this session. If no event arrives during a fifth
      // minute, that refresh is skipped.
      override def onQueryProgress(event: QueryProgressEvent): Unit = {
        // With "yyyy-MM-dd HH:mm:ss", characters 14 to 15 are the minutes, e.g. "…12:35:07" gives
        // 35.
        val mins = sdf.format(new Date()).substring(14, 16).toInt
        // The first progress event that lands in a minute divisible by five refreshes the
        // broadcast. Nothing is refreshed until the rule broadcast exists.
        if (mins % 5 == 0 && mins != refreshedMins && broadcastWrapper.rulebroadcast != null) {
          // Events at 12:35:03 and 12:35:40 both see minute 35, but only the first one refreshes.
          refreshedMins = mins
          broadcastWrapper.update(enSpark.sparkContext, blocking = true)
        }
      }
      override def onQueryTerminated(event: QueryTerminatedEvent): Unit = {}
    })

    val enSourceDf = enSource.stream

    // 整车 Sink
    enCarOverview.extract(enSpark, enSourceDf, broadcastWrapper)

    // 自定义事件 Sink
    val enCustomEventData = enCustomEvent.extract(enSpark, enSourceDf, broadcastWrapper)
    import context.implicits._
    val enCustomResData = enCustomEventData.map(eventData => {
      val (start_lon, start_lat) = GPSUtil.getAdjustedLocation(eventData.start_lon.toDouble, eventData.start_lat.toDouble)
      val (end_lon, end_lat) = GPSUtil.getAdjustedLocation(eventData.end_lon.toDouble, eventData.end_lat.toDouble)
      val (start_province, start_city, start_county) = GPSUtil.getAddress(start_lat, start_lon, geoBroadcast.value)
      val (end_province, end_city, end_county) = GPSUtil.getAddress(end_lat, end_lon, geoBroadcast.value)
      eventData.start_province = start_province
      eventData.start_city = start_city
      eventData.start_district = start_county
      eventData.start_lon = start_lon + ""
      eventData.start_lat = start_lat + ""
      eventData.end_province = end_province
      eventData.end_city = end_city
      eventData.end_district = end_county
      eventData.end_lon = end_lon + ""
      eventData.end_lat = end_lat + ""
      eventData
    })

    // Takes the enriched events, not the raw extract output.
    enCustomThreeLevel.extract(enSpark, enCustomResData)

    // 行程 Sink
    val adapterDs = EnDrivingTripExtract.extract(enSpark, enSourceDf)
    val enDriveTripDs = EnDrivingTripSplit.extract(enSpark, adapterDs)

    // Update mode passes only rows that changed in each trigger to the sink. start returns at
    // once.
    enDriveTripDs
      .map(_.withAddress(geoBroadcast.value))
      .writeStream
      .outputMode("update")
      .foreach(new EnTripMysqlSink)
      .start()

    // Blocks until any query ends. If that query failed, its exception is rethrown here.
    enSpark.streams.awaitAnyTermination()
  }
}
