/*
 * Tests the data-quality statistics of BRIMETIXDataFrame and the pipeline implicits on a two-row
 * frame: the score against the dictionary's value ranges, the null, number, array and enum
 * statistics, the flattening of nested columns, and the type and schema helpers.
 */
package com.brimetix.hmdl.normalization.flow

import com.brimetix.hmdl.normalization.flow.FlowSpark._
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline._
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.BRIMETIXDataFrame
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.model.{NormalizationResult, RangeInfo}
import net.liftweb.json._
import org.apache.spark.sql.types.{ArrayType, LongType}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class QualityTest {
  private val spark = session
  import spark.implicits._

  /**
   * Two rows. The second row's veh_spd 250 is out of range, test is null in the first row, and the
   * array rows have maxima 4 and 3.
   */
  private val frame = Seq((120, Seq(2L, 2L, 4L), Option.empty[String], true), (250, Seq(2L, 2L, 3L), Option("t"), false))
    .toDF("veh_spd", "dbe_su_voltage_list", "test", "b")

  private def rows(df: org.apache.spark.sql.DataFrame) = df.collect().map(_.toSeq.mkString(",")).toList

  @Test def qualityStatistics(): Unit = {
    val quality = BRIMETIXDataFrame(frame)
    // 250 lies outside the dictionary's veh_spd range 0_200
    assertEquals(NormalizationResult(0.5f, 0.5f, List(RangeInfo("veh_spd", 0.5f, "0_200"))), quality.normalizationScore)
    // One null per column, in column order, and only in test.
    assertEquals(List("0,0,1,0"), rows(quality.nullStat))
    // containsSlice also requires min to come directly before max.
    assertTrue(rows(quality.numberStat).containsSlice(List("veh_spd,min,120.0", "veh_spd,max,250.0")))
    // The max 3.5 equals the mean of the row maxima 4 and 3, not the largest element, which
    // arrStat reports as 4.0 at the end of this class.
    assertEquals(List("dbe_su_voltage_list,min,2.0", "dbe_su_voltage_list,max,3.5"), rows(quality.arrColumnsStat).take(2))
    // Only the string column and the boolean column count as enum columns.
    assertEquals(Set("test", "b"), quality.enumColumnsStat.select("name").as[String].collect().toSet)
  }

  @Test def rangeCountsANullNumberInvalidAndFalseValid(): Unit = {
    val df = Seq((Option(120), false), (Option.empty[Int], true)).toDF("veh_spd", "alarm_common_soc_hop")
    // The null veh_spd alone makes the invalid share 0.5. The false alarm value counts as valid
    // and adds no range entry.
    assertEquals(List(RangeInfo("veh_spd", 0.5f, "0_200")), BRIMETIXDataFrame(df).normalizationScore.percent_invalid_range)
  }

  @Test def arrayStatisticsOfAnAllNullArrayAreNull(): Unit = {
    val df = Seq(Option.empty[Seq[Long]]).toDF("dbe_su_voltage_list")
    // An array column that is null in every row gives min null instead of failing.
    assertEquals(List("dbe_su_voltage_list,min,null"), rows(BRIMETIXDataFrame(df).arrColumnsStat).take(1))
  }

  @Test def destructFlattensStructsAndMaps(): Unit = {
    val nested = Seq(("V1", (1, 2), Map("k" -> 3))).toDF("vin", "s", "m")
    // The struct's two fields and the map's value k become separate columns after vin, both
    // through the implicit destruct and through the wrapper.
    assertEquals(List("V1,1,2,3"), rows(nested.destruct()))
    assertEquals(List("V1,1,2,3"), rows(BRIMETIXDataFrame(nested).destruct.toDataFrame))
  }

  @Test def pipelineHelpers(): Unit = {
    assertTrue(ArrayType(LongType).isNumberOrNumArr && LongType.isNumber())
    // schema2Json yields one JSON object per field, and the first field, veh_spd, is flagged as a
    // number.
    assertEquals(JBool(true), frame.schema.schema2Json()(0) \ "isNumber")
    assertEquals(JDouble(4.0), frame.arrStat() \ "dbe_su_voltage_list" \ "max")
  }
}
