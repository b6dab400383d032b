/*
 * Cuts a streaming event dataset into per-key sessions with Spark's stateful grouping. extract
 * groups rows by vin_event_name and mappingFunction keeps one NaEventState per key, holding the
 * open session's start values and latest event time. updateEventState walks each batch in
 * timestamp order, extending the session or, after a long enough gap, emitting it and opening
 * another. Emitted rows carry status 1 on opening, 0 when a gap closes a session, and 2 when the
 * idle timeout closes it.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.NaSubEvent
import com.brimetix.hmdl.model.{NaEvent, NaEventSession, NaEventState}
import org.apache.spark.sql.{Dataset, SparkSession}
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer
object NaSubEventImpl extends NaSubEvent {
  /**
   * Added to a session's last event time to set its event-time timeout; 900000 ms, matching the
   * watermark delay.
   */
  val eventIdleTimeout: Duration = Duration(15*60*1000) //经历多长时间后记录会话
  /**
   * Default session-splitting gap; as a var, a change here applies to later updateEventState calls
   * that pass no duration.
   */
  var eventDuration: Duration = Duration(30*1000) //判断行程的静止时间间隔


  /**
   * An event-time timeout fires only once the watermark passes the timestamp set in
   * mappingFunction.
   */
  override def extract(spark: SparkSession, ds: Dataset[NaEvent]): Dataset[NaEventSession] = {
    //定义隐式转换
    import spark.implicits._

    // 1. 对原数据流event_time设置watermark延迟时间为15分钟
    // 2. 根据vin_event_name定义分组
    // 3. 根据mappingFunction定义的方法进行会话切割,输出模式为更新模式,超时模式为根据事件时间
    ds
      .withWatermark("event_time", "15 minutes")
      .groupByKey(x => x.vin_event_name)
      .flatMapGroupsWithState(
        OutputMode.Update(), GroupStateTimeout.EventTimeTimeout()
      )(mappingFunction)
  }

  /**
   * Spark calls this per key per trigger, with the key's new rows, or with no rows and hasTimedOut
   * set.
   */
  def mappingFunction(vin_event_name:String ,
                      source:Iterator[NaEvent],
                      state: GroupState[NaEventState]):Iterator[NaEventSession]={
    val tripResult = ArrayBuffer.empty[NaEventSession]
    tripResult.clear()
    if (state.hasTimedOut) { // We've timed out, so send the final trip and remove the state
      // 生成最终会话记录
      val endTrip = NaEventSession(
        vin_event_name,
        state.get.eventStartTime,
        state.get.eventEndTime,
        2,
        state.get.startMileage,
        state.get.start_soc,
        state.get.start_st,
        state.get.start_charge_st,
        state.get.start_lon,
        state.get.start_lat,
        state.get.vintype,
        state.get.start_province,
        state.get.start_city,
        state.get.start_district
      )

      //将最终会话记录追加到结果集中
      tripResult.append(endTrip)
      //移除当前状态
      state.remove()

    } else if (state.exists) {

      //按事件时间排序后更新已有状态
      val sourceData = source.toArray.sortBy(_.ts)
      updateEventState(vin_event_name, sourceData, state, tripResult)
      // Spark clears the timeout on every call, so it is set again from the session's last event.
      state.setTimeoutTimestamp(eventIdleTimeout.milliseconds + state.get.eventEndTime)

    } else { // This is a new group that we have not seen before

        // 新行程初始化状态
        val sourceData = source.toArray.sortBy(_.ts)
        // Relies on the batch being non-empty; its earliest event seeds both the state and the
        // opening row.
        val headData = sourceData.head
        val initNaEventState = initEventState(headData)
        val initNaEventSession = initSession(vin_event_name, headData)
        tripResult.append(initNaEventSession)
        // 将初始化的状态更新到状态中
        state.update(initNaEventState)
        // The head event is processed again, but its gap to itself is zero, so it only rewrites
        // the end time to its own ts.
        updateEventState(vin_event_name ,sourceData, state, tripResult)
        //以事件时间最后一条数据的时间+15分钟作为超时时间戳
        state.setTimeoutTimestamp(eventIdleTimeout.milliseconds + state.get.eventEndTime)

    }
    tripResult.iterator

  }


  /**
   * 更新故障状态
   * */
  def updateEventState(
                        vin_event_name:String ,
                        sourceData:Array[NaEvent],
                        state: GroupState[NaEventState],
                        tripResult: ArrayBuffer[NaEventSession],
                        durationOpt:Option[Duration]=None):Unit={

    // The 5-second override below is never reset, so a matching event and every later one in this
    // batch use the shorter gap.
    var dura = durationOpt.getOrElse(eventDuration)

    for (s <- sourceData) {
      if (s.malfunctionLevel=="3级故障") dura = Duration(5*1000)
      // Gap is measured from the previous event's time: end 100000 and ts 135000 give 35000 >
      // 30000, closing the session, while ts 125000 would extend it.
      if (s.ts - state.get.eventEndTime > dura.milliseconds) {
        //如果超过了间隔时间,关闭上一会话,并重新初始化会话
        //生成会话记录
        val endTrip = NaEventSession(
          vin_event_name,
          state.get.eventStartTime,
          state.get.eventEndTime,
          0,
          state.get.startMileage,
          state.get.start_soc,
          state.get.start_st,
          state.get.start_charge_st,
          state.get.start_lon,
          state.get.start_lat,
          state.get.vintype,
          state.get.start_province,
          state.get.start_city,
          state.get.start_district
        )
        //将会话记录追加到结果集中
        tripResult.append(endTrip)

        //初始化新会话
        // 新行程初始化状态
        val initNaEventState = initEventState(s)
        val initNaEventSession = initSession(vin_event_name,s)
        tripResult.append(initNaEventSession)
        // 将初始化的状态更新到状态中
        state.update(initNaEventState)

      } else {
        // 更新新的事件结束时间
        val updatedState = NaEventState(
          state.get.eventStartTime,
          s.ts,
          state.get.startMileage,
          state.get.start_soc,
          state.get.start_st,
          state.get.start_charge_st,
          state.get.start_lon,
          state.get.start_lat,
          state.get.vintype,
          state.get.start_province,
          state.get.start_city,
          state.get.start_district
        )
        //动态更新后的状态重置到状态中
        state.update(updatedState)
      }
    }
  }

  /**
   * 故障会话信息初始化
   * */
  def initSession(vin_event_name:String, headData: NaEvent): NaEventSession = {
    // Start and end both take the event's ts; the three region fields start empty and no code here
    // fills them.
    NaEventSession(
      vin_event_name,
      headData.ts,
      headData.ts,
      1,
      headData.veh_odo,
      headData.veh_soc,
      headData.veh_st,
      headData.veh_chargest,
      headData.loc_lon84,
      headData.loc_lat84,
      headData.vintype,
      "","",""
    )
  }

  /**
   * 故障状态初始化
   * */
  def initEventState(headData: NaEvent): NaEventState = {
    // Mirrors initSession, so the stored start values match the opening row emitted with them.
    NaEventState(
      headData.ts,
      headData.ts,
      headData.veh_odo,
      headData.veh_soc,
      headData.veh_st,
      headData.veh_chargest,
      headData.loc_lon84,
      headData.loc_lat84,
      headData.vintype,
      "","",""
    )

  }
}
