/*
 * Prints the JSON of a hand-built Configuration and of one parsed from a JSON string. It then
 * merges the numeric or string fields of the loaded file and of the dictionary DataFrame, leaving
 * out names containing "vin", into one schema. It prints that schema and what qualitySetCross
 * returns for the same path.
 */
package test

import java.util

import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.quality.QualityConfig
import com.brimetix.hmdl.quality.model.{Configuration, CrossTab, CrossTabs}
import com.brimetix.hmdl.quality.yundu.Check
import net.liftweb.json.compactRender
import org.apache.spark.sql.types.StructType
import org.json.JSONObject

object YunDuTest {

  def main(args: Array[String]): Unit = {
    Spark.debug = true
    var dayStr = "20210224";
    var dir_path = "yundu_a101_tu"

    // Any argument makes both get read, so a lone argument fails with an index error.
    if (args.length > 0) {
      dayStr = args(0)
      dir_path = args(1)
    }

    val file_path = s"D:\\devco\\devco_2021_works\\3数据质量\\20210224"

    //交叉配置
    val cross_fields = Seq(
      CrossTabs(Seq(
        CrossTab("accelerator_pedal_position", Option(10)),
        CrossTab("air_conditioning_temperature", Option(1))
      )
      )
    )
    val config = Configuration(true, true, true, true, true, true, true, cross_fields)
    println(config.toJson)

    // The string holds seven boolean flags, with normalization off, and one cross entry with a
    // target field, two tabs of field name and separator, and an aggregation function.
    val config_str = """{"number":true,"normalization":false,"null_check":true,"cross":[{"targetField":"11","tabs":[{"fieldName":"accelerator_pedal_position","separator":"1"},{"fieldName":"sub_car_type","separator":""}],"aggFun":"count"}],"enum":true,"file_size":true,"frequency":true,"row_count":true}"""
    val configuration = QualityConfig.config_from_json(config_str)
    println(configuration.toJson)

    val map2 = new util.HashMap[String, String]
    map2.put("name", "zhangsan")
    map2.put("age", "10")
    map2.put("dress", "beijing")
    new JSONObject(map2)

    val list = new util.ArrayList[util.HashMap[String, String]]()
    list.add(map2)

    // A field is kept if Pipeline.dataTypeUtil calls its type numeric or it is a string, and its
    // name lacks "vin"; the next line filters the dictionary schema the same way.
    val fields_file = Check.file2df(file_path).schema
      .filter(sf => (Pipeline.dataTypeUtil(sf.dataType).isNumber() || sf.dataType == org.apache.spark.sql.types.StringType) && !sf.name.contains("vin"))
    val dic_fields = Check.dicDF().schema.filter(sf => (Pipeline.dataTypeUtil(sf.dataType).isNumber() || sf.dataType == org.apache.spark.sql.types.StringType) && !sf.name.contains("vin"))
    // File fields come first, then dictionary fields, and the combined StructType is rendered as
    // compact JSON.
    val file_schema = compactRender(Pipeline.structTypeUtil(StructType(fields_file ++ dic_fields)).schema2Json())

    println(file_schema)
    println( QualityConfig.qualitySetCross(QualityConfig.getMysqlOptions,file_path))
  }

}
