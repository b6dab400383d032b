/*
 * Builds and runs Spark normalization pipelines. A JSON description is parsed into a source, an
 * ordered list of field transforms and an output. The source is read into a DataFrame, each
 * transform is folded over it, struct columns are flattened, and the result goes to the output.
 * Reflection over the Source, Output and Fields subtypes, and over the public Column-returning
 * methods of Spark's Column class and functions object, produces a catalogue JSON of what a
 * pipeline may use. Implicit helpers render schemas and DataFrames as JSON, with frequency,
 * summary and null-count statistics.
 */
package com.brimetix.hmdl.normalization.flow

import com.brimetix.hmdl.normalization.flow.conversion.model
import com.brimetix.hmdl.normalization.flow.fields.{Convert, Derive, Fields, Filter, Mapping, Type}
import com.brimetix.hmdl.normalization.flow.model.{FuncConversion, PipeLine, TypeRange}
import com.brimetix.hmdl.normalization.flow.outputs.Output
import com.brimetix.hmdl.normalization.flow.sources.Source
import net.liftweb.json._
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Column, DataFrame, functions}
import org.reflections.Reflections
import org.reflections.scanners.{FieldAnnotationsScanner, SubTypesScanner}
import org.reflections.util.ConfigurationBuilder

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.util.Try

object Pipeline {

  def main(args: Array[String]): Unit = {
    val str = Canvas.execute(testJson)
    println(str)
  }

  implicit class classUtil(sourceClass: Class[_]) {
    /**
     * Keeps only public declared methods that return Column and groups overloads by name. Each
     * name maps to one parameter array per overload, holding each parameter's name and simple type
     * name. For example, a method with two overloads yields an array of two parameter arrays.
     */
    def allMethods: Map[String, Array[Array[model.Parameter]]] = {
      val methods = sourceClass.getDeclaredMethods
      methods.filter(m => {
        java.lang.reflect.Modifier.isPublic(m.getModifiers)
      })
        .filter(m => m.getReturnType == classOf[Column])
        .groupBy(_.getName)
        .mapValues(_.map(m => m.getParameters.map(p => model.Parameter(p.getName, `type` = Option(p.getType.getSimpleName)))))
    }

    /**
     * Scans only the package of the class itself, so subtypes declared elsewhere are not found.
     * The simple names returned are later used as keys into config and name maps.
     */
    def allSubTypes(): mutable.Set[String] = {
      val packageName = sourceClass.getPackage.getName
      val reflections = new Reflections(new ConfigurationBuilder()
        .forPackages(packageName)
        .addScanners(new SubTypesScanner())
        .addScanners(new FieldAnnotationsScanner()))
      val subtypes = reflections.getSubTypesOf(sourceClass.asInstanceOf[Class[Any]])
      subtypes.map(_.getSimpleName)
    }
  }

  implicit class structTypeUtil(structType: StructType) {
    def schema2Json(): JArray = JArray(structType.map { f =>
      JObject(JField("name", JString(f.name)), JField("dataType", JString(f.dataType.typeName)))
    }.toList)
  }

  implicit class dfUtil(dataFrame: DataFrame) {
    // expands struct columns into their nested fields
    def destruct(): DataFrame = {
      // A struct column becomes "name.*", so the select expands its fields one level. Structs
      // nested inside a struct stay as struct columns.
      val columns = dataFrame.schema.map {
        field =>
          field.dataType match {
            case StructType(_) => field.name + ".*"
            case _ => field.name
          }
      }
      // Splitting into head and tail fits select's signature, and head throws on a DataFrame with
      // no columns.
      dataFrame.select(columns.head, columns.tail: _*)
    }

    def df2Json(dataLimit: Int): JObject = {
      // Caching matters because the frame is scanned several times below: freqItems, summary, the
      // null aggregation, count and limit.
      val cached = dataFrame.cache()
      val schema = cached.schema.schema2Json()

      val frame = cached.stat
        .freqItems(cached.schema.filter(_.dataType == StringType).map(_.name))
      // freqItems names its output columns "<column>_freqItems". The suffix is stripped so the
      // keys match the source column names, and nulls become empty strings.
      val strStat = frame.select(frame.schema.fieldNames.map(name => col(name).as(name.replace("_freqItems", ""))): _*)
        .na
        .fill("")

      // Only Integer and Double columns are summarised. Long, Float, Decimal and other numeric
      // types are left out.
      val numberStat = cached.select(cached.schema.filter(field => field.dataType == IntegerType || field.dataType ==
        DoubleType).map(_.name).map(col): _*).summary()

      // A when without otherwise gives null for non-null rows. A column with no nulls therefore
      // sums to null rather than 0.
      val nullStat = cached.schema.fieldNames.map(f => {
        functions.sum(functions.when(col(f).isNull, functions.lit(1))).as(f)
      })
      val nullDf = cached.agg(nullStat.head, nullStat.tail: _*)

      JObject(List(
        JField("data", cached.limit(dataLimit).jsonData),
        JField("schema", schema),
        JField("stat", JObject(
          JField("record_count", JInt(cached.count())),
          JField("no_numberic", strStat.jsonData),
          JField("numberic", numberStat.jsonData),
          JField("null_stat", nullDf.jsonData)
        ))
      ))
    }

    /**
     * Any failure while serialising or parsing rows gives an empty array instead of an exception.
     */
    def jsonData: JArray = JArray(Try(dataFrame.toJSON.collect().map(parse(_)).toList).getOrElse(List
      .empty[JValue]))
  }

  def testJson: String = {
    scala.io.Source.fromFile("C:\\Users\\someuser\\code\\bigdata-normalization\\src\\main\\resources\\json_pipeline.json")
      .getLines().mkString("")
  }

  /**
   * Drops the listed window and aggregate names from the functions catalogue, so only row-level
   * functions are offered as conversions.
   */
  def convertFuncs: Map[String, Array[Array[model.Parameter]]] = functions.getClass.allMethods
    .filterNot(m => Set(
      //window functions
      "unboundedPreceding",
      "cume_dist",
      "dense_rank", "lag", "lead",
      "ntile", "percent_rank", "row_number",
      //aggregate functions
      "approxCountDistinct", "approx_count_distinct",
      "avg",
      "collect_list", "collect_set", "corr",
      "count", "countDistinct", "covar_pop", "covar_samp",
      "first", "grouping", "grouping_id",
      "kurtosis",
      "last",
      "max", "mean", "min",
      "skewness", "skewness", "stddev", "stddev_samp", "stddev_pop", "sum", "sumDistinct",
      "variance", "var_samp", "var_pop"
    ).contains(m._1))

  object SDK {
    /**
     * Only the fields part of the pipeline file is applied. Its source and output are built by
     * json2Pipeline but not used, and the caller's DataFrame is transformed instead.
     */
    def execute(pipeLineJsonFilePath: String, dataFrame: DataFrame): DataFrame = {
      val pipeLineJson = scala.io.Source.fromFile(pipeLineJsonFilePath).getLines().mkString("")
      val pipeLine = Canvas.json2Pipeline(pipeLineJson)
      Canvas.convertFields(pipeLine.fields, dataFrame)
    }
  }

  object Canvas {

    /**
     * Every discovered source and output subtype must have an entry in its Config.configs map, and
     * every Fields subtype must have one in Fields.names. Otherwise the map lookup throws.
     */
    def canvas: String = {
      val sources = classOf[Source].allSubTypes()
      val outputs = classOf[Output].allSubTypes()
      val fields = classOf[Fields].allSubTypes()

      val allSourceConfigs = com.brimetix.hmdl.normalization.flow.sources.Config.configs
      val allOutputConfigs = com.brimetix.hmdl.normalization.flow.outputs.Config.configs
      val nameFields = Fields.names
      val conversions = FuncConversion.toList(classOf[Column].allMethods, "column") ++
        FuncConversion.toList(Pipeline.convertFuncs, "functions") ++
        model.Conversion.brimetixFuncs

      compactRender(
        JObject(List(JField("sources",
          JArray(sources.map(source => JObject(List(
            JField("source", JString(source)),
            JField("config", allSourceConfigs(source).toJObject)
          ))).toList)
        ), JField("outputs",
          JArray(outputs.map(output => JObject(List(
            JField("output", JString(output)),
            JField("config", allOutputConfigs(output).toJObject)
          ))).toList)
        ), JField("fields",
          JArray(fields.map(field =>
            JObject(List(
              JField("name", JString(field)),
              JField("chinese_name", JString(nameFields(field)))
            ))
          ).toList)
        ), JField("conversions",
          JArray(conversions.map(_.toJson))
        )
        ))
      )
    }

    def execute(pipeLineJson: String): String = execute(this.json2Pipeline(pipeLineJson))

    /**
     * The source is read with at most Source.LIMIT_RECORDS records and cached before the
     * transforms run.
     */
    private def execute(pipeLine: PipeLine): String = {
      val PipeLine(source, fields, output) = pipeLine

      val parquet = source.toParquet(Source.LIMIT_RECORDS).cache()
      val destructed = convertFields(fields, parquet)
      output.output(destructed)
    }

    private[flow] def convertFields(fields: List[Fields], parquet: DataFrame): DataFrame = {
      // Each field transform receives the output of the one before it, so the order of the JSON
      // "fields" array is the order of application.
      val converted = if (fields.isEmpty) {
        parquet
      } else {
        fields.foldLeft(parquet)((z, f) => f.transform(z))
      }
      converted.destruct()
    }

    private[flow] def json2Pipeline(pipeLineJson: String): PipeLine = {
      // The root must be a JSON object, or the cast throws. The same holds for each "options"
      // object, whose values must all be strings.
      val root = parse(pipeLineJson).asInstanceOf[JObject]

      implicit val formats = DefaultFormats

      //source
      val optionsSource = (root \ "source" \ "options").asInstanceOf[JObject].obj.map(f => (f.name, f.value.asInstanceOf[JString].s))
        .toMap
      // A type string not listed here throws a MatchError, so adding a Source subtype also needs a
      // case here.
      val source: Source = (root \ "source" \ "type").extract[String] match {
        case "JSON" => new sources.JSON(optionsSource)
        case "CSV" => new sources.CSV(optionsSource)
        case "Excel" => new sources.Excel(optionsSource)
        case "JDBCMySQL" => new sources.JDBCMySQL(optionsSource)
        case "Parquet" => new sources.Parquet(optionsSource)
      }

      val optionsOutput = (root \ "output" \ "options").asInstanceOf[JObject].obj.map(f => (f.name, f.value.asInstanceOf[JString]
        .s))
        .toMap
      // Output also accepts "JsonDetail", which the source match does not.
      val output: Output = (root \ "output" \ "type").extract[String] match {
        case "JSON" => new outputs.JSON(optionsOutput)
        case "CSV" => new outputs.CSV(optionsOutput)
        case "Excel" => new outputs.Excel(optionsOutput)
        case "JDBCMySQL" => new outputs.JDBCMySQL(optionsOutput)
        case "Parquet" => new outputs.Parquet(optionsOutput)
        case "JsonDetail" => new outputs.JsonDetail(optionsOutput)
      }
      //fields
      val fields: List[Fields] = (root \ "fields").asInstanceOf[JArray].arr.map(jValue => {
        val field = jValue.asInstanceOf[JObject]
        (field \ "type").extract[String] match {
          case "Type" =>
            // Each option key maps to a TypeRange built from its "validRange" and "invalidRange"
            // strings, and both must be present for extract to succeed.
            Type((field \ "options").asInstanceOf[JObject].obj.map(f =>
              (f.name, TypeRange((f.value \ "validRange").extract[String], (f.value \ "invalidRange").extract[String]))).toMap)
          case "Filter" =>
            // A missing includes or excludes list defaults to empty.
            val excludes = (field \ "options" \ "excludes").extractOpt[List[String]].getOrElse(List.empty[String])
            val includes = (field \ "options" \ "includes").extractOpt[List[String]].getOrElse(List.empty[String])
            Filter(includes = includes, excludes = excludes)
          case "Mapping" =>
            // Mapping, Convert and Derive each take the options object as a map of string to
            // string.
            Mapping((field \ "options").asInstanceOf[JObject].obj.map(f => (f.name, f.value.extract[String])).toMap)
          case "Convert" =>
            Convert((field \ "options").asInstanceOf[JObject].obj.map(f => (f.name, f.value.extract[String])).toMap)
          case "Derive" =>
            Derive((field \ "options").asInstanceOf[JObject].obj.map(f => (f.name, f.value.extract[String])).toMap)
        }
      })

      PipeLine(source, fields, output)
    }

  }

}
