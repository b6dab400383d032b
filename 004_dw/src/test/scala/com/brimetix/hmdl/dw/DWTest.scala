package com.brimetix.hmdl.dw

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.time.Duration

import com.brimetix.hmdl.common.Spark
import com.brimetix.hmdl.common.utils.DB
import com.brimetix.hmdl.dw.model.Dimension
import com.brimetix.hmdl.dw.transforms.{JoinTransform, SourceTransform, Transform}
import net.liftweb.json._
import org.apache.commons.io.FileUtils
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.function.Executable
import org.junit.jupiter.api.{BeforeEach, Test}

class DWTest {
  // dw_compose.xml's source s_tsp (days="1" before DW.today) and its sinks under out/, in the working directory
  @BeforeEach def input(): Unit = {
    SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    FileUtils.deleteDirectory(new File("out"))
    val day = new File("data/tsp/day=20191122")
    day.mkdirs()
    Files.write(new File(day, "tsp.json").toPath, List(
      """{"vin":"V1","ts":1574384400000,"speed":30,"lon":116.0,"lat":40.0}""",
      """{"vin":"V1","ts":1574384460000,"speed":60,"lon":116.0,"lat":40.0}""",
      """{"vin":"V2","ts":1574384400000,"speed":70,"lon":121.47,"lat":31.23}"""
    ).mkString("\n").getBytes(StandardCharsets.UTF_8))
    DB.insert("delete from dw_meta", DB.getCon("jdbc:mysql://db.example:3306/dw").get, _ => {})
  }

  @Test def allSinksAndMeta(): Unit = {
    DW.main(Array())
    val vins = Spark.session.read.option("header", "true").csv("out/vin_csv/day=20191122")
      .collect().map(r => r.getAs[String]("vin") -> (r.getAs[String]("city"), r.getAs[String]("max_speed"))).toMap
    assertEquals(Map("V1" -> ("北京市", "60"), "V2" -> (null, "70")), vins)
    assertEquals(2, Spark.session.read.json("out/section_json/day=20191122").count())
    assertEquals(2, Spark.session.read.parquet("out/merge_parquet/day=20191122").count())

    assertEquals(1, DW.getMeta.count())
    val tables = parse(DW.getTableCharts)
    val links = (tables \ "links").children.map(_.children.map { case JString(s) => s; case _ => "" })
    assertTrue(links.contains(List("j_vin", "", "t_speed")) && links.contains(List("j_vin", "", "t_city")))
    val types = (tables \ "nodes").children.map(_.children).map(n => n.head -> n.last).toMap
    assertEquals(JString("sink"), types(JString("k_vin_csv")))
    assertEquals(JString("source"), types(JString("s_tsp")))
    assertTrue(DW.getIndexCharts.contains("t_speed.max_speed"))
    assertTrue(DW.getTableSchema.contains("\"id\":\"s_tsp\""))
  }

  @Test def joinInTransformRefsOrder(): Unit = {
    Files.write(new File("speed.json").toPath, "{\"vin\":\"V1\",\"max_speed\":60}\n{\"vin\":\"V2\",\"max_speed\":70}".getBytes(StandardCharsets.UTF_8))
    Files.write(new File("city.json").toPath, "{\"vin\":\"V1\",\"city\":\"北京市\"}".getBytes(StandardCharsets.UTF_8))
    def source(id: String) = SourceTransform(<source id={id} type="json" path={id + ".json"}/>, <dw/>, Map.empty)
    val join = JoinTransform(<join id="j" transform_refs="speed,city" join_columns_ref="dim_vin" join_type="left"/>, <dw/>,
      Map.empty, Map("dim_vin" -> Dimension("dim_vin", List("vin"))))
    // filled in another order than transform_refs, as from the hash map of fillTransforms
    join.fillTransform(Map("city" -> source("city"), "speed" -> source("speed")))
    assertEquals(2, join.read.count())
  }

  @Test def runTaskNamesWithoutMeta(): Unit = {
    // k_merge_parquet's parent k_section_json is not named, so it is not waited for
    assertTimeoutPreemptively(Duration.ofMinutes(2),
      new Executable {
        def execute(): Unit = DW.main(Array("--run_task_names", "k_merge_parquet", "--meta_save", "false"))
      })
    assertTrue(new File("out/merge_parquet/day=20191122").isDirectory)
    assertFalse(new File("out/section_json").exists())
    assertEquals(0, DW.getMeta.count())
  }

  @Test def oneGroupWhere(): Unit = {
    val t = Transform(<transform id="t" transform_ref="s_tsp" groups="vin">
      <group_where_list><where name="fast" expression="[speed] &gt;= 50"/></group_where_list>
      <measures><computed_column name="n" expression="count(1)"/></measures></transform>, <dw/>, Map.empty)
    t.fillTransform(Map("s_tsp" -> SourceTransform(<source id="s_tsp" type="json" path="data/tsp"/>, <dw/>, Map.empty)))
    assertEquals(Set("V1" -> 1L, "V2" -> 1L), t.read.collect().map(r => r.getAs[String]("vin") -> r.getAs[Long]("n_fast")).toSet)
  }

  @Test def arrayIntFunctionsOfEmptyArraysAndNulls(): Unit = {
    DW.main(Array("--run_task_names", "k_test_show", "--meta_save", "false"))
    val r = Spark.session.sql("select min_array_int(a), max_array_int(a), avg_array_int(a), avg_array_int(cast(array() as array<int>)) " +
      "from values (array(3, null, 1)) as t(a)").head()
    assertEquals(List(1, 3, 2, null), r.toSeq.toList)
  }
}
