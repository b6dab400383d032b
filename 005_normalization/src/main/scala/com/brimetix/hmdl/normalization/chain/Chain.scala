/*
 * Ad hoc Spark jobs that load raw vehicle records from several sources (tab-delimited CSV, JSON,
 * plain text and parquet) and then either print field-mapping suggestions and sample rows or write
 * normalized parquet. Each method builds its own pipeline from Spark.sqlContext and the DataFrame
 * and Column extension methods brought in by the Utils and Transform imports. Only changcheng
 * writes output: it parses each text line as CSV, names the columns by position, renames them
 * through a tenant mapping, handles invalid values, normalizes and writes parquet. main picks one
 * job to run by calling it.
 */
package com.brimetix.hmdl.normalization.chain

import com.brimetix.hmdl.normalization.Paths
import com.brimetix.hmdl.normalization.model.Validate
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.research.Utils._
import com.brimetix.hmdl.normalization.utils.Transform._
import org.apache.commons.csv.CSVFormat

import scala.io.Source
object Chain {
  def main(args: Array[String]): Unit = {
    // Spark.debug must be set before any job reads it, because changcheng uses it to choose
    // between the local paths and the cluster paths.
    Spark.debug = true
    Wei_Ma()
  }

  /**
   * The files are read without a header option, so the columns carry Spark's positional names
   * (_c0, _c1, …), and the value-based recommendation works on those names.
   */
  def geely():Unit ={
    val context = Spark.sqlContext
    context
      .read
      .option("delimiter","\t")
      .csv("D:\\数据标准化\\原始数据\\吉利数据")
      .recommendMappingByValue(10000)
      .show(100,truncate = false)
  }

  /**
   * This job differs from chang_an_gb only in the JSON file it reads. Sorting by field and then by
   * avg_distance places each field's candidates together, ordered by that column.
   */
  def chang_an_t3():Unit={
    val context = Spark.sqlContext
    import context.implicits.StringToColumn
    context
      .read
      .json("D:\\数据标准化\\原始数据\\项目数据内容\\项目数据内容\\长安项目\\T3.json")
      .recommendMappingByName(3)
      .sort($"field",$"avg_distance")
      .show(1000,truncate = false)
  }
  def chang_an_gb():Unit={
    val context = Spark.sqlContext
    import context.implicits.StringToColumn
    context
      .read
      .json("D:\\数据标准化\\原始数据\\项目数据内容\\项目数据内容\\长安项目\\GB.json")
      .recommendMappingByName(3)
      .sort($"field",$"avg_distance")
      .show(1000,truncate = false)
  }

  def Wei_Ma2():Unit={
    val source = Source.fromFile("C:\\Users\\devuser\\code\\hmdl-bigdata-batch\\src\\main\\resources\\temp.txt")
    // even lines hold the English names, odd lines the matching Chinese names
    val (p1,p2) = source.getLines().zipWithIndex.partition(_._2%2==0)
    // The two iterators are zipped by position, so pair i is the i-th even line with the i-th odd
    // line. With an odd line count, the last English line has no partner and is dropped. Example:
    // "\"Vehicle Speed" becomes "\"Vehicle_Speed", then loses its leading quote and is lowercased
    // to vehicle_speed.
    p1.map(_._1)
      .zip(p2.map(_._1))
      .map{case(s1,s2)=> {val e_name = s1
        .replaceAll("\\s+","_")
        .replaceAll("\\/+","_")
        .stripPrefix("\"")
        .toLowerCase
        // Only the closing quote is removed from the Chinese name. The opening quote was already
        // taken off the English line of the same pair.
        val c_name = s2.stripSuffix("\"")
        // Each line ends with a comma, so the printed output forms a comma-separated list.
        s"""$e_name("", "", "$c_name", true),"""
    }}.foreach(println)
  }
  /**
   * text() puts each whole line into a single column named value, and flatJsonArr is applied to
   * that string column.
   */
  def Wei_Ma():Unit={
    val context = Spark.sqlContext
    import context.implicits.StringToColumn
    context
      .read
      .text("D:\\数据标准化\\原始数据\\项目数据内容\\项目数据内容\\威马项目\\data.txt")
      .select($"value".flatJsonArr.as("aaa"))
      .show(20,truncate = false)
  }

  /**
   * Only rows with a non-null alm_driver_motor_list reach the renaming step, so the sample shows
   * records that carry that list.
   */
  def guangqi():Unit={
    val context = Spark.sqlContext
    import context.implicits.StringToColumn
    context
      .read
      .parquet("D:\\数据标准化\\原始数据\\广汽国标数据\\d=20180825")
      .filter($"alm_driver_motor_list".isNotNull)
      .uniformNaming(Uniform.Tenants.Guangqi.qb_mapping)
      .show(20,truncate = false)

  }

  def dongfeng():Unit={
    val context = Spark.sqlContext
    // The CSV file is read as plain text, so each row is shown as one unparsed value string.
    context.read.text("D:\\数据标准化\\原始数据\\东风数据\\dfmc_windlink_trip\\linyue_2.csv").show(20,truncate = false)
  }
  def changcheng():Unit={
    val context = Spark.sqlContext
    import context.implicits.StringToColumn

    // This list is repeated in changchengRecommendMappingByValue, and both copies must stay
    // identical.
    val headers = Seq("receive_time", "startcode", "commandcode", "ackcode", "vin", "encryption", "messagelength", "messagetype", "database64", "messagetime", "basemessagetime", "datatype", "highalarmlevel", "generalalarmsign", "totalfailurenumofreess", "failurecodeofreess", "totalfailurenumofdrivingmotor", "failurecodeofdrivingmotor", "totalfailurenumofengine", "failurecodeofengine", "totalfailurenumofother", "failurecodeofother", "drivingmotordata", "drivingmotortotal", "enginestate", "rmp", "specificfuelrate", "subsystemofmaxvoltagebattery", "unitcodeofmaxvoltagebattery", "maxcellvoltage", "subsystemofminvoltagebattery", "unitcodeofminvoltagebattery", "mincellvoltage", "subsystemofmaxtemperature", "probecodeofmaxtemperature", "maxtemperature", "subsystemofmintemperature", "probecodeofmintemperature", "mintemperature", "fullcellvoltage", "fullcellcurrent", "fuelrate", "fullcellprobetemperaturenum", "fullcellprobetemperature", "hightemperature", "probecodeofhightemperature", "hydrogencmax", "sensorcodeofhydrogencmax", "hydrogenmaxpressure", "sensorcodeofhydrogenpmax", "dcstateofhighpressure", "vehiclestate", "chargingstate", "runningstate", "vehiclespeed", "cumulativejourney", "totalvoltage", "totalcurrent", "soc", "dcstate", "gear", "drivingforce", "brakingforce", "insulationresistance", "acceleratorpedal", "brakepedalstate", "reesstemperaturedata", "temperaturesubsystemtotal", "reessvoltagedata", "voltagesubsystemtotal", "locationstate", "longitude", "latitude", "id", "data_date", "receive_newtime", "data_newdate")

    // main sets Spark.debug to true, so a run through main reads and writes the local Windows
    // paths.
    val input_path = if(Spark.debug)
      "D:\\数据\\zk\\长城资源池\\chang_cheng.csv" else
      "/data_collect/changcheng/source_data_cc/000000_0"

    // Off debug, the output location comes from Paths.ODS.base for the chang_cheng key rather than
    // from a literal path.
    val out_path = if(Spark.debug)
      "D:\\数据\\zk\\长城资源池\\normal_chang_cheng" else
      Paths.ODS.base("chang_cheng")

    // Every line containing receive_time is dropped, which removes header rows even when they are
    // repeated inside the file. The columns are named by their position in headers before
    // uniformNaming runs, so the mapping is applied to those header names. repartition(10) limits
    // the output to at most ten parquet part files.
    context
      .read
      .text(input_path)
      .filter($"value".notContains("receive_time"))
      .withColumn("value",$"value"
        .replaceAll("\\\\\"","\"")
        .replaceAll(raw"((-)?\\d+(\\.\\d+)?)","$1")
        .parseCSV(CSVFormat.EXCEL)
      )
      .select($"value".splitArrayToColumns(headers): _*)
      .uniformNaming(Uniform.Tenants.Changcheng.qb_mapping)
      .invalidProcessing(Validate.SetNull)
      .normalize
      .repartition(10)
      .write
      .parquet(out_path.rmIfExist)
  }

  /**
   * Parses the test file the same way as changcheng, but skips the two replaceAll steps. After
   * renaming, it prints value-based mapping suggestions instead of validating and writing.
   */
  private def changchengRecommendMappingByValue():Unit={
    val context = Spark.sqlContext
    import context.implicits.StringToColumn
    val headers = Seq("receive_time", "startcode", "commandcode", "ackcode", "vin", "encryption", "messagelength", "messagetype", "database64", "messagetime", "basemessagetime", "datatype", "highalarmlevel", "generalalarmsign", "totalfailurenumofreess", "failurecodeofreess", "totalfailurenumofdrivingmotor", "failurecodeofdrivingmotor", "totalfailurenumofengine", "failurecodeofengine", "totalfailurenumofother", "failurecodeofother", "drivingmotordata", "drivingmotortotal", "enginestate", "rmp", "specificfuelrate", "subsystemofmaxvoltagebattery", "unitcodeofmaxvoltagebattery", "maxcellvoltage", "subsystemofminvoltagebattery", "unitcodeofminvoltagebattery", "mincellvoltage", "subsystemofmaxtemperature", "probecodeofmaxtemperature", "maxtemperature", "subsystemofmintemperature", "probecodeofmintemperature", "mintemperature", "fullcellvoltage", "fullcellcurrent", "fuelrate", "fullcellprobetemperaturenum", "fullcellprobetemperature", "hightemperature", "probecodeofhightemperature", "hydrogencmax", "sensorcodeofhydrogencmax", "hydrogenmaxpressure", "sensorcodeofhydrogenpmax", "dcstateofhighpressure", "vehiclestate", "chargingstate", "runningstate", "vehiclespeed", "cumulativejourney", "totalvoltage", "totalcurrent", "soc", "dcstate", "gear", "drivingforce", "brakingforce", "insulationresistance", "acceleratorpedal", "brakepedalstate", "reesstemperaturedata", "temperaturesubsystemtotal", "reessvoltagedata", "voltagesubsystemtotal", "locationstate", "longitude", "latitude", "id", "data_date", "receive_newtime", "data_newdate")
    context
      .read
      .text("D:\\数据\\zk\\长城资源池\\长城数据_test.csv")
      .filter($"value".notContains("receive_time"))
      .withColumn("value",$"value".parseCSV(CSVFormat.EXCEL))
      .select($"value".splitArrayToColumns(headers): _*)
      .uniformNaming(Uniform.Tenants.Changcheng.qb_mapping)
      .recommendMappingByValue(10000)
      .show(100,truncate = false)
  }
}
