/*
 * Tests several dw entry points on a two-thread local SparkSession: InputConfig's parquet output
 * with its derived columns, IndexConfig level ordering, the two blood-lineage graphs' depth
 * assignment, the ObjectTest programs and a Utils path helper. Tests that call a `main` capture
 * what it prints through `out` and compare the exact text. Files are written to relative paths
 * under the working directory and are not removed afterwards.
 */
package com.brimetix.hmdl.dw

import java.io.{ByteArrayOutputStream, File}
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.time.Duration

import com.brimetix.hmdl.common.Spark
import com.brimetix.hmdl.dw.Utils._
import com.brimetix.hmdl.dw.model._
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.function.Executable
import org.junit.jupiter.api.{BeforeEach, Test}

class MainsTest {
  /**
   * Runs before every test; getOrCreate returns the already running session after the first call,
   * so all tests share one.
   */
  @BeforeEach def session(): Unit = SparkSession.builder.master("local[2]").getOrCreate()

  /**
   * Redirects Scala's Console.out (println and friends) into a buffer while the by-name block runs
   * and returns it as UTF-8 text; writes made straight to System.out are not captured.
   */
  def out(run: => Unit): String = {
    val bytes = new ByteArrayOutputStream()
    Console.withOut(bytes)(run)
    bytes.toString("UTF-8")
  }

  @Test def inputConfig(): Unit = {
    new File("input_config").mkdirs()
    // Two rows for one vin, 60000 ms apart, with speeds 30 and 60; the asserts expect no duration
    // on the first row and 60000.0 on the second, and a speed section only for 60.
    Files.write(new File("input_config/tsp.csv").toPath,
      "ts,vin,speed\n1574384400000,V1,30\n1574384460000,V1,60\n".getBytes(StandardCharsets.UTF_8))
    InputConfig.tspStandard("input_config/tsp.csv", "input_config/tsp_standard/day=20191122")
    // Parquet gives no row order, so rows are sorted by ts before indexing r(0) and r(1).
    val r = Spark.session.read.parquet("input_config/tsp_standard/day=20191122").orderBy("ts").collect()
    assertTrue(r(0).isNullAt(r(0).fieldIndex("duration")))
    assertEquals(60000.0, r(1).getAs[Double]("duration"))
    assertEquals(List(null, "50km/h到80km/h"), r.map(_.getAs[String]("dim_speed_section")).toList)
    assertEquals("20191122", r(1).getAs[String]("yyyyMMdd"))
  }

  @Test def indexConfig(): Unit = assertEquals("a\ntrue\n", out(IndexConfig.main(Array())))

  @Test def indexLevels(): Unit = {
    val input = InputConfig("index_levels")
    input._output_fields = Set("vin", "speed")
    val fast = IndexConfig(List("vin"), "i_fast", Seq(ComputedColumn("fast", "[speed] > 50")), Option("[fast]"),
      measures_columns = Seq(ComputedColumn("n", "count(1)")))
    // Same index but filtered on [nowhere], a name that is neither an input field nor a computed
    // column.
    val missing = fast.copy(id = "i_missing", where = Option("[nowhere]"))
    // Runs the checks on a separate thread so the test fails after 30 s rather than hanging if
    // levels never returns.
    assertTimeoutPreemptively(Duration.ofSeconds(30), new Executable {
      def execute(): Unit = {
        // One index whose references all resolve comes back as a single level holding just that
        // index.
        assertEquals(List(Seq(fast)), IndexConfig.levels(input, Seq(fast)))
        assertThrows(classOf[IllegalArgumentException], new Executable {
          def execute(): Unit = IndexConfig.levels(input, Seq(fast, missing))
        })
      }
    })
  }

  @Test def bloodLineageIndexGraph(): Unit = {
    assertEquals("", out(BloodLineageIndexGraph.main(Array())))
    // Fields differ only by field name, so identity rests on that last argument.
    def f(field: String) = TableField(TransformType.transform_ref, "m", "s", "t", field)
    val (a, b, c) = (f("a"), f("b"), f("c"))
    // Edges c→b→a; levels sets `deep` on these same instances, which is why the asserts read a, b
    // and c afterwards.
    BloodLineageIndexGraph.levels(List(BloodLineageIndex(b, a), BloodLineageIndex(c, b)))
    assertEquals(List(Some(0), Some(1), Some(2)), List(a.deep, b.deep, c.deep))
  }

  @Test def bloodLineageTableGraph(): Unit = {
    assertEquals("", out(BloodLineageTableGraph.main(Array())))
    def t(id: String) = TableTask(TransformType.transform_ref, "m", "s", id, DwLevel.dwd)
    val (a, b) = (t("a"), t("b"))
    BloodLineageTableGraph.levels(List(BloodLineageTable(b, a)))
    // a is the target of the single edge, so it gets depth 0 and one outgoing link, and b gets
    // depth 1.
    assertEquals(List(Some(0), Some(1), Some(1)), List(a.deep, b.deep, a.out_degree))
  }

  @Test def objectTest(): Unit = assertTrue(out(ObjectTest.main(Array())).endsWith("Long---int\n"))

  @Test def objectTest20(): Unit = {
    val s = Spark.session
    import s.implicits._
    Seq("V1", "V1", "V2").toDF("vin").write.mode("overwrite").parquet("chang_an_data_days2")
    // The data has two distinct vin values, matching the printed 2.
    assertEquals("2\n", out(ObjectTest20.main(Array())))
  }

  @Test def utils(): Unit = {
    new File("utils_days/day=20191122").mkdirs()
    // With one child directory only, path_any_child must return that child's absolute path.
    assertEquals(Some(new File("utils_days/day=20191122").getAbsolutePath), "utils_days".path_any_child)
  }
}
