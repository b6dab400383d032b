/*
 * NaData holds one vehicle sample whose constructor rejects out-of-range timestamps, state of
 * charge, charge states and vehicle states. Its companion splits a time-sorted location sequence
 * into trips. A trip starts at the first point and at each point reached after a gap over 30
 * minutes below speed 1. It ends just before the next start, and is kept only when Loc.distance
 * between its endpoints exceeds 100.
 */
package com.brimetix.hmdl.normalization.model

import java.util.Calendar

import com.brimetix.hmdl.normalization._

case class NaData(ts: Long, vin: String, veh_soc: Int, veh_chargest: Int, veh_st: Int, veh_spd: Double, loc_lat84: Option[Double], loc_lon84: Option[Double], veh_curr: Option[Double], driver_motor_torq: Option[Double]) extends Serializable with Product {
  // ts must lie strictly between two years ago and the clock at construction, so a future ts
  // fails.
  require(ts > NaData.min_time && ts < NaData.now, s"invalid ts ${ts}")
  require(veh_soc >= 0 && veh_soc <= 100, s"invalid veh_soc ${veh_soc}")
  require(veh_chargest >= VEH_CHARGEST.unknown && veh_chargest <= VEH_CHARGEST.complete || veh_chargest == Constants.exception, s"invalid veh_chargest ${veh_chargest}")
  require(veh_st >= VEH_ST.unknown && veh_st <= VEH_ST.other || veh_st == Constants.exception, s"invalid veh_st ${veh_st}")

  /**
   * Because && binds tighter than ||, this is trip, or no together with startup.
   */
  def inTrip(): Boolean = veh_chargest == VEH_CHARGEST.trip || veh_chargest == VEH_CHARGEST.no && veh_st == VEH_ST.startup
}

object NaData {
  val except: Int = 0xFE
  val zero: Int = 0x00
  val invalid: Int = 0xFF
  val field_vin_name: String = "vin"
  val field_vin_soc: String = "veh_soc"

  /**
   * Read again on each use, so a ts taken after the object was initialised still passes the check
   * in the constructor.
   */
  def now = Calendar.getInstance().getTimeInMillis
  // two years before now
  val min_time = Calendar.getInstance().getTimeInMillis - 1000L * 60 * 60 * 24 * 365 * 2

  def splitTrips(sorted: Seq[Loc]): Seq[(TripInfo)] = {
    val spans = sorted.zipWithIndex.collect {
      case (v, idx) if (idx > 0) => Loc.span(sorted(idx - 1), sorted(idx))
    }
    spans.foreach(println)

    def isStop(span: LocSpan, speed: Double, minute: Double): Boolean = {
      span.ts_diff_minutes > minute && span.speedKmH < speed
    }

    def stops(speed: Double, minute: Double): Seq[Int] = {
      sorted.zipWithIndex.collect {
        // Index 0 always starts a trip; for idx 3, the span from point 2 to point 3 is tested.
        case (v, idx) if (idx == 0 || isStop(Loc.span(sorted(idx - 1), v), speed, minute)) => idx
      }
    }

    val begins = stops(1.0, 30.0)
    // each trip runs from its begin point to the point before the next begin
    begins.zipWithIndex.map { case (b, idx) =>
      (sorted(b), if (idx < begins.length - 1) sorted(begins(idx + 1) - 1) else sorted.last)
    }.filter{case(t1,t2)=>Loc.distance(t1,t2)>100}.map { case (l1, l2) => TripInfo(l1, l2, Loc.span(l1, l2)) }
  }

  def main(args: Array[String]): Unit = {

    // An empty sequence yields no starts, so the printed result is empty.
    println(splitTrips(Seq()))

  }
}
