/*
 * Builds and runs data pipelines described as a JSON array of steps, and describes the available
 * step types for a canvas. json2Pipeline picks one source, an ordered list of field steps and one
 * output from that array. execute reads the source into a cached DataFrame limited by
 * Source.LIMIT_RECORDS, then applies each field step in order and returns the destructured result.
 * canvas builds a single JSON catalogue of every source, output and field subtype plus the
 * conversion functions; an output type named there is read back by json2Pipeline once its
 * "output_" prefix is removed. recommendMappingByName passes field names to Uniform for
 * similarity-based suggestions.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.canvas

import java.io.{FileOutputStream, OutputStreamWriter}

import com.brimetix.hmdl.normalization.chain.Uniform
import com.brimetix.hmdl.normalization.flow.conversion.model.{FunctionsProcess, Conversion}
import com.brimetix.hmdl.normalization.flow.fields.{Convert, Derive, Fields, Filter, Mapping, Type}
import com.brimetix.hmdl.normalization.flow.model.{PipeLine, TypeRange}
import com.brimetix.hmdl.normalization.flow.outputs
import com.brimetix.hmdl.normalization.flow.outputs.{JsonDetail, Output}
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline.dfUtil
import com.brimetix.hmdl.normalization.flow.sources.{CSV, Config, Excel, JDBCMySQL, JSON, Parquet, Sequence, Source, Standard, TSP}
import com.brimetix.hmdl.normalization.research.Spark
import net.liftweb.json._
import net.liftweb.json.JsonAST.{JInt, JString, JField, JObject}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.ArrayType

import scala.util.Try

object Canvas {
  /**
   * Runs two sample pipelines. In the first, the numeric path 328 reaches the JSON source as the
   * string "328" through the JInt branch of json2Pipeline. The second prints 20 rows without
   * truncating cell values.
   */
  def main(args: Array[String]) {
    execute(
      """
        |
        |[
        |    {
        |        "category": "sources",
        |        "type": "JSON",
        |        "options": {
        |            "path": 328
        |        }
        |    },
        |
        |    {
        |        "category": "fields",
        |        "type": "Mapping",
        |        "options": {
        |            "esd_volt_data36_72": "esd_volt_subsys_seq",
        |            "veh_pedal_deep41_95": "veh_pedal_deep",
        |            "ts92_41": "tsp_zc",
        |            "veh_curr15_91": "veh_curr",
        |            "veh_pedalst25_15": "veh_pedal_state",
        |            "esd_temp_data26_54": "esd_temperature_probe_cnt",
        |            "data_batt_sc_volt_lowest15_59": "data_battery_sc_volt_lowest",
        |            "veh_insulation79_28": "veh_insulation",
        |            "veh_gear43_5": "veh_gear",
        |            "veh_odo98_12": "veh_odo",
        |            "veh_chargest57_8": "veh_charge_state",
        |            "vin47_70": "vin_type",
        |            "veh_soc36_77": "veh_soc"
        |        }
        |    },
        |
        |    {
        |        "category": "outputs",
        |        "type": "output_JSON",
        |        "options": {
        |            "file_name": "output.json"
        |        }
        |    }
        |]
        |
        """.stripMargin, 1)
    execute(
      """
        |[
        |    {
        |        "category": "sources",
        |        "type": "JSON",
        |        "options": {
        |            "path": "C:\\Users\\user\\Desktop\\test_standard_sample.json"
        |        }
        |    }
        |]
        |
      """.stripMargin, 1).show(20, false)
  }

  /**
   * Parses the text into a PipeLine first, so any parsing error is thrown before any data is read.
   */
  def execute(pipeLineJson: String, tenant_id: Int): DataFrame = execute(json2Pipeline(pipeLineJson), tenant_id)

  def execute(pipeLine: PipeLine, tenant_id: Int): DataFrame = pipeLine match {
    case PipeLine(source, fields, output) =>
      // The source frame is cached before the fold so that each field transform in convertFields
      // builds on the same materialised rows instead of reading the source again.
      convertFields(fields, source.toParquet(Source.LIMIT_RECORDS).cache())
  }

  /**
   * Folds the steps left to right, so each step sees the columns produced by the previous one; for
   * example, a Type step placed after a Mapping must use the mapped names. An empty list leaves
   * the frame unchanged. Every result goes through destruct, which comes from the imported
   * Pipeline.dfUtil.
   */
  private[flow] def convertFields(fields: List[Fields], parquet: DataFrame): DataFrame = {
    val converted = if (!fields.isEmpty) {

      fields.foldLeft(parquet)((z, f) => f.transform(z))
    } else parquet
    converted.destruct()
  }

  private[flow] def json2Pipeline(pipeLineJson: String): PipeLine = {
    implicit val formats = DefaultFormats
    // The whole document must be a JSON array; any other top-level value makes the cast throw.
    val array = parse(pipeLineJson).asInstanceOf[JArray].arr

    // The first element is always treated as the source, whatever its category says; an empty
    // array throws here.
    val source = array.head
    // A string option value is kept as is and an integer is rendered in decimal, so {"path": 328}
    // gives "path" -> "328". Any other value type, or an options value that is not an object,
    // fails inside the outer Try, and the whole map becomes empty.
    val optionsSource = Try(
      (source \ "options")
        .asInstanceOf[JObject]
        .obj
        .map(f => f.name -> Try(f.value.asInstanceOf[JString].s).getOrElse(f.value.asInstanceOf[JInt].num.toString())).toMap
    ).getOrElse(Map.empty[String, String])

    val sourceType: String = (source \ "type").extract[String]
    // Keeps only the option names declared in Config for this source type. Each one takes the
    // user's value, else the declared default, else "", so undeclared keys in the JSON are
    // dropped.
    val allOptions = Config.configs(sourceType).options.map(option => option.name -> optionsSource.getOrElse(option.name, option.default.getOrElse(""))).toMap

    // There is no default case, so a type outside these eight throws a MatchError.
    val sourceObj = sourceType match {
      case "JSON" =>
        new JSON(allOptions)
      case "CSV" =>
        new CSV(allOptions)
      case "Excel" =>
        new Excel(allOptions)
      case "JDBCMySQL" =>
        new JDBCMySQL(allOptions)
      case "TSP" =>
        new TSP(allOptions)
      case "Sequence" =>
        new Sequence(allOptions)
      case "Parquet" =>
        new Parquet(allOptions)
      case "Standard" =>
        new Standard(allOptions)
    }

    // Field steps keep their order in the document, and that order is the order in which
    // convertFields applies them.
    val fieldList = array.filter(f => {
      (f \ "category").extract[String] == "fields"
    }).map(item => {
      val field = item.asInstanceOf[JObject]
      (field \ "type").extract[String] match {
        // Each option key maps to an object whose "values" and "invalidValues" strings form a
        // TypeRange.
        case "Type" => new Type((field \ "options").asInstanceOf[JObject].obj.map(f => f.name -> TypeRange((f.value \ "values").extract[String], (f.value \ "invalidValues").extract[String])).toMap)
        case "Filter" =>
          // The options must be a JSON array of strings to be used as includes; otherwise the
          // include list is empty. The exclude list is always empty.
          val includes = (field \ "options").extractOpt[List[String]].getOrElse(List.empty)
          new Filter(includes, List.empty)
        case "Mapping" => new Mapping((field \ "options").asInstanceOf[JObject].obj.map(f => f.name -> f.value.extract[String]).toMap)
        case "Convert" => new Convert((field \ "options").asInstanceOf[JObject].obj.map(f => f.name -> f.value.extract[String]).toMap)
        case "Derive" => new Derive((field \ "options").asInstanceOf[JObject].obj.map(f => f.name -> f.value.extract[String]).toMap)
      }
    })
    // Only the last element with category "outputs" is used. When there is none, a JsonDetail with
    // no options is used.
    val output = array.filter(f => {
      (f \ "category").extract[String] == "outputs"
    }).lastOption.map(output => {
      // Unlike source options, every output option value is cast to a string with no fallback, so
      // a number here throws.
      val optionsOutput = (output \ "options")
        .asInstanceOf[JObject]
        .obj
        .map(f => f.name -> f.value.asInstanceOf[JString].s).toMap

      (output \ "type").extract[String].replace("output_", "") match {
        case "JSON" => new outputs.JSON(optionsOutput)
        case "CSV" => new outputs.CSV(optionsOutput)
        case "Excel" => new outputs.Excel(optionsOutput)
        case "JDBCMySQL" => new outputs.JDBCMySQL(optionsOutput)
        case "Parquet" => new outputs.Parquet(optionsOutput)
        case "JsonDetail" => new JsonDetail(optionsOutput)
      }
    }).getOrElse(new JsonDetail(Map.empty[String, String]))

    PipeLine(source = sourceObj, fields = fieldList, output = output)
  }

  /**
   * Takes a JSON array of strings. It returns an object keyed by each name, each holding an array
   * of the recommend strings from Uniform.similarityMap, with recommendCount passed through.
   */
  def recommendMappingByName(fieldNamesJson: String, recommendCount: Int = 5): String = {
    val fieldNames = parse(fieldNamesJson).asInstanceOf[JArray].arr.map(_.asInstanceOf[JString].s).toArray
    compactRender {
      JObject(
        Uniform.similarityMap(fieldNames, recommendCount).map {
          case (field, recommends) =>
            JField(field, JArray(recommends.map(r => JString(r.recommend)).toList))
        }.toList)
    }
  }

  // Exports a JSON sample to CSV, rendering array columns as bracketed strings.
  private def csvTest: Unit = {
    Spark.debug = true
    val frame = Spark.sqlContext.read.json("D:\\数据\\pipeline\\json\\vendor_json.txt")
    val fields = frame.schema.fields.map(field => {
      field.dataType match {
        // A null array cell does not match the Seq case, so it becomes "[]"; a cell holding 1 and
        // 2 becomes "[1,2]".
        case _: ArrayType      => udf[String, scala.Seq[Any]] {
          case value: scala.Seq[Any] => value.mkString("[", ",", "]")
          case _                     => "[]"
        }.apply(col(field.name)).as(field.name);
        case _                 => col(field.name).as(field.name)
      }
    })
    // The header option writes the column names as the first CSV row.
    frame.select(fields: _*).write.option("header", "true").csv("C:\\Users\\user\\code\\bigdata-normalization\\src\\main\\resources\\data\\csv\\vendor.csv")
  }

  /**
   * Writes the catalogue from canvas to a fixed resource path. OutputStreamWriter is created
   * without a charset, so the platform default encoding is used.
   */
  private def canvasData: Unit = {
    val writer = new OutputStreamWriter(new FileOutputStream(
      "C:\\Users\\user\\code\\bigdata-normalization\\src\\main\\resources\\canvas.json")
    )
    writer.write(canvas)
    writer.close() //关闭文件
  }

  /**
   * Each catalogue entry pairs a subtype name with its description. Source and output entries also
   * embed their config, looked up by that same name, so every subtype name must be a key in its
   * Config.
   */
  def canvas = {
    val sources = Pipeline.classUtil(classOf[Source]).allSubTypes.map(s => (s, Source.descriptions(s)))
    val outputs = Pipeline.classUtil(classOf[Output]).allSubTypes.map(s => (s, Output.descriptions(s)))
    val fields = Pipeline.classUtil(classOf[Fields]).allSubTypes.map(s => (s, Fields.descriptions(s)))

    val allSourceConfigs = Config.configs

    val allOutputConfigs = com.brimetix.hmdl.normalization.flow.outputs.Config.configs
    // Both function lists are joined into one array and rendered through each element's toJson.
    val conversions = FunctionsProcess.functionsWithCategory ++ Conversion.brimetixFuncs

    compactRender(JObject(
      JField("sources",
        JArray(
          sources.map { case (name, description) =>
            JObject(
              JField("icon", JString(description.icon)) ::
                JField("name", JString(name)) ::
                JField("chinese_name", JString(description.chinese_name)) ::
                JField("description", JString(description.description)) ::
                JField("config", allSourceConfigs(name).toJObject) :: Nil
            )
          }.toList
        )
      ) ::
        JField("outputs",
          JArray(
            outputs.filter(_._2.showInCanvas).map { case (name, description) =>
              JObject(
                JField("icon", JString(description.icon)) ::
                  JField("name", JString(s"output_$name")) ::
                  JField("chinese_name", JString(description.chinese_name)) ::
                  JField("description", JString(description.description)) ::
                  JField("config", allOutputConfigs(name).toJObject) :: Nil
              )
            }.toList
          )
        ) ::
        JField("fields",
          JArray(
            fields.map { case (name, description) =>
              // Field entries carry no config, because json2Pipeline reads their options straight
              // from the step JSON.
              JObject(
                JField("icon", JString(description.icon)) ::
                  JField("name", JString(name)) ::
                  JField("chinese_name", JString(description.chinese_name)) ::
                  JField("description", JString(description.description)) :: Nil
              )
            }.toList
          )
        ) ::
        JField("conversions",
          JArray(
            conversions.map(_.toJson)
          )
        ) :: Nil
    ))
  }
}
