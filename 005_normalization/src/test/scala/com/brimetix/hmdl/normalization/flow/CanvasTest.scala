/*
 * Tests the JSON pipeline runner end to end: each test writes its input as a file in the FlowSpark
 * temp folder or as a row in the database, builds a JSON array with a source step followed by
 * field steps, runs it through Canvas.execute on the shared local session and compares the
 * collected rows. The JDBC and dictionary tests therefore need the database reachable through
 * Source.getConnInfo. Other tests check TypeRange's validity columns, the catalogue JSON from
 * Canvas.canvas and the name-based mapping recommendations. The last test runs the same kind of
 * steps through SDK, once from a JSON file and once from a PipeLine built in code.
 */
package com.brimetix.hmdl.normalization.flow

import com.brimetix.hmdl.normalization.flow.FlowSpark._
import com.brimetix.hmdl.normalization.flow.fields.Mapping
import com.brimetix.hmdl.normalization.flow.model.{PipeLine, TypeRange}
import com.brimetix.hmdl.normalization.flow.outputs.{JsonDetail, Output}
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Canvas
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.SDK
import com.brimetix.hmdl.normalization.flow.sources.Parquet
import com.brimetix.hmdl.parser.Frames
import net.liftweb.json._
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{DoubleType, IntegerType, StringType}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CanvasTest {
  /**
   * Touching the lazy shared session here runs LocalSpark's setup, which registers the SQL
   * functions that the pipelines and spark.sql below rely on.
   */
  private val spark = session
  import spark.implicits._

  /**
   * The options text is pasted between the braces as it is, so callers pass pairs that are already
   * quoted; an empty string gives an empty options object.
   */
  private def source(tpe: String, options: String) = s"""{"category": "sources", "type": "$tpe", "options": {$options}}"""

  /**
   * Joins the steps into a JSON array, runs it with 1 as the second argument and turns every row
   * into its values joined by commas, so a null field shows up as the text null.
   */
  private def rows(pipeline: String*) = Canvas.execute(pipeline.mkString("[", ",", "]"), 1).collect().map(_.toSeq.mkString(",")).toList

  @Test def csvThroughMappingConvertDeriveTypeFilter(): Unit = {
    // With the CSV source's header option set to true, the first line supplies the column names
    // vin, speed and soc.
    val csv = file("in.csv", "vin,speed,soc\nV1,-3,50\nV2,10,150\n")
    val result = rows(source("CSV", s""""path": "$csv", "header": "true""""),
      """{"category": "fields", "type": "Mapping", "options": {"speed": "veh_spd"}}""",
      """{"category": "fields", "type": "Convert", "options": {"veh_spd": "abs(veh_spd)"}}""",
      """{"category": "fields", "type": "Derive", "options": {"double_spd": "veh_spd * 2"}}""",
      """{"category": "fields", "type": "Type", "options": {"soc": {"values": "0-100", "invalidValues": ""}}}""",
      """{"category": "fields", "type": "Filter", "options": ["vin", "veh_spd", "soc", "double_spd"]}""")
    // V1: speed -3 is renamed to veh_spd, abs makes it 3 and Derive gives 6, while soc 50 lies
    // inside 0-100 and stays. V2: soc 150 falls outside the range and becomes null. Filter keeps
    // the four named columns in the listed order.
    assertEquals(List("V1,3,50,6", "V2,10,null,20"), result)
  }

  @Test def typeListsWithNegativesOrDatesAndNegativeRanges(): Unit = {
    val df = Seq((-1, "2021-01-01"), (-7, "2021-02-01"), (5, "2021-03-01")).toDF("n", "d")
    val out = df.select(TypeRange("-1,5", "").toValid("n", IntegerType), TypeRange("-5--1", "").toValid("n", IntegerType).as("r"),
      TypeRange("", "2021-02-01,2021-03-01").toValid("d", StringType))
    // The first argument is read either as a comma list or as a low-high range, and the range may
    // have negative ends ("-5--1" means -5 to -1). Values named in the second argument become
    // null. Row -7 is outside every rule, which gives three nulls.
    assertEquals(List("-1,-1,2021-01-01", "null,null,null", "5,null,null"), out.collect().map(_.toSeq.mkString(",")).toList)
    // decimal bounds on a Double column
    assertEquals(List("null", "2.5"), Seq(-0.5, 2.5).toDF("x").select(TypeRange("0-99.5", "").toValid("x", DoubleType)).collect().map(_.get(0) + "").toList)
  }

  @Test def jsonStoredInMySQLByIdParquetAndExcel(): Unit = {
    // file2Id returns an id for the stored file, and the JSON source then takes that id, unquoted,
    // as its path.
    val id = Output.file2Id(file("in.json", """{"vin": "V1", "veh": {"spd": 5}}""" + "\n"), 1, "in.json", "JSON")
    assertEquals(List("5,V1"), rows(source("JSON", s""""path": $id"""))) // the struct veh is flattened to spd

    // Spark writers refuse an existing path by default, so every test in a run writes under its
    // own file name.
    Seq(("V1", 5L)).toDF("vin", "veh_spd").write.parquet(path("in.parquet"))
    assertEquals(List("V1,5"), rows(source("Parquet", s""""path": "${path("in.parquet")}"""")))

    // The sheet is written with a header row so that the Excel source reads the column names back.
    Seq(("V1", "5")).toDF("vin", "veh_spd").write.format("com.crealytics.spark.excel").option("header", "true").save(path("in.xlsx"))
    assertEquals(List("V1,5"), rows(source("Excel", s""""path": "${path("in.xlsx")}"""")))
  }

  @Test def sequenceAndTspFiles(): Unit = {
    // a 3-byte record: BytesWritable's buffer is longer than its content
    spark.sparkContext.parallelize(Seq((1L, Array[Byte](1, 2, -1))), 1).saveAsSequenceFile(path("in.seq"))
    // The byte -1 comes back as 255, and only the three bytes of the record are kept.
    assertEquals(List("[1,2,255]"), rows(source("Sequence", s""""path": "${path("in.seq")}"""")))

    // The frame carries veh_spd 500. parse_file points at parser.xml on the test classpath, and
    // the parsed fields end up under the tsp_zc struct.
    spark.sparkContext.parallelize(Seq((1L, Frames.bytes(Frames.realtime(vin = "LTEST000000000001", veh_spd = 500)))), 1).saveAsSequenceFile(path("in.tsp"))
    val parser = getClass.getResource("/parser.xml").getPath
    val tsp = Canvas.execute(s"[${source("TSP", s""""path": "${path("in.tsp")}", "parse_file": "$parser"""")}]", 1)
    assertEquals("LTEST000000000001,500", tsp.select("vin", "tsp_zc.veh_spd").collect().map(_.toSeq.mkString(",")).mkString)
  }

  @Test def jdbcMySQLAndStandardDictionary(): Unit = {
    // Deleting first keeps reruns from adding a second FLOWTEST1 row, which would break the
    // single-row assertion.
    mysql("DELETE FROM event_curr WHERE vin = ?", "FLOWTEST1")
    mysql("INSERT INTO event_curr(vin, ts, veh_spd, veh_soc) VALUES(?, ?, ?, ?)", "FLOWTEST1", 1L, 42.5, 80.0)
    assertEquals(List("FLOWTEST1,42.5"), rows(source("JDBCMySQL", """"SQL": "SELECT vin, veh_spd FROM event_curr WHERE vin = 'FLOWTEST1'", "tables": "event_curr"""")))

    mysql("DELETE FROM signal_collection_bak115 WHERE signal_english = ?", "flow_test_signal")
    mysql("INSERT INTO signal_collection_bak115 VALUES(?, ?, ?, ?, ?, ?)", "flow_test_signal", "测试", "c", "s", "0_1", "number")
    // contains is used rather than equality because the dictionary table holds other signals
    // besides this one.
    assertTrue(rows(source("Standard", "")).contains("flow_test_signal,测试,c,s,0_1,number"))
  }

  @Test def catalogueAndRecommendations(): Unit = {
    val catalogue = parse(Canvas.canvas)
    // These counts pin the catalogue, so adding a source or an output to it means updating them.
    assertEquals(8, (catalogue \ "sources").children.size)
    assertEquals(5, (catalogue \ "outputs").children.size)
    // Conversion names sit at conversions, then conversion, then name, and the same layout is read
    // again in the next test.
    val conversions = (catalogue \ "conversions" \ "conversion" \ "name").children.map(_.values.toString)
    assertTrue(conversions.contains("abs") && conversions.contains("rangeTransform"))

    // The JSON-string API and the SDK array API are both asked about the same name, and each only
    // has to return at least one suggestion.
    assertTrue((parse(Canvas.recommendMappingByName("""["veh_speed"]""")) \ "veh_speed").children.nonEmpty)
    assertTrue(SDK.recommendMappingByName(Array("veh_speed"))("veh_speed").nonEmpty)
  }

  @Test def catalogueCallsOfRangeTransformRun(): Unit = {
    // a call built from the catalogue: the value, then one argument per listed parameter
    val listed = (parse(Canvas.canvas) \ "conversions").children.map(_ \ "conversion")
      .map(c => (c \ "name").values.toString -> (c \ "parameters").children.size).toMap
    // For rangeTransform the call becomes rangeTransform(5D, 0, 10, 0, 100, 2). This fails when
    // the catalogue's parameter count differs from what the registered SQL function accepts.
    def call(name: String, value: String) = s"$name($value, ${Seq(0, 10, 0, 100, 2).take(listed(name)).mkString(", ")})"
    // 5 scaled from 0-10 onto 0-100 gives 50.0, and the array form does the same for each element.
    assertEquals(Row(50.0, Seq(50.0)), spark.sql(s"select ${call("rangeTransform", "5D")}, ${call("rangeTransformArray", "array(5D)")}").head())
  }

  @Test def sdkRunsTheFieldsOfAFileOrAPipeLine(): Unit = {
    // SDK.execute with a file path takes the field steps from the file and applies them to the
    // given frame, so the CSV source in the file has empty options.
    val json = file("sdk.json", s"[${source("CSV", "")}, " + """{"category": "fields", "type": "Mapping", "options": {"speed": "veh_spd"}}]""")
    assertEquals(Seq("vin", "veh_spd"), SDK.execute(json, Seq(("V1", 3)).toDF("vin", "speed")).columns.toSeq)

    Seq(("V1", 3)).toDF("vin", "speed").write.parquet(path("sdk.parquet"))
    // A pipeline built in code: a Parquet source, a rename of speed to veh_spd and a JsonDetail
    // output; SDK.execute(line) still returns the frame itself.
    val line = PipeLine(new Parquet(Map("path" -> path("sdk.parquet"))), List(new Mapping(Map("speed" -> "veh_spd"))), new JsonDetail())
    assertEquals("V1,3", SDK.execute(line).collect().map(_.toSeq.mkString(",")).mkString)
  }
}
