/*
 * Tracks, per vehicle, spans of driving from a JSON stream and counts rows in each span where
 * voltage and current meet set limits. extract parses each message, corrects its GPS position,
 * fills province, city and county from a broadcast geo table, and groups rows by vin. It then runs
 * flatMapFunction as a stateful streaming operator, which hands each row to updateState to create
 * or extend that vehicle's EnBatChargeEventData. When a vehicle's state times out it is emitted
 * and cleared, and extract keeps only results above a length threshold with at least one counted
 * row.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.conf.EventConfiguration
import com.brimetix.hmdl.core.EnBatChargeEvent
import com.brimetix.hmdl.model.{EnBatChargeData, EnBatChargeEventData}
import com.brimetix.hmdl.normalization.utils.GPSUtil
import com.brimetix.hmdl.util.{BroadcastWrapper, XsUdfs}
import org.apache.spark.sql.functions.{from_unixtime, get_json_object, lit}
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer

object EnBatChargeEventImpl extends EnBatChargeEvent {
  private val conf = new EventConfiguration()

  /**
  * 事件空闲超时配置
  * */
  val eventIdleTimeout = Duration(conf.enBatChargeEventTimeout)

  override def extract(spark: SparkSession, df: DataFrame,
                       broadcastWrapper: BroadcastWrapper): Dataset[EnBatChargeEventData] = {
    import spark.implicits._

    // Province, city and county start as empty literals so the columns match EnBatChargeData; the
    // map below fills them from the location lookup.
    df.select(get_json_object($"value", "$.vin").cast("string").as("vin"),
      from_unixtime(XsUdfs.getTimeSeconds(get_json_object($"value", "$.ts").cast("string")),
        "yyyy-MM-dd HH:mm:ss").as("time"),
      get_json_object($"value", "$.latitude").cast("double").as("lat"),
      get_json_object($"value", "$.longitude").cast("double").as("lon"),
      get_json_object($"value", "$.mileage").cast("double").as("mileage"),
      get_json_object($"value", "$.BMS_ActlExchgCurnt").cast("double").as("BMS_ActlExchgCurnt"),
      get_json_object($"value", "$.voltage").cast("double").as("voltage"),
      get_json_object($"value", "$.soc").cast("int").as("soc"),
      get_json_object($"value", "$.speed").cast("double").as("speed"),
      lit("").cast("string").as("province"),
      lit("").cast("string").as("city"),
      lit("").cast("string").as("county")) //添加省市区三个字段
      .as[EnBatChargeData].map(data => {
      //经纬度转换
      val adjloc = GPSUtil.getAdjustedLocation(data.lon, data.lat)
      val adress: (String, String, String) = GPSUtil.getAddress(adjloc._2, adjloc._1, broadcastWrapper.geoBroadcast.value)
      data.province = adress._1
      data.city = adress._2
      data.county = adress._3
      data.lon = adjloc._1
      data.lat = adjloc._2
      data
    }).groupByKey(_.vin)
      .flatMapGroupsWithState(OutputMode.Update(),GroupStateTimeout.ProcessingTimeTimeout)(flatMapFunction)
      .filter(s=> s.getDurtion > 15*60*1000 && s.event_count>0)
  }

  def flatMapFunction (vin:String,ds:Iterator[EnBatChargeData],state:GroupState[EnBatChargeEventData]): Iterator[EnBatChargeEventData] = {
    val bf= new ArrayBuffer[EnBatChargeEventData]

    // A processing-time timeout fires with no new rows, so the stored state is the finished span;
    // removing it means the vin's next moving row opens a new span.
    if (state.hasTimedOut) {  //时间到了，输出
      val lastState = state.get
      bf.append(lastState)
      state.remove()
    }else {
      if (state.exists) {

        ds.foreach(s => {
          val lastState: Option[EnBatChargeEventData] = updateState(state, s)
          if(lastState != null){
            bf.append(lastState.get)
            state.remove()
          }
        })
      }else{
        ds.foreach(s => {
          val lastState: Option[EnBatChargeEventData] = updateState(state, s)
          if(lastState != null){
            bf.append(lastState.get)
            state.remove()
          }
        })

      }

      // The timeout is set again after every batch that leaves state behind, so the idle clock
      // restarts whenever the vehicle sends data.
      if(state.exists ){state.setTimeoutDuration(eventIdleTimeout.milliseconds);}
    }

    bf.toIterator
  }

  def updateState(state: GroupState[EnBatChargeEventData], data: EnBatChargeData): Option[EnBatChargeEventData] = {
    var res:Option[EnBatChargeEventData]  = null
    if (state.exists) {
      val lastState = state.get

      // Example: start_voltage 13.8, and a row with speed 40, voltage 13.2 and current -5 passes
      // all four tests and raises both counters. The same row at voltage 13.6 only moves the end
      // fields and sum_count.
      if (data.speed>0 && data.voltage<13.5 && data.BMS_ActlExchgCurnt<0 && data.voltage<lastState.start_voltage ) {
        lastState.end_time = data.time
        lastState.end_city = data.city
        lastState.end_county= data.county
        lastState.end_lat = data.lat
        lastState.end_lon = data.lon
        lastState.end_mileage  = data.mileage
        lastState.end_province = data.province
        lastState.end_soc = data.soc
        lastState.sum_count = lastState.sum_count + 1
        lastState.event_count = lastState.event_count + 1

        state.update(lastState)
      }else{
        //更新结束状态
        lastState.end_time = data.time
        lastState.end_city = data.city
        lastState.end_county= data.county
        lastState.end_lat = data.lat
        lastState.end_lon = data.lon
        lastState.end_mileage  = data.mileage
        lastState.end_province = data.province
        lastState.end_soc = data.soc
        lastState.sum_count = lastState.sum_count + 1
        state.update(lastState)
      }

    }else{
      //创建状态 且为行驶状态
      if(data.speed>0 ) {
        state.update(new EnBatChargeEventData(data.vin,data.time,data.time,data.soc,data.soc,data.mileage,data.mileage,
          data.lon,data.lon,data.lat,data.lat,data.province,data.province,data.city,data.city,data.county,data.county,data.voltage,1)
        )
      }
    }

    res
  }
}
