/*
 * Starts a set of Spark Structured Streaming queries over one source stream, one query for each
 * model listed in the params, and then blocks until any of them stops. Building the object sets up
 * the session, a geo lookup map shared with the executors, and a progress listener that refreshes
 * the rule broadcast every fifth minute. Most branches turn raw records into events, add province,
 * city and district from the geo map, and write them to a sink of their own. run is the only entry
 * point; it returns only once a query ends.
 */
package com.brimetix.hmdl

import java.util.Date

import com.brimetix.hmdl.conf.KafkaConfiguration
import com.brimetix.hmdl.core._
import com.brimetix.hmdl.core.impl.{EnDrivingTripExtract, EnDrivingTripSplit}
import com.brimetix.hmdl.pipeline.{EnSource, EnSparkSession}
import com.brimetix.hmdl.model.EnCustomEventData
import com.brimetix.hmdl.sink._
import com.brimetix.hmdl.normalization.utils.GPSUtil
import com.brimetix.hmdl.util.BroadcastWrapper
import com.google.inject.{Inject, Singleton}
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.streaming.{OutputMode, StreamingQueryListener, Trigger}
import org.apache.spark.sql.{DataFrame, SparkSession,SQLContext}

@Singleton
class BranchKafkaEn @Inject()(enSparkSession: EnSparkSession[SparkSession],
                            enSource: EnSource[DataFrame],
                            enStopFeeding: EnStopFeeding,
                            enCustomThreeLevel: EnCustomThreeLevel,
                            enEventExtract: EnEventExtract,
                            enSubEvent: EnSubEvent,
                            enCustomEvent: EnCustomEvent,
                            enCarOverview: EnCarOverview,
                            enCarInEleEvent: EnCarInEleEvent,
                            enBatChargeEvent: EnBatChargeEvent
                           ) extends Serializable {

  import BranchKafka._

  /**
   * Kept as a string because it is spliced into the trigger interval text, so this gives "60
   * seconds".
   */
  val EnCarOverviewSinkTriggerSeconds = "60"

  val enSpark = enSparkSession.session()

  val broadcastWrapper = new BroadcastWrapper()
  val geoBroadcast: Broadcast[Map[String, String]] = broadcastWrapper.getGeoBroadCast(enSpark.sparkContext)
  broadcastWrapper.getInstance(enSpark.sparkContext)

  val context: SQLContext = enSpark.sqlContext

  // Progress events arrive each time any query finishes a micro-batch, so this listener fires many
  // times a minute.
  enSpark.streams.addListener(new StreamingQueryListener() {
    override def onQueryStarted(event: StreamingQueryListener.QueryStartedEvent): Unit = {}

    // the minute of the last refresh, so that one fifth minute refreshes once
    var refreshedMins = -1

    override def onQueryProgress(event: StreamingQueryListener.QueryProgressEvent): Unit = {
      // In the "yyyy-MM-dd HH:mm:ss" layout, characters 14 and 15 are the minutes; for a clock
      // reading of 10:35:07 this gives 35, and 35 % 5 == 0 triggers a refresh.
      val mins = sdf.format(new Date()).substring(14, 16).toInt
      //每5分钟更新一次规则库
      if (mins % 5 == 0 && mins != refreshedMins) {
        refreshedMins = mins
        // The rule broadcast is refreshed only once it exists.
        if (broadcastWrapper.rulebroadcast != null) {
          broadcastWrapper.update(enSpark.sparkContext, blocking = true)
        }
      }
    }

    override def onQueryTerminated(event: StreamingQueryListener.QueryTerminatedEvent): Unit = {}
  })

  private val sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  def run(params: Params): Unit = {
    createNewStreamingQuery(params)
  }

  private def createNewStreamingQuery(params: Params): Unit = {

    import context.implicits._

    val enSourceDf = enSource.stream()
    // A local copy, so the closures below capture the broadcast and not the whole runner.
    val geoBroadcast = this.geoBroadcast

    def ll2Area(lon: String, lat: String) = {
      val (lon1, lat1) = GPSUtil.getAdjustedLocation(lon.toDouble, lat.toDouble)
      val (province, city, district) = GPSUtil.getAddress(lat1, lon1, geoBroadcast.value)
      (lon1, lat1, province, city, district)
    }

    // Declared as a def, so each use builds a fresh extraction plan; custom_event and
    // custom_event_3 each get their own copy of the pipeline.
    def extractEventData = {
      enCustomEvent.extract(enSpark,enSourceDf,broadcastWrapper)
        .map((eventData: EnCustomEventData) => {
          // The type patterns in the tuple are checked at run time, so a non-String province, city
          // or district raises a MatchError.
          val (start_lon, start_lat, start_province: String, start_city: String, start_district: String) = ll2Area(eventData.start_lon, eventData.start_lat)
          val (end_lon, end_lat, end_province: String, end_city: String, end_district: String) = ll2Area(eventData.end_lon, eventData.end_lat)
          eventData.copy(
            start_lon = start_lon.toString,
            start_lat = start_lat.toString,
            start_province = start_province,
            start_city = start_city,
            start_district = start_district,
            end_lon = end_lon.toString,
            end_lat = end_lat.toString,
            end_province = end_province,
            end_city = end_city,
            end_district = end_district
          )
        })
    }

    // Every model must match a case below; any other value raises a MatchError before any later
    // model starts.
    params.models.foreach {

      // This model starts no query of its own.
      case ModelHMDL.monitor =>

      //保存 原始数据
      case ModelHMDL.save =>
        enSourceDf.writeStream
          .outputMode(OutputMode.Append())
          .foreach(new EnNewDataSink)
          .start()

      //停充事件数据
      case ModelHMDL.feeding =>
        enStopFeeding.extract(enSpark,enSourceDf)
          .map(eventData => {
            // lon and lat are Options read with get, so a record with either one empty fails the
            // task with NoSuchElementException.
            val (lon, lat) = GPSUtil.getAdjustedLocation(eventData.lon.get, eventData.lat.get)
            val (province, city, district) = GPSUtil.getAddress(lat, lon, geoBroadcast.value)
            eventData.copy(start_province = Some(province), start_city = Some(city), start_district = Some(district))
          })
          .writeStream
          .outputMode(OutputMode.Update())
          .foreach(new EnStopFeedingSink)
          .start()

      //整车概览
      case ModelHMDL.car_overview =>
        val enCarOverviewData = enCarOverview.extract(enSpark, enSourceDf,broadcastWrapper)
        // No output mode is set, so Spark's default Append mode applies, and batches run at most
        // once every 60 seconds.
        enCarOverviewData.writeStream
          .trigger(Trigger.ProcessingTime(s"$EnCarOverviewSinkTriggerSeconds seconds"))
          .foreach(new EnCarOverviewSink)
          .start()

      //自定义事件流
      case ModelHMDL.custom_event =>
        // 自定义事件数据
        extractEventData.writeStream
          .outputMode(OutputMode.Update())
          .trigger(Trigger.ProcessingTime("60 seconds"))
          .foreach(new EnCustomEventSink)
          .start()

      //三级自定义事件数据
      case ModelHMDL.custom_event_3 =>
        // Reuses the enriched custom-event stream and publishes the result to the Kafka topic
        // "event" instead of a foreach sink.
        enCustomThreeLevel.extract(enSpark,extractEventData)
          .writeStream
          .outputMode(OutputMode.Update())
          .format("kafka")
          .option("kafka.bootstrap.servers", new KafkaConfiguration().bootstrapServers)
          .option("topic", "event")
          .start()

      //行程信息
      case ModelHMDL.drive_trip =>
        val enDrivingTripResData = EnDrivingTripExtract.extract(enSpark,enSourceDf)
        // Splitting runs on the extracted trip data, and the address is added after the split.
        EnDrivingTripSplit.extract(enSpark, enDrivingTripResData)
          .map(_.withAddress(geoBroadcast.value))
          .writeStream
          .outputMode(OutputMode.Update())
          .foreach(new EnTripMysqlSink)
          .start()

      //高压上下电事件流
      case ModelHMDL.car_in_ele_event =>
        enCarInEleEvent.extract(enSpark,enSourceDf,broadcastWrapper)
            .writeStream
            .outputMode(OutputMode.Update())
            .foreach(new EnCarInEleEventSink)
            .start()
      
      case ModelHMDL.bat_charge_event =>
        enBatChargeEvent.extract(enSpark,enSourceDf,broadcastWrapper)
            .writeStream
            .outputMode(OutputMode.Update())
            .foreach(new EnBatChargeEventSink)
            .start()
    }

    // Blocks the caller; if a query fails, its exception is rethrown here and run ends.
    enSpark.streams.awaitAnyTermination()
  }

}
