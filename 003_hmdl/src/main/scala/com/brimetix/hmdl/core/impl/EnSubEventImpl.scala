/*
 * Cuts each stream of fault events, keyed by VIN and event name, into sessions with event-time
 * state. Each call sorts its events and opens a session for the first one if none is open. It then
 * extends the open session while gaps stay within eventDuration, and closes it and opens a new one
 * on a longer gap. Each emitted EnEventSession carries a status: 1 on open, 0 on close by gap, 2
 * on close by timeout.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.EnSubEvent
import com.brimetix.hmdl.model.{EnEvent, EnEventSession, EnEventState}
import org.apache.spark.sql.{Dataset, SparkSession}
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer

/**
 * 企标故障事件会话切割, 同 NaSubEventImpl
 */
object EnSubEventImpl extends EnSubEvent {
  val eventIdleTimeout: Duration = Duration(15 * 60 * 1000) //经历多长时间后记录会话
  var eventDuration: Duration = Duration(30 * 1000) //判断事件的间隔时间

  override def extract(spark: SparkSession, ds: Dataset[EnEvent]): Dataset[EnEventSession] = {
    import spark.implicits._
    // The watermark is what lets EventTimeTimeout fire; events more than 15 minutes behind the
    // latest event time can be dropped.
    ds
      .withWatermark("event_time", "15 minutes")
      .groupByKey(x => x.vin_event_name)
      .flatMapGroupsWithState(OutputMode.Update(), GroupStateTimeout.EventTimeTimeout())(mappingFunction)
  }

  def mappingFunction(vin_event_name: String, source: Iterator[EnEvent], state: GroupState[EnEventState]): Iterator[EnEventSession] = {
    val result = ArrayBuffer.empty[EnEventSession]
    // Fires once the watermark passes the timestamp set below, 15 minutes after the session's last
    // event time.
    if (state.hasTimedOut) {
      // 超时, 输出最终会话记录并移除状态
      result.append(session(vin_event_name, state.get, 2))
      state.remove()
    } else {
      val sourceData = source.toArray.sortBy(_.timestamp)
      if (!state.exists) {
        val headData = sourceData.head
        state.update(EnEventState(headData.timestamp, headData.timestamp, headData.ICM_TotalOdometer, headData.vintype, headData.BMS_BattSoc))
        result.append(session(vin_event_name, state.get, 1))
      }
      for (s <- sourceData) {
        // Example, with eventDuration at 30 s: events at 0 s, 20 s and 60 s. The 20 s event
        // extends the session's end to 20 s. The 60 s event is 40 s later, so a status-0 row
        // closes the 0 to 20 s session and a status-1 row opens one at 60 s.
        if (s.timestamp - state.get.eventEndTime > eventDuration.milliseconds) {
          //超过间隔时间, 关闭上一会话并开始新会话
          result.append(session(vin_event_name, state.get, 0))
          state.update(EnEventState(s.timestamp, s.timestamp, s.ICM_TotalOdometer, s.vintype, s.BMS_BattSoc))
          result.append(session(vin_event_name, state.get, 1))
        } else {
          state.update(state.get.copy(eventEndTime = s.timestamp))
        }
      }
      // Each batch moves the timeout to 15 minutes past the latest end time, so an active session
      // keeps living.
      state.setTimeoutTimestamp(eventIdleTimeout.milliseconds + state.get.eventEndTime)
    }
    result.iterator
  }

  def session(vin_event_name: String, s: EnEventState, status: Int): EnEventSession =
    EnEventSession(vin_event_name, s.eventStartTime, s.eventEndTime, status, s.startMileage, s.vintype, s.BMS_BattSoc)
}
