/*
 * Detects, per vehicle, spans where the motor is stopped, key status is "0" and any of three
 * switches is on, from a Spark stream of JSON records. extract parses and geolocates each record,
 * then groups records by vin into flatMapGroupsWithState. flatMapFunction and updateState keep one
 * open event per vin in GroupState, extending it while records match and emitting it when a
 * non-matching record arrives or the idle timeout fires. Emitted events survive only if they last
 * five minutes and their charge trend reaches 20 within seven days.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.conf.EventConfiguration
import com.brimetix.hmdl.core.EnCarInEleEvent
import com.brimetix.hmdl.model.{EnCarInEleData, EnCarInEleEventData}
import com.brimetix.hmdl.normalization.utils.GPSUtil
import com.brimetix.hmdl.util.{BroadcastWrapper, XsUdfs}
import org.apache.spark.sql.functions.{from_unixtime, get_json_object, lit}
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.sql.{DataFrame, Dataset, KeyValueGroupedDataset, SparkSession}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer

/**
 * EnCarInEle 事件算子实现
 */
object EnCarInEleEventImpl extends EnCarInEleEvent{

  private val conf = new EventConfiguration
  //超过该时长未收到数据，则状态超时
  val eventIdleTimeout = new Duration(conf.enCarInEleEventTimeout)

  override def extract(spark: SparkSession, df: DataFrame, broadcastWrapper:BroadcastWrapper): Dataset[EnCarInEleEventData] = {

    import spark.implicits._
    // get_json_object yields null for a field missing from value; the three address columns start
    // empty only to match EnCarInEleData and are filled in the map below.
    val dataset: KeyValueGroupedDataset[String, EnCarInEleData] = df.select(
      get_json_object($"value", "$.vin").cast("string").as("vin"),
      from_unixtime(XsUdfs.getTimeSeconds(get_json_object($"value", "$.ts").cast("string"))
        , "yyyy-MM-dd HH:mm:ss").as("time"),
      get_json_object($"value", "$.latitude").cast("double").as("lat"),
      get_json_object($"value", "$.longitude").cast("double").as("lon"),
      get_json_object($"value", "$.mileage").cast("double").as("mileage"),
      get_json_object($"value", "$.OTHER1_KeyStatus").cast("string").as("OTHER1_KeyStatus"),
      get_json_object($"value", "$.VCU_ActlMotorRotateSpd").cast("int").as("VCU_ActlMotorRotateSpd"),
      get_json_object($"value", "$.OTHER1_SWITCH3").cast("string").as("OTHER1_SWITCH3"),
      get_json_object($"value", "$.OTHER1_SWITCH2").cast("string").as("OTHER1_SWITCH2"),
      get_json_object($"value", "$.OTHER1_SWITCH1").cast("string").as("OTHER1_SWITCH1"),

      get_json_object($"value", "$.voltage").cast("double").as("voltage"),
      get_json_object($"value", "$.soc").cast("int").as("soc"),

      lit("").cast("string").as("province"),
      lit("").cast("string").as("city"),
      lit("").cast("string").as("county")
    ).as[EnCarInEleData]
      .map(data => {
        // The adjusted pair, not the raw one, feeds the address lookup and is stored back; note
        // getAddress takes lat before lon.
        val (lon,lat)=GPSUtil.getAdjustedLocation(data.lon,data.lat)
        val (province,city,county)=GPSUtil.getAddress(lat,lon, broadcastWrapper.geoBroadcast.value)
        data.province=province
        data.city=city
        data.county=county
        data.lon=lon
        data.lat=lat
        data
      }).groupByKey(_.vin)
    // The processing-time timeout lets an idle vin's open event be flushed even when no new data
    // arrives.
    dataset.flatMapGroupsWithState(OutputMode.Update(),GroupStateTimeout.ProcessingTimeTimeout())(EnCarInEleEventImpl.flatMapFunction)
      .filter(s=>{
        try {
          // Any exception in this block drops the event instead of failing the query.
          val durMillis = s.getDurtion
          //持续时长不足5分钟的事件丢弃
          if( durMillis < 5 * 60 * 1000){
            false
          }else {
            // Example: 12 hours is 0.5 days; soc falling from 60 to 50 gives a rate of 20 per day,
            // and (50-20)/20 = 1.5 days, so the event is kept.
            val durDays=  durMillis/(24*3600L*1000.0)
            val speed=(s.start_soc-s.end_soc)*1.0/durDays
            // speed is a Double, so a zero rate throws nothing; the result becomes infinite or NaN
            // and only the comparison decides.
            val timeToTwentyBySpeed =( s.end_soc - 20 ) / speed
            if( timeToTwentyBySpeed <=7 ){
              true
            }else{
              false
            }
          }
        }catch {
          case e:Exception =>  false
        }
      })

  }

  /**
   * Runs once per vin per trigger. Each time updateState returns a closed event it is emitted and
   * the state removed, so a later matching record in the same batch opens a fresh event.
   */
  def flatMapFunction(vin: String, ds: Iterator[EnCarInEleData], state: GroupState[EnCarInEleEventData]): Iterator[EnCarInEleEventData] = {
    val bf=ArrayBuffer[EnCarInEleEventData]()
    if(state.hasTimedOut){
      val lastState=state.get
      bf.append(lastState)
      state.remove()
    }else{
      if(state.exists){
        ds.foreach(s=>{
          val lastState=updateState(state,s)
          //如果lastState为null，则不做处理
          if(lastState!=null){
            bf.append(lastState.get)
            state.remove()
          }
        })
      }else{
        ds.foreach(s=>{
          val lastState=updateState(state,s)
          //如果lastState为null，则不做处理
          if(lastState!=null){
            bf.append(lastState.get)
            state.remove()
          }
        })
      }
      // The timeout is reset on every trigger with data while an event is open, so the event
      // closes after eventIdleTimeout without records.
      if(state.exists){
        state.setTimeoutDuration(EnCarInEleEventImpl.eventIdleTimeout.milliseconds)
      }
    }
    bf.toIterator
  }

  /**
   * Returns null, not None, when nothing closes; Some only when an event is open and the record no
   * longer matches.
   */
  def updateState(state: GroupState[EnCarInEleEventData],data:EnCarInEleData): Option[EnCarInEleEventData] = {
    var res:Option[EnCarInEleEventData]=null
    if(state.exists){
      if(data.VCU_ActlMotorRotateSpd == 0 && data.OTHER1_KeyStatus == "0"
        && (data.OTHER1_SWITCH1 == "on" || data.OTHER1_SWITCH2 == "on" || data.OTHER1_SWITCH3 == "on")){
        val lastState=state.get
        lastState.end_time=data.time
        lastState.end_city=data.city
        lastState.end_county=data.county
        lastState.end_lon=data.lon
        lastState.end_lat=data.lat
        lastState.end_mileage=data.mileage
        lastState.end_province=data.province
        lastState.end_soc=data.soc
        state.update(lastState)
      }else{
        // The state is left in place here; the caller emits and removes it.
        res=Some(state.get)
      }
    }else{
      if(data.VCU_ActlMotorRotateSpd == 0 && data.OTHER1_KeyStatus == "0"
        && (data.OTHER1_SWITCH1 == "on" || data.OTHER1_SWITCH2 == "on" || data.OTHER1_SWITCH3 == "on")){
        // Start and end fields both come from this first matching record.
        state.update(
          EnCarInEleEventData(
            data.vin,
            data.time,
            data.time,
            data.soc,
            data.soc,
            data.mileage,
            data.mileage,
            data.lon,
            data.lon,
            data.lat,
            data.lat,
            data.province,
            data.province,
            data.city,
            data.city,
            data.county,
            data.county
          )
        )
      }
    }
    res
  }

}
