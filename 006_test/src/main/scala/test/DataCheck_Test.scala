/*
 * Runs a manual check in two steps: it asks QualityConfig.getsearch for a "number_stat" query on
 * one field over a path and a date range, using MySQL options from FieldSearch, and then joins a
 * small array of doubles into a comma-separated string and prints it. The JSON strings built along
 * the way hold a quality configuration and a column schema as literal text. Everything runs top to
 * bottom in main, reads no arguments and keeps no state outside the method.
 */
package test

import com.brimetix.hmdl.normalization.search.FieldSearch
import com.brimetix.hmdl.quality.QualityConfig

/**
 * Holds only the entry point, so running this object as an application starts main.
 */
object DataCheck_Test {

  /**
   * args is never read, so the literals below fix the whole run. The getsearch call finishes
   * before the string-joining loop starts, so anything it throws stops the run before the loop
   * prints anything.
   */
  def main(args: Array[String]): Unit = {
    // The options come from FieldSearch and go straight into getsearch as its first argument; main
    // does not inspect them.
    val pro = FieldSearch.getMysqlOptions()
    // Backslashes are doubled because they are escape characters in a Scala string literal, so the
    // runtime value holds single backslashes and ends with one.
    val file_path = "D:\\example\\example_2021_works\\3数据质量\\20210224\\"

    // A JSON object with five boolean flags, all true, and an empty "cross" array; the quotes are
    // escaped so the whole object fits in one literal.
    val config_str = "{\"normalization\":true,\"number\":true,\"enum\":true,\"frequency\":true,\"cross\":[],\"daily\":true}"

    // A JSON array in which each object names a column, gives its dataType and sets an isNumber
    // flag; entries whose dataType is string carry false, while long, integer and double entries
    // carry true.
    val file_schema = "[{\"name\":\"accelerator_pedal_position\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"air_conditioning_temperature\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"alarm_driver_motor_cnt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"alarm_esd_cnt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"alarm_level_highest\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"alarm_others_cnt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_state_appointment_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_state_data_len\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_state_plug_connect_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_state_remain_charge_time\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_state_remain_mileage\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_state_remain_soc_pcnt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"battery_voltage_12v\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"bm_ssts\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"brake_pedal_position\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_sc_volt_highest\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_sc_volt_highest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_sc_volt_lowest\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_sc_volt_lowest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_subsys_temperature_highest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_subsys_temperature_lowest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_subsys_volt_highest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_subsys_volt_lowest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_temperature_highest\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_temperature_lowest\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_temperature_probe_highest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"data_battery_temperature_probe_lowest_seq\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"db_package_count\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"db_package_high_temp\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"db_package_index\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"db_package_low_temp\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"db_package_temperature_probe_count\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbe_frame_battery_start_index\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbe_frame_battery_total\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbe_high_volt_battery_sec_num\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbe_hvbatcrnt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbe_hvbatvol\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbe_zongcheng_num\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dbt_probe_count\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"dc_dc_temperature\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"drive_motor_control_unit_temperature\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"driver_batter_electric_cnt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"driver_motor_curr\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"driver_motor_spd\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"driver_motor_temp\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"driver_motor_volt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"driver_system_ready\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"electric_fence_alarm_sign\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"electric_fence_area_id\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"electric_fence_type\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"emergency_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"high_voltage_battery_pack_serial_number\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"hv_battery_highest_sensor_number\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"hv_battery_isltn_rsistn\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"hv_battery_lowest_sensor_number\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"hv_battery_remain_energy\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"loc_direction\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"loc_lat84\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"loc_lon84\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"loc_speed\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"loc_st\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"loc_yu_liu\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"low_voltage_battery_pack_serial_number\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"security_alarm\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"state_change_sign\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_ack\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_command\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_crc\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_data_length\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_encrypt\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_flow_number\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_got_time\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_ready_enable_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_start\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"tsp_start_time\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"tsp_stop_time\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_charge_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_dcdc_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_gear\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_insulation\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_odo\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_run_mode\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_soc\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_spd\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"veh_state\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"yu_liu\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"yu_liu_4\",\"dataType\":\"long\",\"isNumber\":true},{\"name\":\"energy_kind\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"car_series_code\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"car_model_code\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"sub_car_type\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"car_brand\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"wheel_size\",\"dataType\":\"integer\",\"isNumber\":true},{\"name\":\"city_his\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"city_curr\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"car_usage\",\"dataType\":\"integer\",\"isNumber\":true},{\"name\":\"car_age\",\"dataType\":\"integer\",\"isNumber\":true},{\"name\":\"mileage\",\"dataType\":\"double\",\"isNumber\":true},{\"name\":\"model_year\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"model_configuration\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"create_user\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"update_user\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"flag\",\"dataType\":\"string\",\"isNumber\":false},{\"name\":\"tenant_id\",\"dataType\":\"integer\",\"isNumber\":true},{\"name\":\"dept_id\",\"dataType\":\"integer\",\"isNumber\":true}]"

    // Arguments in order: the MySQL options, a data directory, the statistic kind "number_stat",
    // the column alarm_others_cnt (listed as a long in the schema above), null in the fifth
    // position, then a start date and an end date as strings. The call is used only for its
    // effects, and nothing it returns is kept.
    QualityConfig.getsearch(
      pro,
      "/data/hmdl/test_yundu_a101_tu/",
      "number_stat",
      "alarm_others_cnt",
      null,
      "2021-04-01",
      "2021-04-30"
    )

    // Four equal values and a different last value, so the output shows whether the last element
    // is joined correctly.
    val arr:Array[Double] =Array[Double](3.65,3.65,3.65,3.65,3.66)
    // str and position are vars because the foreach closure below changes them in place; a val would
    // not compile.
    var str = ""
    // position is 1-based, so it equals arr.size only on the last element. With
    // five elements it takes the values 1 to 5.
    var position = 1
    // foreach visits the elements in array order, so the built string keeps that order.
    arr.foreach(value =>{
      // Every element but the last is followed by a comma here; the last is appended alone below.
      if (position < arr.size) str = str +value + ","
      // Debug trace of the counter against the size; with five elements it prints 1|5 through 5|5,
      // one line for each element.
      println(position +"|" + arr.size)
      // This is true only on the final iteration because position is increased after the check. Moving
      // the increment above it would make the branch run one element early.
      if(position == arr.size)
        // Appending the last value without a comma keeps the result free of a trailing separator.
        // Traced for this array: after four passes str is "3.65,3.65,3.65,3.65," and this line
        // adds "3.66". Each Double is concatenated through its toString, so 3.65 becomes "3.65".
        str = str + value

      // Runs after both checks, so both checks in one pass see the same position.
      position += 1
    })
    // Prints 3.65,3.65,3.65,3.65,3.66 for this array; an empty array would skip the loop body and
    // print an empty line.
    println(str)
  }

}
