/*
 * Drives the Web entry points for one SequenceFile. It saves a config with a cross tab, lists the
 * files that have results, reads back a stored result and runs Web.main on the file. It then reads
 * all checks, where the file's schema and the numeric separator must appear.
 */
package com.brimetix.hmdl.quality.yundu

import java.io.File

import com.brimetix.hmdl.parser.Frames.realtime
import com.brimetix.hmdl.quality.{Db, Packets, QualityExecute}
import net.liftweb.json._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class WebTest {

  @Test
  def webApiOfAFile(): Unit = {
    val file = new File("web/FlumeData.1").getAbsolutePath
    Packets.write(file, Seq(realtime("LA101TU0000000005")))
    try {
      Web.saveCheck(file, """{"row_count":true,"cross":[{"tabs":[{"fieldName":"veh_spd","separator":"10"}],"targetField":"vin","aggFun":"count"}]}""")
      // The result is stored directly, so getCheckResult has a known day and value to return.
      QualityExecute.saveCheckResult(CheckResult(file, Option("20210411"), """{"row_count":1}"""))
      assertTrue(parse(Web.getCheckResultFiles()).children.contains(JString(file)))
      assertEquals("""[{"day":"20210411","result":{"row_count":1}}]""", Web.getCheckResult(file))
      // After Web.main runs on the file, readFile is expected to give a schema that names the
      // frame's fields, veh_spd and sub_car_type among them.
      Web.main(Array(file))
      val schema = parse(Web.readFile(file).get)
      assertTrue(Seq("veh_spd", "sub_car_type").forall(n => (schema \\ "name").children.contains(JString(n))))
      val check = parse(Web.getChecks).children.find(c => c \ "file_path" == JString(file)).get
      // The separator "10" passed to saveCheck must come back as the number 10.
      assertTrue(check \ "schema" == schema && check \ "config" \ "cross" \ "tabs" \ "separator" == JDouble(10))
    } finally Db.clear(file)
  }
}
