/*
 * Tests the output steps. Each one writes a one-row frame and returns a JSON result. File outputs
 * are checked against their stored row in iov_canvas_source, the CSV output is checked against the
 * declared writer options, the JDBC output appends to a table, and JsonDetail describes the
 * frame's fields and statistics.
 */
package com.brimetix.hmdl.normalization.flow

import com.brimetix.hmdl.normalization.flow.FlowSpark._
import com.brimetix.hmdl.normalization.flow.outputs._
import net.liftweb.json._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class OutputsTest {
  private val spark = session
  import spark.implicits._

  private val frame = Seq(("V1", 3L)).toDF("speed", "veh_spd")

  @Test def fileOutputsAreStoredInIovCanvasSource(): Unit = {
    Seq(new CSV(Map("file_name" -> "o.csv")), new JSON(Map("file_name" -> "o.json")),
      new Parquet(Map("file_name" -> "o.parquet")), new Excel(Map("file_name" -> "o.xlsx"))).foreach(output => {
      val result = parse(output.output(frame, 11))
      val id = (result \ "output").values.toString
      // The row must carry tenant 11, the returned file name, the output's class name as its type,
      // and content that is not empty, where MySQL's true renders as 1.
      val stored = mysqlQuery("SELECT CONCAT(tenant_id, ',', file_name, ',', file_type, ',', LENGTH(file_content) > 0) FROM iov_canvas_source WHERE id = ?", id.toInt)
      val name = (result \ "file_name").values.toString
      assertEquals(List(s"11,$name,${output.getClass.getSimpleName},1"), stored)
      // No standard_output_ file for this name may be left in the working directory.
      assertTrue(new java.io.File(".").list().forall(!_.startsWith(s"standard_output_$name")))
    })
  }

  @Test def csvTakesTheDeclaredWriterOptions(): Unit = {
    // the option names as the catalogue declares them for CSV
    val declared = Config.csv.options.map(o => o.name.trim -> o.name).toMap
    val result = parse(new CSV(Map("file_name" -> "s.csv", declared("sep") -> ";", declared("header") -> "true")).output(frame, 11))
    val stored = mysqlQuery("SELECT CONVERT(file_content USING utf8) FROM iov_canvas_source WHERE id = ?", (result \ "output").values.toString.toInt)
    // The separator ; is used, the header line comes first, and each line ends with a newline.
    assertEquals(List("speed;veh_spd\nV1;3\n"), stored)
  }

  @Test def jdbcMySQLAppendsToTheTable(): Unit = {
    // Dropping the table first means that the append leaves only this run's row.
    mysql("DROP TABLE IF EXISTS flow_output_test")
    val url = "jdbc:mysql://db.example:3306/sample_db?useSSL=false"
    val result = new JDBCMySQL(Map("url" -> url, "user" -> "root", "password" -> "x", "table" -> "flow_output_test")).output(frame, 1)
    assertEquals("""{"jdbc":"success"}""", result)
    assertEquals(List("V1,3"), mysqlQuery("SELECT CONCAT(speed, ',', veh_spd) FROM flow_output_test"))
  }

  @Test def jsonDetailDescribesTheFrame(): Unit = {
    val detail = parse(new JsonDetail().output(frame, 1))
    assertEquals(List("speed", "veh_spd"), (detail \ "field_names").values)
    // veh_spd is a standard signal name, speed is not
    assertEquals(0.5, (detail \ "percent").values)
    // lift-json parses whole numbers as BigInt, so the count is compared as BigInt(1).
    assertEquals(BigInt(1), (detail \ "stat" \ "record_count").values)
  }
}
