/*
 * Fills in missing vehicle coordinates by interpolating linearly over time, groups each vehicle's
 * points into trips with Spark, and averages signals within trip windows. toTrip keeps in-trip
 * records and collects each vin's distinct timestamped positions. It then runs intercep and
 * NaData.splitTrips inside a UDF and explodes the result into one row per trip. Stat.statistics
 * joins raw records to trip sections by vin and aggregates the records whose ts falls inside each
 * window. The shared SQLContext supplies the implicits behind the $ column syntax.
 */
package com.brimetix.hmdl.normalization

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.{Column, DataFrame, Dataset, Row, SQLContext}
import com.brimetix.hmdl.normalization.utils.Arr
import com.brimetix.hmdl.normalization.model.NaData
import com.brimetix.hmdl.normalization.model.TripInfo
import com.brimetix.hmdl.normalization.utils.LngLat
import com.brimetix.hmdl.normalization.utils.Transform.column
import org.apache.spark.sql.functions._

object Trip {

  val context = Spark.sqlContext

  import context.implicits._

  def main(args: Array[String]): Unit = {
    val result = intercep(Seq((Some(1.0), Some(2.0), 3L),
      (Option.empty[Double], Option.empty[Double], 4L),
      (Some(3.0), Some(6.0), 6L)
    ))
    println(result)
  }

  /**
   * Returns the points sorted by timestamp, keeping located ones and interpolating the gaps; gap
   * points before the first or after the last located point are dropped. For the sample in main,
   * the point at ts 4 gets p = (4-3)/(6-3) and becomes about (1.667, 3.333).
   */
  def intercep(locs: Seq[(Option[Double], Option[Double], Long)]): Seq[Loc] = {
    val sorted = locs.sortBy(_._3)
    // 有坐标且前一个点无坐标（或为第一个点）的下标
    val values = sorted.zipWithIndex.collect {
      case ((Some(_), Some(_), _), 0) => 0
      case ((Some(_), Some(_), _), idx)
        if idx > 0 && (sorted(idx - 1)._1.isEmpty || sorted(idx - 1)._2.isEmpty) =>
        idx
    }

    // 按时间在前后两个有坐标的点之间线性插值
    def inter(ts: Long, found: Int): Option[(Double, Double, Long)] = {
      if (0 != found && found < values.length) {
        val (lng1, lat1, ts1) = sorted(sorted.lastIndexWhere(l => l._1.nonEmpty && l._2.nonEmpty, values(found) - 1)) match {
          case (Some(_1), Some(_2), _3) => (_1, _2, _3)
        }
        val (lng2, lat2, ts2) = sorted(values(found)) match {
          case (Some(_1), Some(_2), _3) => (_1, _2, _3)
        }
        // The ratio is narrowed to Float, so interpolated coordinates carry single-precision
        // error.
        val p = ((ts - ts1) * 1.0).toFloat / (ts2 - ts1)
        Option((lng1 + (p * (lng2 - lng1)), lat1 + (p * (lat2 - lat1)), ts))
      } else {
        Option.empty[(Double, Double, Long)]
      }
    }

    sorted.zipWithIndex.flatMap {
      case ((Some(lng), Some(lat), ts), idx) => Option((lng, lat, ts))
      case ((_, _, ts), idx) =>
        // A gap index is never in values, so the negative result is decoded as the insertion
        // point, which is the position of the next located point after the gap; 0 or values.length
        // means there is no neighbour on one side.
        val find = Arr.binarySearch(values)(idx)
        if (0 <= find) {
          throw new Exception("")
        } else {
          val found = -(find + 1)
          inter(ts, found)
        }
    }.map { case (lng, lat, ts) => Loc(LngLat(lng, lat), ts) }
  }

  def loadData(context: SQLContext, paths: Seq[String]): DataFrame = context.read.parquet(paths: _*)

  def toTrip(dataFrame: Dataset[NaData]): DataFrame = {
    import context.implicits._
    dataFrame.filter(_.inTrip)
      .select(
        $"vin",
        column($"ts").round(1000L).as("ts"),
        $"loc_lon84", $"loc_lat84"
      ).distinct()
      .groupBy("vin").agg(
      collect_set(struct("ts", "loc_lon84", "loc_lat84")).as("list")
    ).select($"vin", explode(udf[Seq[TripInfo], Seq[Row]](list => {
      val locs = list.map {
        case Row(_1: Long, _2: Double, _3: Double) => (Some(_2), Some(_3), _1)
        // Rows without coordinates become None so that intercep can interpolate them.
        case Row(_1: Long, null, null) => (Option.empty[Double], Option.empty[Double], _1)
      }
      NaData.splitTrips(intercep(locs))
    }).apply($"list")).as("trip"))
      .select("vin", "trip")
  }

  object Stat {

    val default_stats = Map(
      "loc_lat84" -> avg("loc_lat84"),
      "loc_lon84" -> avg("loc_lon84"),
      "veh_curr" -> avg("veh_curr"),
      "driver_motor_torq" -> avg("driver_motor_torq")
    )

    // 计算行程时间段内的统计值
    def statistics(tripRaw: Dataset[NaData], tripSection: Dataset[TripSection], stats: Map[String, Column] = default_stats): DataFrame = {
      val aggs = stats.map(t => t._2.as(t._1)).toList
      val frame = tripRaw.join(tripSection, Seq(NaData.field_vin_name), "inner")
      frame.show(20, truncate = false)

      // Both trip bounds are inclusive, and aggs.head requires stats to be non-empty.
      frame.filter($"ts" >= $"trip_start_time" && $"ts" <= $"trip_end_time")
        .groupBy(NaData.field_vin_name, "trip_start_time", "trip_end_time")
        .agg(aggs.head, aggs.tail: _*)
    }
  }

}
