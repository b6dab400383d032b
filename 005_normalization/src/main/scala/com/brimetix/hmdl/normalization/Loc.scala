/*
 * Pairs a coordinate with a millisecond timestamp; the companion derives distance, elapsed time
 * and km/h speed from two points, with loc1 taken first.
 */
package com.brimetix.hmdl.normalization

import com.brimetix.hmdl.normalization.utils.{Location, LngLat}

/**
  * 地理位置和时间戳
  * 可以获取与另外一个的差值
  * @param lngLat 地理位置
  * @param ts 时间戳
  */
case class Loc(lngLat: LngLat, ts: Long)

object Loc {

  /**
   * Minutes are truncated by integer division, but the speed uses the full millisecond gap.
   */
  def span(loc1: Loc, loc2: Loc): LocSpan = {
    val d = distance(loc1, loc2)
    val ts = loc2.ts - loc1.ts
    LocSpan(ts / Constants.minute_milliseconds, d, speedKmH(d, ts))
  }

  def speed(loc1: Loc, loc2: Loc): Double = {
    val ts_diff = tsDiff(loc1, loc2)
    speedKmH(distance(loc1, loc2), ts_diff)
  }

  def speedKmH(meter: Long, ts: Long): Double = {
    //单位是meter
    val km = (meter / 1000.0).toFloat
    //单位是mileseconds
    val hour: Float = (ts * 1.0).toFloat / Constants.hour_milliseconds
    // A zero time gap makes this Float division give Infinity, or NaN when the distance is also
    // zero.
    km / hour
  }

  def tsDiff(loc1: Loc, loc2: Loc): Long = {
    loc2.ts - loc1.ts
  }

  def distance(loc1: Loc, loc2: Loc): Long = {
    Location.distance(loc1.lngLat, loc2.lngLat)
  }

}
