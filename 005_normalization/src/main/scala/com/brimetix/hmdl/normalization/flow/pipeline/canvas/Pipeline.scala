/*
 * Turns Spark DataFrames into lift-json summaries for display, and lists the row-level functions
 * in Spark's functions object. Implicit classes add helpers to Class, DataType, StructType and
 * DataFrame. df2Json is the main path: it caches the frame, renames columns to their sorted index,
 * then gathers the schema, the name-mapping share, string frequent items, array min/max, a numeric
 * summary, null counts and sample rows into one object. The DataType helpers decide which columns
 * each statistic covers.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.canvas

import java.lang.reflect.Modifier

import com.brimetix.hmdl.normalization.flow.conversion.model.Parameter
import com.brimetix.hmdl.normalization.model.CanSignal
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.utils.Transform
import net.liftweb.json._
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Column, DataFrame, Row, functions}
import org.reflections.Reflections
import org.reflections.scanners.{FieldAnnotationsScanner, SubTypesScanner}
import org.reflections.util.ConfigurationBuilder

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.io.Source
import scala.util.Try

object Pipeline {

  /**
   * Runs arrStat on one row of two integer arrays, so it prints test with min 1 and max 3, and
   * test2 with min 1 and max 8.
   */
  def main(args: Array[String]): Unit = {
    val context = Spark.sqlContext
    import context.implicits._

    val str = Seq((Array(1,2,3),Array(1,8,3)))
      .toDF("test","test2")
      .arrStat()
    println(str)
  }

  /**
    * 功能函数
    */
  implicit class classUtil(_class: Class[_]) {

    /**
     * Keeps public methods that return Column and maps each name to its parameters with simple
     * type names; for overloaded names, toMap keeps only the last overload seen.
     */
    def allMethods: Map[String, List[Parameter]] = {
      _class
        .getDeclaredMethods
        .filter(m => Modifier.isPublic(m.getModifiers))
        .filter(m => m.getReturnType == classOf[Column])
        .map(m => m.getName -> m.getParameters.map(p => Parameter(p.getName, `type` = Option(p.getType.getSimpleName))).toList)
        .toMap
    }

    /**
     * Scans only the package of the given class and returns simple names, so subtypes in other
     * packages are missed and equal simple names merge in the set.
     */
    def allSubTypes(): mutable.Set[String] = {
      new Reflections(new ConfigurationBuilder()
        .forPackages(_class.getPackage.getName)
        .addScanners(new SubTypesScanner)
        .addScanners(new FieldAnnotationsScanner))
        .getSubTypesOf(_class).map(_.getSimpleName)
    }
  }

  implicit class dataTypeUtil(dataType: DataType) {

    def isArray = dataType.isInstanceOf[ArrayType]

    /**
      * 是否为数字数组
      *
      * @return
      */
    def hasNumberElement: Boolean = {
      // Only arrays qualify, and only when their element type passes isNumber.
      if (isArray) {
        val arrayType = dataType.asInstanceOf[ArrayType]
        arrayType.elementType.isNumber
      } else {
        false
      }
    }

    /**
      * 是否为数字的数据类型
      *
      * @return
      */
    def isNumber(): Boolean = {
      // Only these four types count, so byte, short and decimal columns are left out of numeric
      // statistics and flagged false in schema2Json.
      dataType == IntegerType || dataType == LongType || dataType == FloatType || dataType == DoubleType
    }

    /**
      * 是否为数字或数字数组的数据类型
      *
      * @return
      */
    def isNumberOrNumArr: Boolean = {
      isNumber || hasNumberElement
    }
  }

  implicit class structTypeUtil(structType: StructType) {

    /**
      * 从structType 提取数据列和数据类型
      *
      * @return
      */
    def schema2Json(): JArray = {
      // Yields one object per field in schema order, with dataType as Spark's type name, such as
      // "array" or "integer".
      JArray(structType.map(f => {

        JObject(JField("name", JString(f.name)),
          JField("dataType", JString(f.dataType.typeName)),
          JField("isNumber", JBool(f.dataType.isNumberOrNumArr))
        )
      }).toList)
    }
  }

  implicit class dfUtil(dataFrame: DataFrame) {

    /**
     * Uses two passes: each row's array becomes a struct of its min and max, then the min of the
     * mins and the max of the maxes are taken across rows. Rows [1,2,3] and [0,9] give (1,3) and
     * (0,9), so the result is min 0 and max 9; a missing value falls back to 0.
     */
    def arrStat(): JObject = {
      val fieldsArr = dataFrame.schema.filter(_.dataType.hasNumberElement)
      val allNames: Seq[String] = fieldsArr.map(_.name)

      val aggColumns: Seq[Column] = allNames.flatMap(name => {
        List(functions.min(s"$name.min").as(s"${name}_min"), functions.max(s"$name.max").as(s"${name}_max"))
      })

      val stat: Row = dataFrame.select(allNames.map(name => {
        functions.struct(functions.array_min(functions.col(name)).as("min"), functions.array_max(functions.col(name)).as("max")).as(name)
      }): _*).select(aggColumns: _*).head()

      JObject(allNames.map(name => {
        JField(name, JObject(JField("min", JDouble(Transform.row(stat).d(s"${name}_min").getOrElse(0D))),
          JField("max", JDouble(Transform.row(stat).d(s"${name}_max").getOrElse(0D)))
        ))
      }).toList)
    }

    def destruct(): DataFrame = {

      // Structs are flattened one level by star expansion, maps become one column per distinct key
      // found in the data, and other columns are kept as they are.
      val columns = dataFrame.schema.flatMap(field => {
        field.dataType match {
          case _: StructType => Seq(functions.expr(s"`${field.name}`.*"))
          // Star expansion works on structs only, so each distinct map key becomes a column.
          case _: MapType => dataFrame.select(functions.explode(functions.map_keys(functions.col(s"`${field.name}`")))).distinct().collect()
            .map(k => functions.col(s"`${field.name}`").getItem(k.get(0)).as(k.get(0).toString)).toSeq
          case _ => Seq(functions.expr(s"`${field.name}`"))
        }
      })
      dataFrame.select(
        columns: _*
      )
    }

    /**
      * dataFrame 信息 转化为JObject
      *
      * @param dataLimit 需要返回的数据条数
      * @return (field_names,percent,data,schema,stat)
      */
    def df2Json(dataLimit: Int): JObject = {

      // Caching matters because the frame is scanned several times below, by freqItems, summary,
      // agg, count and limit.
      val cachedDF = dataFrame.cache()

      // Each column is renamed to its position in name order, so stat keys read "0", "1" and so
      // on; field_names maps index i back to sortedNames(i).
      val sortedNames: Array[String] = cachedDF.schema.fieldNames.sorted

      val cached = cachedDF.select(
        sortedNames.zipWithIndex.map { case (name, idx) => functions.col(name).as(idx.toString) }: _*
      )

      val schema = cached.schema.schema2Json()
      // Computed on the original column names, not the index names.
      val percent = cachedDF.nameMappingPercent
      // freqItems names its outputs "<col>_freqItems"; the suffix is stripped so the keys match
      // the index names, and null entries are filled with "".
      val frame = cached.stat
        .freqItems(cached.schema.filter(_.dataType == StringType).map(_.name))
      val strStat: DataFrame = frame
        .select(frame.schema.fieldNames.map(c => {
          functions.col(c).as(c.replace("_freqItems", ""))
        }): _*).na.fill("")

      val arrayStat: JObject = cached.arrStat()

      // summary gives count, mean, stddev, min, quartiles and max for the integer, long, float and
      // double columns.
      val numberStat: DataFrame = cached.select(cached.schema.filter(_.dataType.isNumber)
        .map(_.name).map(name => functions.col(name)): _*)
        .summary()

      // when without otherwise yields null for non-null rows, and sum ignores those nulls, so a
      // column with no nulls sums to null rather than 0.
      val nullStat = cached.schema.fieldNames
        .map(f => functions.sum(functions.when(functions.col(f).isNull, functions.lit(1))).as(f))
      val nullDf = cached.agg(nullStat.head, nullStat.tail: _*)

      JObject(
        JField("field_names", JArray(sortedNames.map(JString).toList)),
        JField("percent", JDouble(percent)),
        JField("data", cached.limit(dataLimit).jsonData),
        JField("schema", schema),
        JField("stat",
          JObject(
            JField("array_stat", arrayStat),
            JField("record_count", JInt(cached.count())),
            JField("no_numberic", strStat.jsonData),
            JField("numberic", numberStat.jsonData),
            JField("null_stat", nullDf.jsonData))
        ))
    }

    /**
      * 计算导入的数据的列有多少是符合标准的
      *
      * @return
      */
    def nameMappingPercent = {
      // This is the share of source column names found among CanSignal eng_name values; 3 of 4
      // gives 0.75, and an empty schema gives 0/0, which is NaN.
      val sourceNames = dataFrame.schema.fieldNames.toSet
      val normalNames = CanSignal.allSignals.map(_.eng_name).toSet
      sourceNames.intersect(normalNames).size.toFloat / sourceNames.size
    }

    /**
     * Each row is serialized to a JSON string and parsed back; any failure yields an empty array.
     */
    def jsonData = JArray(Try {
      dataFrame.toJSON.collect().map(s => {
        parse(s)
      }).toList
    }.getOrElse(List.empty))
  }

  /**
   * Removes sort, window and aggregate functions from the Column-returning functions, so what
   * remains works on single rows.
   */
  def convertFuncs: Map[String, List[Parameter]] = functions.getClass.allMethods
    .filterNot(m =>
      Set(
        "asc",
        "unboundedPreceding",
        "cume_dist",
        "dense_rank",
        "lag",
        "lead",
        "ntile",
        "percent_rank",
        "row_number",
        "approxCountDistinct",
        "approx_count_distinct",
        "avg",
        "collect_list",
        "collect_set",
        "corr",
        "count",
        "countDistinct",
        "covar_pop",
        "covar_samp",
        "first",
        "grouping",
        "grouping_id",
        "kurtosis",
        "last",
        "max",
        "mean",
        "min",
        "skewness",
        "skewness",
        "stddev",
        "stddev_samp",
        "stddev_pop",
        "sum",
        "sumDistinct",
        "variance",
        "var_samp",
        "var_pop"
      ).contains(m._1)
    )

  /**
   * Each of these reads a whole file and joins its lines with no separator.
   */
  def testJson =
    Source.fromFile("C:\\Users\\devuser\\code\\bigdata-normalization\\src\\main\\resources\\json_pipeline.json")
      .getLines().toArray.mkString("")

  def testCSV =
    Source.fromFile("C:\\Users\\devuser\\code\\bigdata-normalization\\src\\main\\resources\\data\\csv\\csv_pipeline.json")
      .getLines().toArray.mkString("")

  def tspJson =
    Source.fromFile("C:\\Users\\devuser\\code\\bigdata-normalization\\src\\main\\resources\\tsp_pipeline.json")
      .getLines().toArray.mkString("")

  def testStandardJson =
    Source.fromFile("C:\\Users\\devuser\\code\\bigdata-normalization\\src\\main\\resources\\standard_pipeline.json")
      .getLines().toArray.mkString("")
}
