/*
 * Tests the typed column wrappers of pipeline.sdk. Each wrapper takes a column name, chains
 * operations, and toColumn turns the chain into a Spark Column for a single select over a small
 * frame; the head row is then compared as a list. The chained tests check that every step works on
 * the result of the step before it, including for ordering and for empty or null input.
 */
package com.brimetix.hmdl.normalization.flow

import java.time.{LocalDateTime, ZoneId}

import com.brimetix.hmdl.normalization.flow.FlowSpark._
import com.brimetix.hmdl.normalization.flow.pipeline.sdk._
import com.brimetix.hmdl.parser.Frames
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions.{col, lit}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.io.Source

class ColumnDslTest {
  private val spark = session
  import spark.implicits._

  @Test def columnsOfEveryKind(): Unit = {
    // parseTBOX takes the template as XML text, not as a path.
    val xml = Source.fromInputStream(getClass.getResourceAsStream("/parser.xml"), "UTF-8").mkString
    // The packet column is the encoded frame as an int array, with veh_spd 500.
    val frame = Seq((55, "[\"10\",\"20\"]", Frames.encode(Frames.realtime(veh_spd = 500)).toSeq, "2021-01-02 03:04:05", """{"a":"x"}"""))
      .toDF("spd", "arr", "packet", "day", "js")
    val row = frame.select(
      BRIMETIXNumberColumn("spd").rangeTransform(0, 100, 0, 10, 1).toColumn(),
      BRIMETIXStringColumn("arr").string2DoubleArray.rangeTransformArray(0, 100, 0, 10, 1).toColumn,
      BRIMETIXBooleanColumn("spd").between(50, 60).toColumn,
      BRIMETIXCollectionColumn("packet").parseTBOX(xml).get_json_object("$.tsp_data.tsp_zc.veh_spd").toColumn,
      BRIMETIXDateColumn("day").unix_timestamp.toColumn,
      BRIMETIXJsonColumn("js").get_json_object("$.a").toColumn,
      BRIMETIXNullColumn("m").pmod(col("spd"), lit(7)).toColumn,
      BRIMETIXWindowColumn("spd").row_number.toColumn.over(Window.orderBy("spd"))
    ).head()
    // unix_timestamp reads the string in the JVM's time zone, so the expected seconds use the same
    // zone and the test passes in any zone.
    val seconds = LocalDateTime.of(2021, 1, 2, 3, 4, 5).atZone(ZoneId.systemDefault()).toEpochSecond
    // 55 scaled from 0-100 onto 0-10 gives 5.5; the strings "10" and "20" become 1.0 and 2.0; 55
    // lies in 50-60; pmod(55, 7) is 6, built only from its two arguments because m is not a
    // column; row_number over one row is 1.
    assertEquals(List(5.5, Seq(1.0, 2.0), true, "500", seconds, "x", 6, 1), row.toSeq.toList)
  }

  @Test def chainedCallsKeepEarlierSteps(): Unit = {
    val frame = Seq((-3, 2.6, false, "abc"), (2, 0.0, true, "x")).toDF("n", "d", "b", "s")
    val row = frame.select(
      BRIMETIXNumberColumn("n").abs().plus(1).toColumn(),
      BRIMETIXNumberColumn("d").round.cast("int").toColumn(),
      BRIMETIXBooleanColumn("b").not.and(lit(true)).toColumn,
      BRIMETIXStringColumn("s").upper.startsWith("AB").toColumn
    ).head()
    // abs(-3)+1 is 4, round(2.6) cast to int is 3, not false and true gives true, and "ABC" starts
    // with AB.
    assertEquals(List(4, 3, true, true), row.toSeq.toList)
    // Sorting by abs descending puts -3 first, since 3 is greater than 2, which shows that desc
    // applies to the abs result.
    assertEquals(-3, frame.orderBy(BRIMETIXNumberColumn("n").abs().desc.toColumn()).head().get(0))
  }

  @Test def whenGreatestLengthBitwiseNotAndEmptyValues(): Unit = {
    val row = Seq((-3, Seq(1.0, 4.0), false, Seq.empty[Double], Option.empty[String])).toDF("n", "arr", "b", "empty", "str").select(
      BRIMETIXNullColumn("m").when(col("n") < 0, "neg").toColumn,
      BRIMETIXNumberColumn("n").greatest(lit(10)).toColumn(),
      BRIMETIXCollectionColumn("arr").length.toColumn,
      BRIMETIXBooleanColumn("b").bitwiseNOT.toColumn(),
      BRIMETIXCollectionColumn("empty").array_max_diff.toColumn(),
      BRIMETIXStringColumn("str").string2DoubleArray.toColumn
    ).head()
    // n is -3 < 0, which gives "neg"; greatest(-3, 10) is 10; the array has 2 elements; NOT of
    // false is -1; an empty array and a null string each give null.
    assertEquals(List("neg", 10, 2, -1, null, null), row.toSeq.toList)
  }
}
