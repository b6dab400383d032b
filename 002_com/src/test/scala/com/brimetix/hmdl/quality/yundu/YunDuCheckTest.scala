/*
 * Runs YunDuCheck.main on one day directory holding two realtime frames of a single VIN. It checks
 * the stored row count, average frequency, cross-tab data and enum statistics. A car_overview row
 * for the VIN is written first and removed afterwards, so sub_car_type can show among the enum
 * fields.
 */
package com.brimetix.hmdl.quality.yundu

import java.io.File

import com.brimetix.hmdl.parser.Frames.realtime
import com.brimetix.hmdl.quality.{Db, Packets}
import net.liftweb.json._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class YunDuCheckTest {

  @Test
  def dailyCheckOfADayDir(): Unit = {
    // t is an epoch-millisecond start; the second frame comes 10000 ms later, which matches the
    // avg_frequency of 10 asserted below.
    val (dir, vin, t) = (new File("yundu").getAbsolutePath, "LA101TU0000000003", 1618070400000L)
    Packets.write(s"$dir/20210411/FlumeData.1", Seq(realtime(vin, t, 600), realtime(vin, t + 10000, 800)))
    // the job reads /data/hmdl/<dir>/<day>/ and stores /data/hmdl/<dir>/; "../.." puts <dir> under target/
    val stored = s"/data/hmdl/../..$dir/"
    Db.update("REPLACE INTO car_overview(vin, sub_car_type) VALUES(?, ?)", vin, "SUV")
    try {
      YunDuCheck.main(Array("20210411", s"../..$dir"))
      val result = parse(Db.one("SELECT result FROM quality_execute WHERE file_path=? AND day=?", stored, "20210411").get)
      assertEquals((JInt(2), JDouble(10)), (result \ "row_count", result \ "frequency" \ "avg_frequency"))
      // Both frames fall into the same pair of cross values, so one agg key holds the count 2.
      assertEquals(parse("""[{"agg":"accelerator_pedal_position=4&air_conditioning_temperature=65","agg_value":2.0}]"""), result \ "cross" \ "data")
      assertTrue((result \ "enum_stat" \\ "name").children.contains(JString("sub_car_type")))
    } finally {
      Db.clear(stored)
      Db.update("DELETE FROM car_overview WHERE vin=?", vin)
    }
  }
}
