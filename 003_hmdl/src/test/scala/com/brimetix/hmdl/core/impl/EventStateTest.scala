/*
 * Drives the state functions of the streaming models directly with TestGroupState. Each call fixes
 * the prior state, the timeout kind, the batch processing time, the watermark and whether the call
 * is a timeout. Each test then checks what the function emitted and the state or timeout timestamp
 * it left. t0 and M give the base time and one minute in milliseconds, and record(t) builds a
 * source record t milliseconds after t0.
 */
package com.brimetix.hmdl.core.impl

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.model.{EnCarInEleEventData, EnCustomData, EnCustomEventData, EnSourceData, EnTripData, JsonSourceData, NaEvent, NaEventState}
import org.apache.spark.api.java.Optional
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.streaming.{GroupStateTimeout, TestGroupState}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/** The state functions of the streaming models across micro-batches and timeouts. */
class EventStateTest {
  private val t0 = 1600000000000L
  private val M = 60 * 1000L

  /**
   * Mileage grows by 1 per minute of t, so record(20 * M) reads 1020.0.
   */
  private def record(t: Long) = JsonSourceData(Some("VIN1"), Some(1000.0 + t / M), Some(t0 + t), Some(119.30), Some(26.08), Some(30.0), Some(80))

  @Test
  def tripSplitOnFirstRecordOfLaterBatch(): Unit = {
    // The arguments are the prior trip begun by record(0), processing-time timeouts, processing
    // time 0, no watermark, and not timed out.
    val state = TestGroupState.create[EnTripData](Optional.of(EnDrivingTripSplit.initTripData(record(0))),
      GroupStateTimeout.ProcessingTimeTimeout, 0L, Optional.empty[Long](), false)
    // the next batch opens with a record 20 minutes after the trip's last one
    val closed = EnDrivingTripSplit.mappingFunction(Some("VIN1"), Iterator(record(20 * M), record(21 * M)), state).toList
    // The 20-minute gap after record(0) closes that trip, the single output. record(20 * M) opens
    // the new trip held in state, and record(21 * M) only extends it.
    assertEquals(1, closed.size)
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t0 + 20 * M)), state.get.tripStartTime.get)
    // With processing time 0, the timeout timestamp equals the idle timeout itself.
    assertEquals(EnDrivingTripSplit.eventIdleTimeout.milliseconds, state.getTimeoutTimestampMs.get)
  }

  @Test
  def timedOutCarInEleEventIsRemoved(): Unit = {
    val event = EnCarInEleEventData("VIN1", "2020-09-13 20:26:40", "2020-09-13 20:36:40")
    val state = TestGroupState.create[EnCarInEleEventData](Optional.of(event), GroupStateTimeout.ProcessingTimeTimeout, 0L, Optional.empty[Long](), true)
    // A timed-out call with no new rows emits the stored event unchanged and removes the state.
    assertEquals(List(event), EnCarInEleEventImpl.flatMapFunction("VIN1", Iterator.empty, state).toList)
    assertFalse(state.exists)
  }

  @Test
  def naSessionTimeoutFollowsItsLastEvent(): Unit = {
    def event(t: Long) = NaEvent("VIN1#e", ts = t0 + t, event_time = new Timestamp(t0 + t))
    val idle = NaSubEventImpl.eventIdleTimeout.milliseconds
    // a new group whose first batch spans 40 s
    val fresh = TestGroupState.create[NaEventState](Optional.empty[NaEventState](), GroupStateTimeout.EventTimeTimeout, 0L, Optional.empty[Long](), false)
    NaSubEventImpl.mappingFunction("VIN1#e", Iterator(event(0), event(20 * 1000), event(40 * 1000)), fresh)
    // The timeout follows the batch's last event, at 40 s, plus the idle time, not its first.
    assertEquals(t0 + 40 * 1000 + idle, fresh.getTimeoutTimestampMs.get)
    // an open session, 16 minutes old, that keeps receiving events
    val open = NaSubEventImpl.initEventState(event(0))
    open.eventEndTime = t0 + 16 * M
    val state = TestGroupState.create[NaEventState](Optional.of(open), GroupStateTimeout.EventTimeTimeout, 0L, Optional.of(t0), false)
    NaSubEventImpl.mappingFunction("VIN1#e", Iterator(event(16 * M + 20 * 1000)), state)
    // Though the session began 16 minutes before, the timeout is set from the newest event, at 16
    // minutes 20 s.
    assertEquals(t0 + 16 * M + 20 * 1000 + idle, state.getTimeoutTimestampMs.get)
  }

  @Test
  def customEventReopenedInTheSameBatchEmitsItsStart(): Unit = {
    def row(flag: Boolean, ts: String) = EnCustomData(Some("VIN1"), Some(ts), Some("{}"), Some("119.3"), Some("26.08"), Some("c"), Some("r"),
      Some(flag), Some("x>0"), Some(1), Some(80), Some(1000.0), Some("1"), Some("3"), Some(2), Some("p"))
    val open = EnCustomEventData("VIN1", "r", "c", "2020-09-13 20:26:40", "2020-09-13 20:26:50", alm_status = 1)
    val state = TestGroupState.create[EnCustomEventData](Optional.of(open), GroupStateTimeout.ProcessingTimeTimeout, 0L, Optional.empty[Long](), false)
    val out = EnCustomEventImpl.flatMapFunction("VIN1_c_r",
      Iterator(row(false, "2020-09-13 20:27:00"), row(true, "2020-09-13 20:27:10")), state).toList
    // The false row ends the open alarm (status 2). The true row 10 s later opens a new one
    // (status 1) whose start time is that row's timestamp.
    assertEquals(List(2, 1), out.map(_.alm_status))
    assertEquals("2020-09-13 20:27:10", out(1).alm_start_time)
  }

  @Test
  def oneEventPerActiveFaultSignal(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    val row = EnSourceData(vin = Some("VIN1"), timestamp = Some(t0), event_time = Some(new Timestamp(t0)),
      TGW_FaultLampInd = Some(Int.box(1)), BMS_BattSoc = Some(80f))
    // Only TGW_FaultLampInd is set, to 1, so one event comes out, named by VIN, #, signal name, _
    // and value.
    assertEquals(List("VIN1#TGW_FaultLampInd_1"), EnEventExtractImpl.extract(spark, Seq(row).toDS).collect().map(_.vin_event_name).toList)
  }
}
