/*
 * Detects battery drain while parked, as a streaming job. Each Kafka JSON value is parsed into an
 * EnStopFeedingData, and rows are grouped by VIN with per-VIN state in flatMapGroupsWithState. The
 * state holds the first parked frame of the current parking spell. A later parked frame with a
 * lower soc is emitted once and clears the state, and so does any frame that isn't parked. A
 * processing-time timeout drops the state of vehicles that stop reporting.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.conf.EventConfiguration
import com.brimetix.hmdl.core.EnStopFeeding
import com.brimetix.hmdl.model.EnStopFeedingData
import com.brimetix.hmdl.util.XsUdfs
import org.apache.spark.sql.functions.{get_json_object, lit}
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer

/**
 * 停车馈电事件算子实现: 车辆熄火停放且未充电期间 soc 下降, 则输出该条数据作为告警
 */
object EnStopFeedingImpl extends EnStopFeeding {

  private val conf = new EventConfiguration
  //超过该时长未收到数据，则停车状态超时
  val eventIdleTimeout = Duration(conf.enStopFeedingTimeout)

  override def extract(spark: SparkSession, df: DataFrame): Dataset[EnStopFeedingData] = {
    import spark.implicits._
    df.select(
      get_json_object($"value", "$.vin").cast("string").as("vin"),
      XsUdfs.getTimeSecondsMilli(get_json_object($"value", "$.ts")).as("ts"),
      get_json_object($"value", "$.soc").cast("double").as("soc"),
      get_json_object($"value", "$.speed").cast("double").as("speed"),
      get_json_object($"value", "$.mileage").cast("double").as("mileage"),
      get_json_object($"value", "$.OTHER1_KeyStatus").cast("string").as("keyStatus"),
      get_json_object($"value", "$.latitude").cast("double").as("lat"),
      get_json_object($"value", "$.longitude").cast("double").as("lon"),
      get_json_object($"value", "$.vehicleStatus").cast("string").as("vehicleStatus"),
      get_json_object($"value", "$.chargeStatus").cast("string").as("chargeStatus"),
      get_json_object($"value", "$.vintype").cast("string").as("vintype"),
      lit(null).cast("string").as("start_province"),
      lit(null).cast("string").as("start_city"),
      lit(null).cast("string").as("start_district")
    ).as[EnStopFeedingData]
      .filter(s => s.vin.isDefined && s.ts.isDefined)
      .groupByKey(_.vin.get)
      .flatMapGroupsWithState(OutputMode.Update(), GroupStateTimeout.ProcessingTimeTimeout())(flatMapFunction)
  }

  /**
   * Each batch's frames are sorted by ts before replay, so state changes follow event order.
   * Example: parked frames with soc 80 then 79. The first is stored; the second is emitted and the
   * state removed. A third at 78 would then start a new spell, not raise a second alert.
   */
  def flatMapFunction(vin: String, ds: Iterator[EnStopFeedingData], state: GroupState[EnStopFeedingData]): Iterator[EnStopFeedingData] = {
    val bf = ArrayBuffer[EnStopFeedingData]()
    // 超时说明车辆已休眠不再上报, 停车状态丢弃
    if (state.hasTimedOut) {
      state.remove()
    } else {
      ds.toArray.sortBy(_.ts.get).foreach(s => {
        if (!isParked(s)) {
          state.remove()
        } else if (!state.exists) {
          //开始停车, 记录停车时的状态
          state.update(s)
        } else if (s.soc.getOrElse(-1.0) >= 0 && s.soc.get < state.get.soc.getOrElse(-1.0)) {
          //停车期间 soc 下降, 馈电告警
          bf.append(s)
          state.remove()
        }
      })
      if (state.exists) {
        // The timeout is pushed out only while a spell is open, so state expires after a full idle
        // period with no batch for the VIN.
        state.setTimeoutDuration(eventIdleTimeout.milliseconds)
      }
    }
    bf.toIterator
  }

  /**
   * 停车: 车速为0, 车辆状态熄火(2), 充电状态未充电(3)
   */
  def isParked(s: EnStopFeedingData): Boolean =
    // Example: speed 0.0, vehicleStatus "2" and chargeStatus "3" count as parked; Option.contains
    // is false for a missing value, so any of the three missing means not parked.
    s.speed.contains(0.0) && s.vehicleStatus.contains("2") && s.chargeStatus.contains("3")
}
