/*
 * Parses run options, registers three integer-array UDFs on the shared Spark session, then runs
 * the warehouse from the parsed lineage config. When meta_save is set, it builds table-lineage and
 * index-lineage ECharts JSON plus a schema dictionary and writes them as one JSON row over JDBC.
 * It then writes the chosen sinks level by level. The getters read that stored row back through
 * getMeta and return one of its three fields. Private helpers build sample and dictionary data.
 */
package com.brimetix.hmdl.dw

import com.brimetix.hmdl.common.Spark
import com.brimetix.hmdl.dw.Utils._
import com.brimetix.hmdl.dw.config.DWConfig._
import com.brimetix.hmdl.dw.config.{DWConfig, SourceTransformSinks}
import com.brimetix.hmdl.dw.model.{AbstractTransformRef, BloodLineageIndexGraph, DWRunConfig}
import com.brimetix.hmdl.dw.transforms.SinkTask
import net.liftweb.json._
import org.apache.spark.sql.DataFrame

import scala.collection.mutable.WrappedArray

object DW {
  val today = "20191123".yyyymmdd2Calender

  def main(args: Array[String]): Unit = {
    // Both options are optional; run_task_names is split on commas or semicolons, so "a,b;c" gives
    // Set(a, b, c).
    val parser = new scopt.OptionParser[DWRunConfig]("dynamic dw") {
      opt[Boolean]("meta_save")
        .action((v, c) => c.copy(meta_save = v))
        .optional()
      opt[String]("run_task_names")
        .action((v, c) => c.copy(sink_task_names = v.split(Array(',', ';')).toSet))
        .optional()
    }
    // A failed parse gives None, so the run goes on with DWRunConfig.default rather than stopping.
    val config = parser.parse(args, DWRunConfig.default).getOrElse(DWRunConfig.default)
    // Null elements are skipped; an empty or all-null array gives null.
    Spark.session.sqlContext.udf.register("min_array_int", org.apache.spark.sql.functions.udf {
      arr: WrappedArray[Integer] => arr.flatMap(Option(_)).map(x => x: Int).reduceOption(_ min _)
    })
    Spark.session.sqlContext.udf.register("max_array_int", org.apache.spark.sql.functions.udf {
      arr: WrappedArray[Integer] => arr.flatMap(Option(_)).map(x => x: Int).reduceOption(_ max _)
    })
    Spark.session.sqlContext.udf.register("avg_array_int", org.apache.spark.sql.functions.udf {
      // Integer division truncates, e.g. [1, 2] averages to 1; null elements are skipped, and an
      // empty or all-null array gives null.
      arr: WrappedArray[Integer] => Option(arr.flatMap(Option(_)).map(x => x: Int)).filter(_.nonEmpty).map(a => a.sum / a.length)
    })

    runDw(config)
  }

  def runDw(config: DWRunConfig): Unit = {
    //解析血缘配置文件
    val SourceTransformSinks(sources, transformRef, mapSinks) = parseCompose(config)

    if (config.meta_save) {
      //生成echars血缘关系,并保存到数据库
      val table_charts_obj = AbstractTransformRef.tableDependenciesEChartOption(transformRef, mapSinks, "数据血缘")
      val table_charts = table_charts_obj.toField("table_charts")
      println("table_charts_obj")
      println(compactRender(table_charts_obj))

      // Index lineage is gathered from every sink's calculateBloodDeep result, not only the sinks
      // picked to run.
      val index_charts_obj = BloodLineageIndexGraph(mapSinks.values.flatMap(_.calculateBloodDeep).toList).toEChartsOptionsJson
      val index_charts = index_charts_obj.toField("index_charts")
      println("index_charts_obj")
      println(compactRender(index_charts_obj))

      // Schema dictionary entries come from sources first, then sinks.
      val meta_arr = (sources.values ++ mapSinks.values).flatMap(_.toDictionaryJSON).toSeq.toJArr
      val schemas = meta_arr.toField("schemas")

      val meta = compactRender(List(table_charts, index_charts, schemas).toObj)
      println("meta")
      println(meta)
      //保存到库
      val sqlcontext = Spark.sqlcontext
      import sqlcontext.implicits._

      // Overwrite mode replaces the target table with this single row, so only the latest metadata
      // is kept; connection options come from DWConfig.metaSaveMaps.
      Seq(Tuple1(meta)).toDF("meta").write.mode("overwrite")
        .options(metaSaveMaps)
        .format("jdbc").save()
    }

    val to_run_sinks =
      // An empty name set runs every sink; requested names missing from mapSinks are ignored.
      if (config.sink_task_names.isEmpty) mapSinks
      else mapSinks.filterKeys(sink_name => config.sink_task_names.contains(sink_name))
    // Levels run one after another, so a level starts only when the whole previous level has been
    // written.
    val levels = SinkTask.levels(to_run_sinks)
    levels.foreach {
      case levelSinks =>
        levelSinks.foreach {
          case (id, sink) => {
            println(s"running $id")
            sink.write
          }
        }
    }
  }

  def getIndexCharts: String = {
    implicit val formats = DefaultFormats
    // Takes the first row's first column as JSON; Dataset.head() throws on an empty result.
    compactRender(parse(getMeta.head().getAs[String](0)) \ "index_charts")
  }

  def getTableCharts: String = {
    implicit val formats = DefaultFormats
    compactRender(parse(getMeta.head().getAs[String](0)) \ "table_charts")
  }

  def getMeta: DataFrame = {
    val compose = loadXml("dw_compose.xml")
    // Each meta_save parameter's key and value attributes become one option; with duplicate keys,
    // toMap keeps the last one.
    metaSaveMaps = (compose \ "meta_save" \ "parameter").map(p => (p \ "@key" text, p \ "@value" text)) toMap

    Spark.sqlcontext.read.format("jdbc")
      .options(DWConfig.metaSaveMaps)
      .load()
  }

  def getTableSchema: String = {
    implicit val formats = DefaultFormats
    compactRender(parse(getMeta.head().getAs[String](0)) \ "schemas")
  }

  private def generateTest: Unit = {
    Spark.sqlcontext.read.parquet("D:\\数据\\示例data2\\示例")
      .filter(org.apache.spark.sql.functions.col("data_reporting_time").isNotNull)
      .withColumn("day", org.apache.spark.sql.functions.expr("s2yyyyMMdd(data_reporting_time)"))
      .repartition(1).write.partitionBy("day").parquet("sample_data_days".rmIfExist)
  }

  private def test(): Unit = {
    val sqlContext = Spark.session.sqlContext
    import sqlContext.implicits._

    val df = Seq((116, 40)).toDF("lon", "lat")
    df.withColumn("test", org.apache.spark.sql.functions.expr("province_city_district(lon,lat)")).show(20, false)
  }

  private def generateDic: Unit = {
    // picks a random element of the list for each row
    def rdn(list: List[String]) = org.apache.spark.sql.functions.udf {
      // rand() is in [0, 1), so the index stays in range: 0.7 with three items gives 2.1, which
      // truncates to 2.
      rdn1: Double => list((rdn1 * list.size).toInt)
    }.apply(org.apache.spark.sql.functions.rand())

    StringUtil("sample_data_days\\*").parquet.select("vin").distinct()
      .withColumn("car_area", rdn(List("长春", "北京", "上海")))
      .withColumn("car_usage", rdn(List("私家车", "运营车", "私家车转营运车")))
      .withColumn("car_age", rdn(List("1年", "3年", "5年")))
      .repartition(10).write.parquet("vin_dic".rmIfExist)
  }
}
