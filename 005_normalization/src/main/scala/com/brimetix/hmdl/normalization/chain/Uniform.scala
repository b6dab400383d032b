/*
 * Maps raw vehicle telemetry columns onto a standard set of CAN signal names, and suggests which
 * standard name a raw field name resembles. The matching side splits a name into words, expands
 * them through synonym groups, scores every expanded pair by edit and common-subsequence distance,
 * and ranks signals by the best score. The mapping side is a list of (signal, column expression)
 * pairs. Tenants.init stores one tenant's list, and getAllMapping appends it after the GB list.
 * uniformNaming applies the pairs to a DataFrame in list order, keeps only the mapped names and
 * drops the temporary JSON columns.
 */
package com.brimetix.hmdl.normalization.chain

import java.util.Calendar

import com.alibaba.fastjson.JSON
import com.brimetix.hmdl.normalization.model.CanSignal
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.utils.Transform
import info.debatty.java.stringsimilarity.LongestCommonSubsequence
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.functions.{col, get_json_object, udf, when}
import org.apache.spark.sql.{Column, ColumnName, DataFrame, SQLContext, functions}
import spire.std.LevenshteinDistance

import scala.collection.JavaConversions.{asScalaBuffer, _}

object Uniform {

  /**
   * Each inner list is one group of interchangeable name parts. expand uses the first group that
   * contains a section, so "state", which sits in two groups, only expands to "st" and "state".
   */
  val synonyms = Seq(
    List("alarm","alm"),
    List("st","state"),
    List("dm","driver_motor"),
    List("temp","temperature"),
    List("curr","current"),
    List("car","veh","vehicle"),
    List("loc_lat84","lat","latitude"),
    List("loc_lon84","lon","longitude","lng"),
    List("spd","speed"),
    List("status","state"),
    List("volt","voltage")
  )

  val context: SQLContext = Spark.sqlContext
  /**
   * Scratch columns that hold intermediate JSON read by other mapping entries; uniformNaming drops
   * them after its final select.
   */
  val tmpNames = Seq(CanSignal.driver_motor, CanSignal.tmp1, CanSignal.tmp2, CanSignal.tmp3)

  /**
   * Prints every spelling that expand produces for a sample field name.
   */
  def main(args: Array[String]): Unit = {
    expand("AC_RearDefrosterSwitch").foreach(println)
  }

  /**
    * 寻找最相似
    * @param fields 要识别的字段
    * @param top 保留几个最相似结果
    * @param signals 可被映射的标准字段
    */
  def similarity(fields:Seq[String],top:Int, signals:Seq[String] = CanSignal.name_signal.keys.toSeq) = {
    // Each field keeps only its own top matches, then the pooled list is sorted again so the
    // closest pairs of all fields come first. With top = 2 and three fields the result holds six
    // entries in rising score order.
    fields.flatMap(f=>signals.map(s=>calSimilarity(f,s)).sortBy(_.avg_distance).take(top)).sortBy(_.avg_distance)
  }

  def similarityMap(fields:Seq[String],top:Int, signals:Seq[String] = CanSignal.name_signal.keys.toSeq)= {
    // Same per-field ranking as similarity but keyed by field, so a field name given twice keeps
    // only one entry.
    fields.map(f=>f->signals.map(s=>calSimilarity(f,s)).sortBy(_.avg_distance).take(top)).toMap
  }

  /**
    * 标准化处理
    */
  def scale(offset:Double,scale:Double): UserDefinedFunction = udf((v:Int)=>(v-offset) * scale)

  /**
    * 解析储能装置温度数据
    */
  def parseEsdTemp(reesstemperaturedata:ColumnName) = udf {
    (v: String) =>
      // Any failure, including a null cell or text that is not a JSON array of ESD_TEMP, yields an
      // empty list instead of failing the row.
      try{
        // Each pair of consecutive quote characters becomes one, so text with doubled-quote
        // escaping parses as JSON.
        val processed = v.replaceAll("\"{2}","\"")
        val list = asScalaBuffer(JSON.parseArray(processed, classOf[ESD_TEMP])).toList
        // Probe readings of all array elements are concatenated in array order.
        list.flatMap(_.reessProbeTemperature)
      }catch {
      case t: Throwable =>
        Seq.empty[Int]
    }
  }.apply(reesstemperaturedata)

  /**
    * 解析储能装置电压数据
    */
  def parseEsdVolt(reessvoltagedata:ColumnName) = udf {
    (v: String) =>
      try{
        // As with the temperatures, any error, including a null value, yields an empty list.
        val list = asScalaBuffer(JSON.parseArray(v.replaceAll("\"{2}","\""), classOf[ESD_VOLT])).toList
        // Cell voltages of all elements are concatenated in array order.
        list.flatMap(_.cellBatteryVoltage)
      }catch {
      case t: Throwable =>
        Seq.empty[Int]
    }
  }.apply(reessvoltagedata)

  /**
    * 解析报警标志位
    */
  def splitGeneral(col:Column) = {
    // The bit position of each alarm is its index in CanSignal.generalAlarmSignals.
    val general_alarm_names = CanSignal.generalAlarmSignals.map(_.eng_name).toArray
    // Builds a map column from alarm name to whether its bit is set. For v = 5 (binary 101), the
    // alarms at index 0 and 2 are true and the rest are false.
    val arrCols = udf{
      v:Int=>
        general_alarm_names.zipWithIndex.map{
          case (alarm, idx) =>
            alarm -> ((v & (0x01 << idx)) == (0x01 << idx))
        }.toMap
    }.apply(col)
    // Returns one column per alarm, named after it, for splicing into a select. A null input
    // leaves the map null, which makes every alarm column false.
    general_alarm_names.zipWithIndex.map(iv=>{
      when(arrCols.isNull, functions.lit(false)).otherwise(arrCols.getItem(iv._1)).as(iv._1)
    })
  }

  /**
    * 统一字段命名
    */
  def uniformNaming(dataFrame: DataFrame, mapping:Seq[(CanSignal,Column)]): DataFrame = {
      // Each step replaces any column already carrying the signal's name with the new expression.
      // Entries may therefore read columns made by earlier entries, such as the tmp columns, and a
      // later entry for the same signal overrides an earlier one. The final select keeps only the
      // mapped names in mapping order, so unmapped raw columns disappear before the tmp columns
      // are dropped.
      mapping.foldLeft(dataFrame)((z, s) =>
        z.select(z.schema.fieldNames.filter(_ != s._1.get_eng_name).map(col) ++
          Seq(s._2.as(s._1.get_eng_name)): _*)
      )
        .select(mapping.map(_._1.get_eng_name).map(col): _*)
        .drop(tmpNames.map(_.eng_name):_*)
  }

  /**
    * 切词
    * 按大写字母和下划线切分并转小写，如vehicleModelID 切分成[vehicle,model,i,d]
    */
  private def splitField(s: String): Array[String] = s.split("(?=[A-Z])|_").map(_.toLowerCase)

  /**
    * 同义词替换
    */
  private def expand(s:String): Array[String] = {
    // Each section found in a synonym group yields one spelling per group member, made by
    // substituting that member for every occurrence of the section as a substring of the whole
    // lowercased name. For veh_spd this gives car_spd, veh_spd and vehicle_spd, then veh_spd and
    // veh_speed, and finally veh_spd again from the last append. Duplicates are kept, and sections
    // in no group add nothing.
    splitField(s).flatMap {
      section =>
        synonyms.find(_.contains(section))
          .map(_.map(s.toLowerCase.replace(section,_)))
          .getOrElse(Seq.empty)
    } ++ Array(s.toLowerCase)
  }

  /**
    * 计算相似度
    */
  private def calSimilarity(field:String, recommend:String): SimilarityField = {
    try {
      // Every spelling of the field is scored against every spelling of the signal. expand always
      // appends the lowercased name, so the candidate set is never empty and minBy cannot fail on
      // it.
      val candidates = for (
        field <- expand(field);
        recommend <- expand(recommend)
      ) yield {
        // 莱文斯坦距离
        val d1 = LevenshteinDistance.distance(field, recommend)
        // 最长公共子序列距离及长度
        val lcs1 = new LongestCommonSubsequence
        // The library's LCS distance is the two string lengths minus twice the common subsequence
        // length.
        val d2 = lcs1.distance(field, recommend).toInt
        val lcs_len = lcs1.length(field, recommend)
        // The score divides the summed distances by the squared common length, so long shared runs
        // dominate. For speed against spd, Levenshtein is 2, the LCS length is 3 and its distance
        // is 5 + 3 - 6 = 2, giving 4 / 9 ≈ 0.44. Strings with no common character score
        // Double.MaxValue.
        val avg = if(lcs_len == 0) Double.MaxValue else (d1 + d2) / (Math.pow(lcs_len, 2))
        SimilarityField(field, recommend, d1, d2, lcs_len, avg)
      }
      // The best pair keeps its distances but reports the original, unexpanded field and signal
      // names.
      candidates.minBy(_.avg_distance).copy(field = field, recommend = recommend)
    }catch {
      // Errors are printed and then rethrown, so a failure still aborts similarity and
      // similarityMap.
      case e =>
        e.printStackTrace()
        throw e
    }
  }

  /**
   * Reads a key from the first element of a JSON array column. $$ is the escaped dollar sign, so
   * extract("a", "b") uses the path $[0].b.
   */
  private def extract(parent:String, part:String) = get_json_object(col(parent),s"$$[0].${part}")

  // 逗号分隔的两位年份日期转毫秒时间戳，只接受19、20年
  private def dateArr2ts = (str: String) => {
    // Anything other than six comma-separated parts raises a MatchError, and a non-numeric part
    // raises a NumberFormatException.
    str.split(",") match {
      case Array(y, month, d, h, m, s) =>
        if(y.toInt > 18 && y.toInt <= 20) {
          val calendar = Calendar.getInstance()
          // Calendar months count from zero, hence month - 1. "19,3,5,8,0,0" becomes 2019-03-05
          // 08:00:00 in the JVM default time zone.
          calendar.set(y.toInt + 2000, month.toInt - 1, d.toInt, h.toInt, m.toInt, s.toInt)
          Option(calendar.getTimeInMillis)
        } else {
          Option.empty
        }
    }
  }

  /**
   * Its own implicits enable the $"name" column syntax used by the mappings below.
   */
  object Tenants {
    val context: SQLContext = Spark.sqlContext
    import context.implicits._

    /**
     * Stays empty until init is called, and until then getAllMapping returns only the GB pairs.
     */
    var _qb_mapping:Seq[(CanSignal,Column)] = Seq.empty[(CanSignal,Column)]

    def init(qb_mapping:Seq[(CanSignal,Column)]) = {
      _qb_mapping = qb_mapping
    }

    def getAllMapping = {
      import GB._
      // Tenant pairs follow the GB pairs, so in uniformNaming a tenant entry for the same signal
      // replaces the GB column.
      gb_mapping ++ _qb_mapping
    }

    object GB {
      import Transform._
      // 国标需要映射的字段
      val gb_mapping: Seq[(CanSignal, Column)] = Seq(
        CanSignal.alarm_driver_motor_cnt -> $"totalfailurenumofdrivingmotor".toInt,
        CanSignal.alarm_driver_motor_list -> $"failurecodeofdrivingmotor".trim("[]").split(",").toArrLong(),
        CanSignal.alarm_eng_cnt -> $"totalfailurenumofengine".toInt,
        CanSignal.alarm_eng_list -> $"failurecodeofengine".trim("[]").split(",").toArrLong(),
        CanSignal.alarm_esd_list -> $"failurecodeofreess".trim("[]").split(",").toArrLong(),
        CanSignal.alarm_others_cnt -> $"totalfailurenumofother".toInt,
        CanSignal.alarm_others_list -> $"failurecodeofother".trim("[]").split(",").toArrLong(),
        CanSignal.data_battery_sc_volt_highest -> $"maxcellvoltage".toInt,
        CanSignal.data_battery_sc_volt_highest_seq -> $"unitcodeofmaxvoltagebattery".toInt,
        CanSignal.data_battery_sc_volt_lowest -> $"mincellvoltage".toInt,
        CanSignal.data_battery_sc_volt_lowest_seq -> $"unitcodeofminvoltagebattery".toInt,
        CanSignal.data_battery_subsys_temperature_highest_seq -> $"subsystemofmaxtemperature".toInt,
        CanSignal.data_battery_subsys_temperature_lowest_seq -> $"subsystemofmintemperature".toInt,
        CanSignal.data_battery_subsys_volt_highest_seq -> $"subsystemofmaxvoltagebattery".toInt,
        CanSignal.data_battery_subsys_volt_lowest_seq -> $"subsystemofminvoltagebattery".toInt,
        CanSignal.data_battery_temperature_highest -> $"maxtemperature".toInt,
        CanSignal.data_battery_temperature_lowest -> $"mintemperature".toInt,
        CanSignal.data_battery_temperature_probe_highest_seq -> $"probecodeofmaxtemperature".toInt,
        CanSignal.data_battery_temperature_probe_lowest_seq -> $"probecodeofmintemperature".toInt,
        CanSignal.driver_motor_cnt -> $"drivingmotortotal".toInt,
        CanSignal.tmp1 -> $"drivingmotordata".flatJsonArr().as(CanSignal.tmp1.get_eng_name),
        CanSignal.driver_motor_ctl_dc_curr -> col(CanSignal.tmp1.get_eng_name).getJsonObject("dcBusCurrent").toInt,
        CanSignal.driver_motor_ctl_temp -> col(CanSignal.tmp1.get_eng_name).getJsonObject("controllerTemperature").toInt,
        CanSignal.driver_motor_ctl_volt -> col(CanSignal.tmp1.get_eng_name).getJsonObject("inputVoltage").toInt,
        CanSignal.driver_motor_seq -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorSerialNumber").toInt,
        CanSignal.driver_motor_spd -> col(CanSignal.tmp1.get_eng_name).getJsonObject("revolutionSpeed").toInt,
        CanSignal.driver_motor_state -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorState").toInt,
        CanSignal.driver_motor_temp -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorTemperature").toInt,
        CanSignal.driver_motor_torq -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorTorque").toInt,
        CanSignal.tmp2 -> $"reesstemperaturedata".flatJsonArr().as(CanSignal.tmp2.get_eng_name),
        CanSignal.esd_temperature_probe_list -> col(CanSignal.tmp2.get_eng_name).getJsonDoubleArr("reessProbeTemperature"),
        CanSignal.tmp3 -> $"reessvoltagedata".flatJsonArr().as(CanSignal.tmp3.get_eng_name),
        CanSignal.esd_volt -> col(CanSignal.tmp3.get_eng_name).getJsonDoubleArr("cellBatteryVoltage"),
        CanSignal.fuel_battery_consumption -> $"specificfuelrate".toDouble,
        CanSignal.fuel_battery_curr -> $"fullcellcurrent".toDouble,
        CanSignal.fuel_battery_high_pressure_dcdc_st -> $"dcstateofhighpressure",
        CanSignal.fuel_battery_hyd_potency_max -> $"hydrogencmax",
        CanSignal.fuel_battery_hyd_potency_max_seq -> $"sensorcodeofhydrogencmax",
        CanSignal.fuel_battery_hyd_pressure_max -> $"hydrogenmaxpressure",
        CanSignal.fuel_battery_hyd_pressure_max_seq -> $"sensorcodeofhydrogenpmax",
        CanSignal.fuel_battery_hyd_temperature_max -> $"hightemperature".toInt,
        CanSignal.fuel_battery_temperature_probe_cnt -> $"fullcellprobetemperaturenum".toInt,
        CanSignal.fuel_battery_temperature_probe_data -> $"fullcellprobetemperature".toInt,
        CanSignal.fuel_battery_volt -> $"fullcellvoltage".toDouble,
        CanSignal.fuel_rate -> $"fuelrate".toDouble,
        CanSignal.loc_lat84 -> $"latitude".toInt,
        CanSignal.loc_lon84 -> $"longitude".toInt,
        CanSignal.probe_code_of_high_temperature -> $"probecodeofhightemperature".toInt,
        CanSignal.sys_command_code -> $"commandcode".toInt,
        CanSignal.sys_data_type -> $"datatype",
        CanSignal.sys_high_alarm_level -> $"highalarmlevel".toInt,
        CanSignal.sys_message_type -> $"messagetype",
        CanSignal.tsp_got_time -> $"ts",
        CanSignal.veh_charge_state -> $"chargingstate".toInt,
        CanSignal.veh_curr -> $"totalcurrent".toInt,
        CanSignal.veh_odo -> $"cumulativejourney",
        CanSignal.veh_run_mode -> $"runningstate".toInt,
        CanSignal.veh_soc -> $"soc".toInt,
        CanSignal.veh_spd -> $"vehiclespeed".toInt,
        CanSignal.veh_state -> $"vehiclestate".toInt,
        CanSignal.veh_volt -> $"totalvoltage",
        CanSignal.vin -> $"vin"
      ) ++ $"generalalarmsign".parseGeneralAlarms
    }

    object Guangqi {
      /**
       * An empty list, so passing it to init leaves getAllMapping equal to the GB pairs.
       */
      val qb_mapping: Seq[(CanSignal, Column)]  = Seq.empty
    }

    object Changcheng {
      import Transform._
      /**
       * Repeats the GB pairs in the same order, except that tsp_got_time is parsed from
       * receive_time instead of taken from ts. Passed to init, these entries are applied after
       * GB's, so this time column wins. receive_time is parsed with the pattern yyyyMMddHHmmss in
       * the default time zone, so 20200101120000 gives the millis of 2020-01-01 12:00:00. Text
       * that does not parse throws inside the UDF.
       */
      val qb_mapping: Seq[(CanSignal, Column)] = Seq(
        CanSignal.alarm_driver_motor_cnt -> $"totalfailurenumofdrivingmotor".toInt,
        CanSignal.alarm_driver_motor_list -> $"failurecodeofdrivingmotor".trim("[]").split(",").toArrLong(),
        CanSignal.alarm_eng_cnt -> $"totalfailurenumofengine".toInt,
        CanSignal.alarm_eng_list -> $"failurecodeofengine".trim("[]").split(",").toArrLong(),
        CanSignal.alarm_esd_list -> $"failurecodeofreess".trim("[]").split(",").toArrLong(),
        CanSignal.alarm_others_cnt -> $"totalfailurenumofother".toInt,
        CanSignal.alarm_others_list -> $"failurecodeofother".trim("[]").split(",").toArrLong(),
        CanSignal.data_battery_sc_volt_highest -> $"maxcellvoltage".toInt,
        CanSignal.data_battery_sc_volt_highest_seq -> $"unitcodeofmaxvoltagebattery".toInt,
        CanSignal.data_battery_sc_volt_lowest -> $"mincellvoltage".toInt,
        CanSignal.data_battery_sc_volt_lowest_seq -> $"unitcodeofminvoltagebattery".toInt,
        CanSignal.data_battery_subsys_temperature_highest_seq -> $"subsystemofmaxtemperature".toInt,
        CanSignal.data_battery_subsys_temperature_lowest_seq -> $"subsystemofmintemperature".toInt,
        CanSignal.data_battery_subsys_volt_highest_seq -> $"subsystemofmaxvoltagebattery".toInt,
        CanSignal.data_battery_subsys_volt_lowest_seq -> $"subsystemofminvoltagebattery".toInt,
        CanSignal.data_battery_temperature_highest -> $"maxtemperature".toInt,
        CanSignal.data_battery_temperature_lowest -> $"mintemperature".toInt,
        CanSignal.data_battery_temperature_probe_highest_seq -> $"probecodeofmaxtemperature".toInt,
        CanSignal.data_battery_temperature_probe_lowest_seq -> $"probecodeofmintemperature".toInt,
        CanSignal.driver_motor_cnt -> $"drivingmotortotal".toInt,
        CanSignal.tmp1 -> $"drivingmotordata".flatJsonArr().as(CanSignal.tmp1.get_eng_name),
        CanSignal.driver_motor_ctl_dc_curr -> col(CanSignal.tmp1.get_eng_name).getJsonObject("dcBusCurrent").toInt,
        CanSignal.driver_motor_ctl_temp -> col(CanSignal.tmp1.get_eng_name).getJsonObject("controllerTemperature").toInt,
        CanSignal.driver_motor_ctl_volt -> col(CanSignal.tmp1.get_eng_name).getJsonObject("inputVoltage").toInt,
        CanSignal.driver_motor_seq -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorSerialNumber").toInt,
        CanSignal.driver_motor_spd -> col(CanSignal.tmp1.get_eng_name).getJsonObject("revolutionSpeed").toInt,
        CanSignal.driver_motor_state -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorState").toInt,
        CanSignal.driver_motor_temp -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorTemperature").toInt,
        CanSignal.driver_motor_torq -> col(CanSignal.tmp1.get_eng_name).getJsonObject("drivingMotorTorque").toInt,
        CanSignal.tmp2 -> $"reesstemperaturedata".flatJsonArr().as(CanSignal.tmp2.get_eng_name),
        CanSignal.esd_temperature_probe_list -> col(CanSignal.tmp2.get_eng_name).getJsonDoubleArr("reessProbeTemperature"),
        CanSignal.tmp3 -> $"reessvoltagedata".flatJsonArr().as(CanSignal.tmp3.get_eng_name),
        CanSignal.esd_volt -> col(CanSignal.tmp3.get_eng_name).getJsonDoubleArr("cellBatteryVoltage"),
        CanSignal.fuel_battery_consumption -> $"specificfuelrate".toDouble,
        CanSignal.fuel_battery_curr -> $"fullcellcurrent".toDouble,
        CanSignal.fuel_battery_high_pressure_dcdc_st -> $"dcstateofhighpressure",
        CanSignal.fuel_battery_hyd_potency_max -> $"hydrogencmax",
        CanSignal.fuel_battery_hyd_potency_max_seq -> $"sensorcodeofhydrogencmax",
        CanSignal.fuel_battery_hyd_pressure_max -> $"hydrogenmaxpressure",
        CanSignal.fuel_battery_hyd_pressure_max_seq -> $"sensorcodeofhydrogenpmax",
        CanSignal.fuel_battery_hyd_temperature_max -> $"hightemperature".toInt,
        CanSignal.fuel_battery_temperature_probe_cnt -> $"fullcellprobetemperaturenum".toInt,
        CanSignal.fuel_battery_temperature_probe_data -> $"fullcellprobetemperature".toInt,
        CanSignal.fuel_battery_volt -> $"fullcellvoltage".toDouble,
        CanSignal.fuel_rate -> $"fuelrate".toDouble,
        CanSignal.loc_lat84 -> $"latitude".toInt,
        CanSignal.loc_lon84 -> $"longitude".toInt,
        CanSignal.probe_code_of_high_temperature -> $"probecodeofhightemperature".toInt,
        CanSignal.sys_command_code -> $"commandcode".toInt,
        CanSignal.sys_data_type -> $"datatype",
        CanSignal.sys_high_alarm_level -> $"highalarmlevel".toInt,
        CanSignal.sys_message_type -> $"messagetype",
        CanSignal.tsp_got_time -> udf((s:String)=> new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime).apply($"receive_time"),
        CanSignal.veh_charge_state -> $"chargingstate".toInt,
        CanSignal.veh_curr -> $"totalcurrent".toInt,
        CanSignal.veh_odo -> $"cumulativejourney",
        CanSignal.veh_run_mode -> $"runningstate".toInt,
        CanSignal.veh_soc -> $"soc".toInt,
        CanSignal.veh_spd -> $"vehiclespeed".toInt,
        CanSignal.veh_state -> $"vehiclestate".toInt,
        CanSignal.veh_volt -> $"totalvoltage",
        CanSignal.vin -> $"vin"
      ) ++ $"generalalarmsign".parseGeneralAlarms
    }

  }

}
