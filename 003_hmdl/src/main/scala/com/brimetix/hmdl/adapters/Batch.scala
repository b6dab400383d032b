/*
 * Runs the new national-standard vehicle event job in batch: parquet records are turned into
 * NaSourceData, events are extracted and grouped per vin_event_name, and each group is replayed
 * through the streaming session logic. A hand-built GroupState carries state across one group's
 * time-sorted events. The resulting sessions get adjusted start coordinates and a province, city
 * and district from a broadcast geo table. They are then written to MySQL in batches from each
 * partition.
 */
package com.brimetix.hmdl.adapters

import com.brimetix.hmdl.core.impl.{NaEventExtractImpl, NaSubEventImpl}
import com.brimetix.hmdl.model.{NaEvent, NaEventSession, NaEventState, NaSourceData}
import com.brimetix.hmdl.sink.NaEventMysqlSink
import com.brimetix.hmdl.normalization.utils.GPSUtil
import com.brimetix.hmdl.util.{BroadcastWrapper, JdbcConnectInfo, JdbcUtil, XsUdfs}
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.sql.functions.lit
import org.apache.spark.api.java.Optional
import org.apache.spark.sql.streaming.{GroupStateTimeout, TestGroupState}
import org.apache.spark.sql.types.StringType
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer

object Batch {

  def main(args: Array[String]): Unit = {
    val session = SparkSession.builder().master("local").getOrCreate()
    val sqlContext = session.sqlContext
    import sqlContext.implicits._
    val path = "D:\\数据\\test\\gb_event_test"
    // The constant column alm_common_temp_diff is added before conversion.
    val df = session.read.parquet(path).withColumn("alm_common_temp_diff", lit(1))
    // The duration is 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours, and is handed on to
    // updateEventState.
    naEvent(session,
      convert(df, "vintype"),
      3,
      Option(JdbcConnectInfo.naEventInfo),
      Option(JdbcConnectInfo.geoHashInfo),
      Option(Duration(2 * 60 * 60 * 1000)))

  }

  /**
    * 补充 event_time、malfunctionLevel、vintype 字段，将 veh_st、veh_chargest 转为字符串，并转换为 NaSourceData
    *
    * @param dataFrame 输入的dataframe
    * @param vintype 车辆类型
    */
  def convert(dataFrame: DataFrame, vintype: String): Dataset[NaSourceData] = {
    import dataFrame.sqlContext.implicits._
    // event_time is derived from the millisecond ts column, and veh_st and veh_chargest are cast
    // to strings before NaSourceData.fromRow reads each row.
    dataFrame
      .withColumn("event_time", XsUdfs.getTimestampForMilli($"ts"))
      .withColumn("malfunctionLevel", lit(""))
      .withColumn("vintype", lit(vintype))
      .withColumn("veh_st", $"veh_st".cast(StringType))
      .withColumn("veh_chargest", $"veh_chargest".cast(StringType))
      .map(NaSourceData.fromRow)
  }

  /**
    * 新国标事件主程序
    *
    * @param ds                 结构化数据集
    * @param numPartition       保存mysql的分区数
    * @param jdbcConnectInfoOptSink       保存的mysql 地址
    * @param jdbcConnectInfoOptGeo        获取地理反编码表的mysql地址
    */
  def naEvent(spark: SparkSession,
              ds: Dataset[NaSourceData],
              numPartition: Int = 3,
              jdbcConnectInfoOptSink: Option[JdbcConnectInfo] = None,
              jdbcConnectInfoOptGeo: Option[JdbcConnectInfo] = None,
              duration: Option[Duration] = None
             ): Unit = {

    // With no sink info given, the geoHash connection info is used as the write target.
    val jdbcConnectInfoSink = jdbcConnectInfoOptSink.getOrElse(JdbcConnectInfo.geoHashInfo)

    val br = new BroadcastWrapper()
    br.getInstance(spark.sparkContext)

    import spark.sqlContext.implicits._

    // The geo table is read once on the driver and broadcast, so address lookups in every group
    // read the executor copy.
    val geoBroadcast = spark.sparkContext.broadcast(BroadcastWrapper.extractGeo(spark, jdbcConnectInfoOptGeo))

    NaEventExtractImpl
      .pull(spark, ds)
      .groupByKey(_.vin_event_name)
      .flatMapGroups(
        (vin_event_name: String, iter: Iterator[NaEvent]) => {
          val array = iter.toArray
          val tripResult = new ArrayBuffer[NaEventSession]
          // Sorting by ts feeds the state updates in time order and makes head the earliest event.
          // groupByKey never yields an empty group, so head always exists.
          val sourceData = array.sortBy(x => x.ts)
          val head: NaEvent = sourceData.head
          val initNaEventState = NaSubEventImpl.initEventState(head)
          val initNaEventSession = NaSubEventImpl.initSession(vin_event_name, head)
          tripResult.append(initNaEventSession)
          // A GroupState is built by hand so the streaming session logic can run in batch; it
          // starts empty and gets the head's state before any rows are processed.
          val state = TestGroupState.create[NaEventState](Optional.empty[NaEventState](), GroupStateTimeout.EventTimeTimeout, 0L, Optional.of(0L), false)
          state.update(initNaEventState)
          NaSubEventImpl.updateEventState(vin_event_name, sourceData, state, tripResult, duration)
          // Each session is changed in place. The start point is adjusted first, and the address
          // is then looked up from the adjusted values, which getAddress takes as lat before lon.
          tripResult.map(eventData => {
            val (lon: Double, lat: Double) = GPSUtil.getAdjustedLocation(eventData.start_lon, eventData.start_lat)
            val (province, city, county) = GPSUtil.getAddress(lat, lon, geoBroadcast.value)
            eventData.start_province = province
            eventData.start_city = city
            eventData.start_district = county
            eventData.start_lon = lon
            eventData.start_lat = lat
            eventData
          })
        })
        .coalesce(numPartition)
        .foreachPartition((sessions: Iterator[NaEventSession]) => {
          // One JdbcUtil is created per partition and shared by all of that partition's batches.
          val c = new JdbcUtil
          // sliding(100,100) yields non-overlapping chunks. For example, 250 sessions give chunks
          // of 100, 100 and 50. toList first holds the whole partition in memory.
          sessions
            .toList.sliding(100,100)
            .foreach(list => {
              val paras_event = new ArrayBuffer[Array[Any]]()
              list.foreach(item => {
                NaEventMysqlSink.addEvent(item, paras_event)
              })
              // A chunk whose rows produced no parameters is skipped rather than sent as an empty
              // batch.
              if (paras_event.nonEmpty)
                c.doBatch(NaEventMysqlSink.sqlText(jdbcConnectInfoSink.tableName), paras_event, Option(c.getCon(jdbcConnectInfoSink)))
            })
        })
  }

}
