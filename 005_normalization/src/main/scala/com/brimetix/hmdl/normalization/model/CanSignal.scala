/*
 * Catalogues vehicle telemetry signals as CanSignal case-class instances held in the companion
 * object's vals, and derives every lookup from those vals by reflection. allSignals scans the
 * object's fields and sorts them by eng_name. name_signal, signal_name, alarmSignals and
 * numberMetas are all built from that array, while generalAlarmSignals, bitSettedMap and
 * value2SysGeneralAlarmSign turn one alarm integer into per-signal flags ordered by event_code. No
 * derived map is cached: each is a def that scans again on every call, and calls only work once
 * the object has finished initialising its signal fields.
 */
package com.brimetix.hmdl.normalization.model

import com.brimetix.hmdl.normalization.chain.NumberMeta
import org.apache.spark.sql.types.DoubleType

/**
 * Equality and hashCode are structural over all seven fields. Instances serve as Map keys in
 * bitSettedMap and signal_name, so two signals built with identical fields count as one key. Case
 * classes are already Serializable. Cloneable is what lets clone() run without
 * CloneNotSupportedException. scaleOffset and event_code default to None, so most signals below
 * are non-numeric and have no event code.
 */
case class CanSignal(val eng_name: String, val category1: String, val category2: String,
                     val chinese_name: String, val is_qb: Boolean,
                     val scaleOffset: Option[NumberMeta] = None, val event_code: Option[String] = None)
  extends Serializable with Cloneable {
  /**
   * A signal counts as numeric only when it has a scaleOffset. numberMetas uses this test as the
   * guard before calling scaleOffset.get, so the two must stay in step.
   */
  def isNumeric = scaleOffset != None

  /**
   * Returns eng_name unchanged, and that string is the key used by name_signal, numberMetas and
   * valueOf. So valueOf(s.get_eng_name) gives back s whenever no other signal shares that name.
   */
  def get_eng_name: String = eng_name

  /**
   * Joins only the first five fields with commas; scaleOffset and event_code are left out.
   */
  override def toString: String = List(eng_name, category1, category2, chinese_name, is_qb).mkString(",")

  /**
   * Same five fields, in the same order as toString.
   */
  def values = (eng_name, category1, category2, chinese_name, is_qb)
}

/**
 * allSignals finds every val of type CanSignal declared in this object through reflection.
 * Declaring such a val is all it takes to register a signal in name_signal, signal_name,
 * alarmSignals and numberMetas; there is no second list to update. Lookups by name use the
 * eng_name string passed to the constructor, not the val's identifier.
 */
object CanSignal {
  /**
   * The tsp group runs from here to tsp_battery_exception. All have category1 tsp, an empty
   * category2 and no scaleOffset, so none is numeric or in numberMetas. toString here gives
   * tsp_ready_enable_state,tsp,,Ready使能状态,false, where the empty category2 shows as two adjacent
   * commas.
   */
  val tsp_ready_enable_state = CanSignal("tsp_ready_enable_state", "tsp", "", "Ready使能状态", false)
  val tsp_driver_motor = CanSignal("tsp_driver_motor", "tsp", "", "驱动电机", false)
  val tsp_fuel = CanSignal("tsp_fuel", "tsp", "", "燃料电池数据", false)
  val tsp_start = CanSignal("tsp_start", "tsp", "", "起始符", false)
  val tsp_command = CanSignal("tsp_command", "tsp", "", "命令标志", false)
  val tsp_ack = CanSignal("tsp_ack", "tsp", "", "应答标志", false)
  /**
   * tsp_flow_number, zc_battery_flow_number and zc_end_flow_number are three separate keys.
   * valueOf needs the full eng_name, so valueOf("flow_number") throws NoSuchElementException
   * instead of matching any of them.
   */
  val tsp_flow_number = CanSignal("tsp_flow_number", "tsp", "", "流水号", false)
  val tsp_encrypt = CanSignal("tsp_encrypt", "tsp", "", "加密方式", false)
  val tsp_data_length = CanSignal("tsp_data_length", "tsp", "", "数据长度", false)
  val tsp_data = CanSignal("tsp_data", "tsp", "", "数据", false)
  val tsp_crc = CanSignal("tsp_crc", "tsp", "", "校验码", false)
  val tsp_vehicle_window = CanSignal("tsp_vehicle_window", "tsp", "", "车窗数据", false)
  val tsp_sky_window = CanSignal("tsp_sky_window", "tsp", "", "天窗数据", false)
  val tsp_got_time = CanSignal("tsp_got_time", "tsp", "", "采集时间", false)
  /**
   * From tsp_ready_enable_state to tsp_battery_exception, tsp_start_time and tsp_stop_time are the
   * only two with is_qb true. The other tsp-category signal with true,
   * dc_dc_converter_operating_mode_command, is declared much further down.
   */
  val tsp_start_time = CanSignal("tsp_start_time", "tsp", "", "启动时间", true)
  val tsp_stop_time = CanSignal("tsp_stop_time", "tsp", "", "熄火时间", true)
  val tsp_zc = CanSignal("tsp_zc", "tsp", "", "整车数据", false)
  val tsp_jz = CanSignal("tsp_jz", "tsp", "", "极值数据", false)
  val tsp_che_men = CanSignal("tsp_che_men", "tsp", "", "车门数据", false)
  val tsp_air_condition = CanSignal("tsp_air_condition", "tsp", "", "空调数据", false)
  val tsp_che_deng = CanSignal("tsp_che_deng", "tsp", "", "车灯数据", false)
  val tsp_location = CanSignal("tsp_location", "tsp", "", "定位数据", false)
  val tsp_alarm = CanSignal("tsp_alarm", "tsp", "", "报警数据", false)
  /**
   * Its eng_name lacks the tsp_ prefix, yet category1 is tsp, so main counts it under tsp. It is a
   * separate signal from driver_motor, whose category1 is 驱动电机数据, and from the numeric
   * driver_motor_* signals further down.
   */
  val driver_motor_info = CanSignal("driver_motor_info", "tsp", "", "驱动电机数据", false)
  val tsp_dbe_info = CanSignal("tsp_dbe_info", "tsp", "", "动力蓄电池电气数据", false)
  val tsp_dbt_info = CanSignal("tsp_dbt_info", "tsp", "", "动力蓄电池包温度数据", false)
  val tsp_battery_state = CanSignal("tsp_battery_state", "tsp", "", "电池数据", false)
  val tsp_battery_exception = CanSignal("tsp_battery_exception", "tsp", "", "电池系统故障数据", false)
  /**
   * The zc_ block here has category1 整车数据, which main drops because of its 整车 prefix, so none of
   * these adds to the printed category list. From here to zc_end_flow_number all are non-numeric
   * with is_qb false.
   */
  val zc_register_time = CanSignal("zc_register_time", "整车数据", "", "注册时间", false)
  val zc_sim_telephone = CanSignal("zc_sim_telephone", "整车数据", "", "SIM电话号码", false)
  val zc_sim_number = CanSignal("zc_sim_number", "整车数据", "", "SIM卡号", false)
  /**
   * Its chinese_name matches zc_sim_number's. Equality covers all seven fields and the eng_names
   * differ, so the two stay distinct keys in signal_name and distinct entries in name_signal; name
   * lookup depends on eng_name alone.
   */
  val zc_model = CanSignal("zc_model", "整车数据", "", "SIM卡号", false)
  val zc_protocal_version = CanSignal("zc_protocal_version", "整车数据", "", "协议版本号", false)
  val zc_che_pai = CanSignal("zc_che_pai", "整车数据", "", "车牌号", false)
  val zc_changshang_number = CanSignal("zc_changshang_number", "整车数据", "", "生产厂商代码", false)
  val zc_battery_changshang_number = CanSignal("zc_battery_changshang_number", "整车数据", "", "电池生产厂商代码", false)
  /**
   * From here to zc_battery_flow_number, category2 is 电池数据 rather than empty. toString puts it in
   * the third field, for example zc_battery_date,整车数据,电池数据,生产日期,false.
   */
  val zc_battery_type_number = CanSignal("zc_battery_type_number", "整车数据", "电池数据", "电池类型代码", false)
  val zc_battery_normal_voltage = CanSignal("zc_battery_normal_voltage", "整车数据", "电池数据", "额定电压", false)
  /**
   * Found by name as "zc_battery_energy", because name lookups use eng_name rather than the val
   * name.
   */
  val zc_battery_normal_energy = CanSignal("zc_battery_energy", "整车数据", "电池数据", "额定能量", false)
  val zc_battery_date = CanSignal("zc_battery_date", "整车数据", "电池数据", "生产日期", false)
  val zc_battery_flow_number = CanSignal("zc_battery_flow_number", "整车数据", "电池数据", "电池流水号", false)
  /**
   * zc_end_batch_number and zc_end_flow_number carry category2 终端, the third category2 value in
   * this block after the empty one and 电池数据. In this object only alarmSignals filters on
   * category2, and it looks at 报警数据 signals only.
   */
  val zc_end_batch_number = CanSignal("zc_end_batch_number", "整车数据", "终端", "终端批号", false)
  val zc_end_flow_number = CanSignal("zc_end_flow_number", "整车数据", "终端", "流水号", false)
  /**
   * The end_version_ signals have category1 终端版本 and is_qb true, unlike the zc_ block above.
   * end_version_protocol repeats zc_protocal_version's chinese_name 协议版本号, but the eng_names
   * differ, so each is looked up on its own.
   */
  val end_version_hardware = CanSignal("end_version_hardware", "终端版本", "", "硬件版本", true)
  val end_version_tu = CanSignal("end_version_tu", "终端版本", "", "TU版本", true)
  val end_version_protocol = CanSignal("end_version_protocol", "终端版本", "", "协议版本号", true)
  val end_version_data_got_time = CanSignal("end_version_data_got_time", "终端版本", "", "数据采集时间", true)
  /**
   * The gz_ signals from here through gz_ex_alarm_count have category1 报警数据 and an empty
   * category2, which is exactly what alarmSignals selects.
   */
  val gz_alarm_nolevel_gz = CanSignal("gz_alarm_nolevel_gz", "报警数据", "", "国标无故障级别的报警", true)
  val gz_alarm_nolevel_private = CanSignal("gz_alarm_nolevel_private", "报警数据", "", "私有无故障级别的报警", true)
  /**
   * Its chinese_name 温度差异报警 is also alarm_common_temperature_diff's, and the next six
   * gz_alarm_withlevel_ signals likewise share names with alarm_common_ counterparts. The gz_ copy
   * is returned by alarmSignals but gets no bit. The alarm_common_ copy gets bit 0 but is not in
   * alarmSignals.
   */
  val gz_alarm_withlevel_temperature_diff = CanSignal("gz_alarm_withlevel_temperature_diff", "报警数据", "", "温度差异报警", true)
  val gz_alarm_withlevel_battery_temperature_high = CanSignal("gz_alarm_withlevel_battery_temperature_high", "报警数据", "", "电池高温报警", true)
  val gz_alarm_withlevel_high_vol = CanSignal("gz_alarm_withlevel_high_vol", "报警数据", "", "车载储能装置类型过压报警", true)
  val gz_alarm_withlevel_low_vol = CanSignal("gz_alarm_withlevel_low_vol", "报警数据", "", "车载储能装置类型欠压报警", true)
  val gz_alarm_withlevel_single_high_vol = CanSignal("gz_alarm_withlevel_single_high_vol", "报警数据", "", "单体电池过压报警", true)
  val gz_alarm_withlevel_single_low_vol = CanSignal("gz_alarm_withlevel_single_low_vol", "报警数据", "", "单体电池欠压报警", true)
  val gz_alarm_withlevel_single_consistence_bad = CanSignal("gz_alarm_withlevel_single_consistence_bad", "报警数据", "", "电池单体一致性差报警", true)
  val gz_alarm_withlevel_charge = CanSignal("gz_alarm_withlevel_charge", "报警数据", "", "车载储能装置类型过充报警", true)
  val gz_alarm_withlevel_temperature_low = CanSignal("gz_alarm_withlevel_temperature_low", "报警数据", "", "放电电池温度过低", true)
  val gz_alarm_withlevel_current_exception = CanSignal("gz_alarm_withlevel_current_exception", "报警数据", "", "放电电流异常", true)
  val gz_alarm_withlevel_driver_motor_sys_gz = CanSignal("gz_alarm_withlevel_driver_motor_sys_gz", "报警数据", "", "电机驱动系统故障", true)
  val gz_alarm_withlevel_single_vol_diff_bigger = CanSignal("gz_alarm_withlevel_single_vol_diff_bigger", "报警数据", "", "电池单体静态压差严重过大", true)
  val gz_alarm_withlevel_charge_battery_temperature_high = CanSignal("gz_alarm_withlevel_charge_battery_temperature_high", "报警数据", "", "充电电池温度过高", true)
  val gz_alarm_withlevel_battery_temperature_low = CanSignal("gz_alarm_withlevel_battery_temperature_low", "报警数据", "", "充电电池温度过低", true)
  val gz_alarm_withlevel_battery_temperature_consistence_bad = CanSignal("gz_alarm_withlevel_battery_temperature_consistence_bad", "报警数据", "", "充电电池温度不均衡", true)
  val gz_alarm_withlevel_battery_current_big_gz = CanSignal("gz_alarm_withlevel_battery_current_big_gz", "报警数据", "", "电池充电过流故障", true)
  /**
   * allSignals sorts by eng_name, so these gz_ex_ signals come after every gz_alarm_ one, because
   * 'a' precedes 'e'. gz_ex_alarm_max_level is non-numeric, unlike alarm_level_highest, which
   * carries a 0 to 3 range.
   */
  val gz_ex_alarm_max_level = CanSignal("gz_ex_alarm_max_level", "报警数据", "", "最高报警级别", true)
  val gz_ex_bms_sign_short_time = CanSignal("gz_ex_bms_sign_short_time", "报警数据", "", "BMS临时故障报警标志", true)
  val gz_ex_bms_sign = CanSignal("gz_ex_bms_sign", "报警数据", "", "BMS故障报警标志", true)
  val gz_ex_alarm_count = CanSignal("gz_ex_alarm_count", "报警数据", "", "同时报警总数", true)
  /**
   * Category1 is 车窗数据 and is_qb is true. tsp_vehicle_window, with the same chinese text, has
   * category1 tsp and is_qb false, and nothing in this object relates the two.
   */
  val vehicle_window_right_back = CanSignal("vehicle_window_right_back", "车窗数据", "", "右后车窗位置", true)
  val vehicle_window_left_back = CanSignal("vehicle_window_left_back", "车窗数据", "", "左后车窗位置", true)
  val vehicle_window_right_front = CanSignal("vehicle_window_right_front", "车窗数据", "", "右前车窗位置", true)
  val vehicle_window_left_front = CanSignal("vehicle_window_left_front", "车窗数据", "", "左前车窗位置", true)
  val sky_window_location = CanSignal("sky_window_location", "天窗数据", "", "天窗位置反馈", true)
  val sky_window_state = CanSignal("sky_window_state", "天窗数据", "", "天窗状态", true)
  /**
   * Looked up as "chengdeng_data", without the underscore that the val name has.
   */
  val cheng_deng_data = CanSignal("chengdeng_data", "车灯数据", "", "车灯数据", true)
  /**
   * cm_data and tsp_che_men share the chinese_name 车门数据 but differ in eng_name, category1 and
   * is_qb, so each stays its own entry in every map here.
   */
  val cm_key = CanSignal("cm_key", "车门数据", "", "车钥匙", true)
  val cm_data = CanSignal("cm_data", "车门数据", "", "车门数据", true)
  /**
   * Despite its zc_ prefix this signal has is_qb true, unlike the zc_ block above. Its category1
   * 整车数据 still keeps it out of main's output. tsp_ready_enable_state, with similar text, is a
   * separate key in category tsp.
   */
  val zc_ready_enable = CanSignal("zc_ready_enable", "整车数据", "", "Ready 使能状态", true)
  /**
   * The battery_state_ signals share category1 电池数据 with the db_, dbe_ and dbt_ signals below.
   * main calls distinct before sorting, so 电池数据 is printed once however many signals carry it.
   */
  val battery_state_remain_charge_time = CanSignal("battery_state_remain_charge_time", "电池数据", "", "剩余充电时间", true)
  val battery_state_appointment_state = CanSignal("battery_state_appointment_state", "电池数据", "", "预约充电状态", true)
  val battery_state_plug_connect_state = CanSignal("battery_state_plug_connect_state", "电池数据", "", "充电插头连接状态", true)
  val battery_state_remain_mileage = CanSignal("battery_state_remain_mileage", "电池数据", "", "剩余可行驶里程", true)
  val battery_state_remain_soc_pcnt = CanSignal("battery_state_remain_soc_pcnt", "电池数据", "", "剩余电量百分比", true)
  val battery_state_data_up_time = CanSignal("battery_state_data_up_time", "电池数据", "", "数据上报时间", true)
  val battery_state_data_len = CanSignal("battery_state_data_len", "电池数据", "", "自定义数据的长度", true)
  /**
   * Sorting by eng_name puts every db_ signal before the dbe_ ones, and those before dbt_. This is
   * because '_' (0x5F) precedes 'e' (0x65), and 'e' precedes 't'. Declaration order, which mixes
   * them, has no effect on allSignals.
   */
  val db_probe_temperature_list = CanSignal("db_probe_temperature_list", "电池数据", "", "探针温度值", true)
  val db_package_temperature_probe_count = CanSignal("db_package_temperature_probe_count", "电池数据", "", "该包动力蓄电池温度探针总数", true)
  val db_package_low_temp = CanSignal("db_package_low_temp", "电池数据", "", "电池包最低温度数据", true)
  val db_package_high_temp = CanSignal("db_package_high_temp", "电池数据", "", "电池包最高温度数据", true)
  val db_package_index = CanSignal("db_package_index", "电池数据", "", "动力蓄电池包序号", true)
  val dbt_temperature_list = CanSignal("dbt_temperature_list", "电池数据", "", "温度值列表", true)
  val db_package_count = CanSignal("db_package_count", "电池数据", "", "动力蓄电池包总数 N", true)
  val db_package_code_list = CanSignal("db_package_code_list", "电池数据", "", "动力蓄电池代码列表", true)
  val db_package_code = CanSignal("db_package_code", "电池数据", "", "动力蓄电池包编码", true)
  val dbt_probe_count = CanSignal("dbt_probe_count", "电池数据", "", "动力蓄电池包温度探针总数", true)
  /**
   * The dbe_ signals are the only 电池数据 ones with category2 电气 apart from
   * driver_batter_electric_cnt. The rest of that category leave category2 empty.
   */
  val dbe_su_voltage_list = CanSignal("dbe_su_voltage_list", "电池数据", "电气", "单体蓄电池电压值", true)
  val dbe_frame_battery_total = CanSignal("dbe_frame_battery_total", "电池数据", "电气", "本帧单体电池总数", true)
  val dbe_frame_battery_start_index = CanSignal("dbe_frame_battery_start_index", "电池数据", "电气", "本帧起始电池序号", true)
  val dbe_high_volt_battery_sec_num = CanSignal("dbe_high_volt_battery_sec_num", "电池数据", "电气", "单体蓄电池总数", true)
  val dbe_hvbatcrnt = CanSignal("dbe_hvbatcrnt", "电池数据", "电气", "动力蓄电池电流", true)
  val dbe_hvbatvol = CanSignal("dbe_hvbatvol", "电池数据", "电气", "动力蓄电池电压", true)
  /**
   * dbe_zongcheng_num and driver_batter_electric_cnt on the next line match in category1,
   * category2, chinese_name and is_qb. Only eng_name tells them apart, so both remain separate
   * keys.
   */
  val dbe_zongcheng_num = CanSignal("dbe_zongcheng_num", "电池数据", "电气", "动力蓄电池总成个数", true)
  val driver_batter_electric_cnt = CanSignal("driver_batter_electric_cnt", "电池数据", "电气", "动力蓄电池总成个数", true)
  /**
   * Its eng_name is electric_fence_area_id, the same as the next val's, while chinese_name
   * differs. name_signal, valueOf and numberMetas therefore see only one of the two under that
   * key, whereas signal_name keeps both, each mapped to electric_fence_area_id.
   */
  val fence_area_id = CanSignal("electric_fence_area_id", "围栏", "", "围栏_区域id", true)
  /**
   * Sorted next to fence_area_id, so valueOf("electric_fence_area_id") may return either of them.
   * Only chinese_name, 电子围栏_区域id versus 围栏_区域id, shows which one came back.
   */
  val electric_fence_area_id = CanSignal("electric_fence_area_id", "围栏", "", "电子围栏_区域id", true)
  val electric_fence_type = CanSignal("electric_fence_type", "围栏", "", "电子围栏_围栏类型", true)
  val electric_fence_alarm_sign = CanSignal("electric_fence_alarm_sign", "围栏", "", "电子围栏_报警标志位", true)
  val security_alarm = CanSignal("security_alarm", "整车数据", "", "安防报警", true)
  /**
   * yu_liu, yu_liu_4, yu_liu_5 and yu_liu_3 are declared in that order, but allSignals places them
   * as yu_liu, yu_liu_3, yu_liu_4, yu_liu_5. A string that is a prefix of another sorts first, and
   * then '3' < '4' < '5'.
   */
  val yu_liu = CanSignal("yu_liu", "其他", "", "预留", true)
  val yu_liu_4 = CanSignal("yu_liu_4", "其他", "", "预留 4 Byte", true)
  val yu_liu_5 = CanSignal("yu_liu_5", "其他", "", "预留 5 Byte", true)
  val yu_liu_3 = CanSignal("yu_liu_3", "其他", "", "预留 3 Byte", true)
  // 整车数据
  val bm_ssts = CanSignal("bm_ssts", "整车数据", "", "电池均衡激活", true)
  /**
   * These 整车数据 signals have is_qb true, unlike the zc_ ones with false. In this object is_qb only
   * feeds toString, values and the toStringHeader column; no method filters on it.
   */
  val hv_battery_isltn_rsistn = CanSignal("hv_battery_isltn_rsistn", "整车数据", "", "正极对地电阻", true)
  val hv_battery_lowest_sensor_number = CanSignal("hv_battery_lowest_sensor_number", "整车数据", "", "蓄电池中最低温度总成号", true)
  val low_voltage_battery_pack_serial_number = CanSignal("low_voltage_battery_pack_serial_number", "整车数据", "", "蓄电池中最低温度探针在总成中代号", true)
  val hv_battery_highest_sensor_number = CanSignal("hv_battery_highest_sensor_number", "整车数据", "", "蓄电池中最高温度探针在总成中代号", true)
  val high_voltage_battery_pack_serial_number = CanSignal("high_voltage_battery_pack_serial_number", "整车数据", "", "蓄电池中最高温度总成号", true)
  val hv_battery_remain_energy = CanSignal("hv_battery_remain_energy", "整车数据", "", "剩余能量", true)

  /**
   * loc_speed, loc_direction and loc_yu_liu have no scaleOffset, though loc_lat84, loc_lon84 and
   * loc_st in the same category 车辆位置数据 do. Numeric status depends only on scaleOffset, never on
   * category, so numberMetas holds those three loc_ names and none of these.
   */
  val loc_speed = CanSignal("loc_speed", "车辆位置数据", "", "速度", true)
  val loc_direction = CanSignal("loc_direction", "车辆位置数据", "", "方向", true)
  val loc_yu_liu = CanSignal("loc_yu_liu", "车辆位置数据", "", "预留", true)
  val state_change_sign = CanSignal("state_change_sign", "整车数据", "", "状态变化标识", true)
  val emergency_state = CanSignal("emergency_state", "整车数据", "", "紧急下电请求或车辆当前状态", true)

  val battery_voltage_12v = CanSignal("battery_voltage_12v", "整车数据", "", "12V铅酸蓄电池电压", true)
  val driver_system_ready = CanSignal("driver_system_ready", "整车数据", "", "动力系统就绪", true)
  /**
   * A different key from the numeric driver_motor_torq further down.
   * valueOf("driver_motor_torque") returns this non-numeric signal, and numberMetas has no entry
   * for it. In allSignals, driver_motor_torq sorts first because it is a prefix of this name.
   */
  val driver_motor_torque = CanSignal("driver_motor_torque", "驱动电机数据", "", "实际电机端扭矩", true)

  /**
   * main sorts by UTF-16 code units, so the Latin categories print as BMS,BTMS,DC-DC,PCU,tsp.
   * Uppercase letters (0x41–0x5A) precede lowercase ones (0x61–0x7A), and all of them come before
   * the Chinese category names.
   */
  val dc_dc_temperature = CanSignal("dc_dc_temperature", "DC-DC", "", "DC-DC温度", true)
  val driver_motor_torque_validity = CanSignal("driver_motor_torque_validity", "驱动电机数据", "", "实际电机端扭矩有效性", true)
  val driver_request_motor_torque = CanSignal("driver_request_motor_torque", "驱动电机数据", "", "驾驶员请求电机端扭矩", true)
  val driver_request_motor_torque_validity = CanSignal("driver_request_motor_torque_validity", "驱动电机数据", "", "驾驶员请求电机端扭矩有效性", true)
  val driver_motor_rotate_speed_validity = CanSignal("driver_motor_rotate_speed_validity", "驱动电机数据", "", "实际电机端转速有效性", true)
  val heating_and_cooling_maximum_power_comsuption = CanSignal("heating_and_cooling_maximum_power_comsuption", "空调数据", "", "AC加热和制冷允许消耗最大功率", true)
  val high_voltage_battery_connected_to_drive_train_enable = CanSignal("high_voltage_battery_connected_to_drive_train_enable", "驱动电机数据", "", "高压电池与驱动机构连接使能", true)
  /**
   * Category1 is tsp and is_qb is true. main's distinct list still holds tsp just once, merged
   * with the tsp_ block at the top.
   */
  val dc_dc_converter_operating_mode_command = CanSignal("dc_dc_converter_operating_mode_command", "tsp", "", "DCC运行模式命令", true)
  val charging_voltage_value_in_voltage_charge_mode = CanSignal("charging_voltage_value_in_voltage_charge_mode", "电池数据", "", "电压充电模式下充电电压值", true)
  val battery_heating_maximum_power_comsuption = CanSignal("battery_heating_maximum_power_comsuption", "电池数据", "", "BAT加热允许消耗最大功率", true)
  val motor_output_coolant_temperature = CanSignal("motor_output_coolant_temperature", "驱动电机数据", "", "电机出口水温", true)
  /**
   * This state signal and its neighbour power_coolant_pump_acture_speed_duty sit in different
   * categories, 状态数据 and 动力. Nothing here groups signals by eng_name prefix.
   */
  val power_coolant_pump_acture_state = CanSignal("power_coolant_pump_acture_state", "状态数据", "", "动力冷却水泵实际状态", true)
  val power_coolant_pump_acture_speed_duty = CanSignal("power_coolant_pump_acture_speed_duty", "动力", "", "动力冷却水泵转速占空比", true)

  /**
   * The 交流充电 signals are spread through the object, here and further down, as with
   * ac_charging_system_failure_status. allSignals orders only by eng_name, so a caller wanting one
   * category must filter on category1 as alarmSignals does.
   */
  val ac_charging_enable = CanSignal("ac_charging_enable", "交流充电", "", "交流充电运行使能", true)
  val maximum_allowed_charging_current_from_ac_charging_system = CanSignal("maximum_allowed_charging_current_from_ac_charging_system", "交流充电", "", "交流充电系统最大允许充电电压", true)
  val obc_operation_command = CanSignal("obc_operation_command", "交流充电", "", "交流充电机运行指令", true)
  /**
   * The parentheses in chinese_name are full-width. No ASCII comma appears, so toString still
   * gives exactly five comma-separated fields.
   */
  val accelerator_pedal_position_value_status_esc_special = CanSignal("accelerator_pedal_position_value_status_esc_special", "加速踏板", "", "加速踏板位置状态（ESC专用）", true)
  val accelerator_pedal_position_esc_special = CanSignal("accelerator_pedal_position_esc_special", "加速踏板", "", "加速踏板位置（ESC专用）", true)
  val steering_wheel_angle = CanSignal("steering_wheel_angle", "方向盘", "", "方向盘转向角", true)
  val steering_wheel_rotational_speed = CanSignal("steering_wheel_rotational_speed", "方向盘", "", "方向盘转角速度", true)
  val sas_failure_status = CanSignal("sas_failure_status", "方向盘", "", "方向盘转角传感器信号错误标志", true)
  val sas_calibration_status = CanSignal("sas_calibration_status", "方向盘", "", "方向盘转角标定位", true)
  val accelerator_pedal_position = CanSignal("accelerator_pedal_position", "加速踏板", "", "加速踏板位置", true)
  val brake_pedal_position = CanSignal("brake_pedal_position", "制动踏板", "", "制动踏板位置", true)
  /**
   * Category1 is empty, so main drops it. It is the first of several such signals, including
   * electronic_lock_control and request_epb_apply_or_release. alarmSignals skips them too, since
   * it requires category1 报警数据; valueOf still finds them by eng_name.
   */
  val vacuum_pressure_relative_value = CanSignal("vacuum_pressure_relative_value", "", "", "真空度压力", true)
  val pcu_water_pump_work_status = CanSignal("pcu_water_pump_work_status", "状态数据", "", "PCU水泵工作状态", true)
  val vacuum_pump_work_status = CanSignal("vacuum_pump_work_status", "状态数据", "", "真空泵工作状态", true)
  val driver_request_torque_override_esc = CanSignal("driver_request_torque_override_esc", "状态数据", "", "驾驶员请求扭矩大于ESC请求扭矩", true)
  val high_voltage_interlock_state_at_vcu_end = CanSignal("high_voltage_interlock_state_at_vcu_end", "状态数据", "", "VCU端高压互锁状态", true)
  val accelerator_pedal_position_sensor_status = CanSignal("accelerator_pedal_position_sensor_status", "加速踏板", "", "加速踏板位置传感器状态", true)
  val cruise_main_switch = CanSignal("cruise_main_switch", "开关数据", "", "巡航主开关", true)
  val system_power_mode_validity = CanSignal("system_power_mode_validity", "系统", "", "系统电源模式有效性", true)
  val system_power_mode = CanSignal("system_power_mode", "系统", "", "系统电源模式", true)
  val start_request = CanSignal("start_request", "请求数据", "", "启动请求", true)
  val electronic_lock_control = CanSignal("electronic_lock_control", "", "", "电子锁开关控制", true)
  val bms_emergency_shutdown_timer = CanSignal("bms_emergency_shutdown_timer", "BMS", "", "BMS紧急关机计时", true)
  val hill_hold_control_failure_status = CanSignal("hill_hold_control_failure_status", "状态数据", "", "上坡辅助失效状态", true)
  val request_epb_apply_or_release = CanSignal("request_epb_apply_or_release", "", "", "请求电子驻车夹紧或释放", true)
  val hill_descent_control_work_status = CanSignal("hill_descent_control_work_status", "状态数据", "", "下坡辅助状态", true)
  val high_voltage_battery_capacity = CanSignal("high_voltage_battery_capacity", "高压电池", "", "高压电池容量", true)
  val high_voltage_battery_state_of_health_soh = CanSignal("high_voltage_battery_state_of_health_soh", "状态数据", "", "高压电池健康状态", true)
  val high_voltage_battery_actual_voltage_validity = CanSignal("high_voltage_battery_actual_voltage_validity", "高压电池", "", "高压电池实际电压有效性", true)
  val bms_ac_charging_actual_status = CanSignal("bms_ac_charging_actual_status", "BMS", "", "BMS交流充电实际状态", true)
  val high_voltage_battery_actual_voltage = CanSignal("high_voltage_battery_actual_voltage", "高压电池", "", "高压电池实际电压", true)
  val high_voltage_battery_to_ground_isolation_resistance = CanSignal("high_voltage_battery_to_ground_isolation_resistance", "高压电池", "", "高压电池对地绝缘阻值", true)
  val recuperation_mode_selection_valid = CanSignal("recuperation_mode_selection_valid", "", "", "回收模式选择有效性", true)
  val gear_shifter_lever_position = CanSignal("gear_shifter_lever_position", "换档器", "", "换档拨杆位置", true)
  val drive_mode_selection = CanSignal("drive_mode_selection", "整车数据", "", "驾驶模式选择", true)
  val power_recuperation_mode_selection = CanSignal("power_recuperation_mode_selection", "动力", "", "能量回收模式选择", true)
  val dc_charging_system_maximum_allowed_charging_voltage = CanSignal("dc_charging_system_maximum_allowed_charging_voltage", "直流充电", "", "直流充电最大允许充电电压", true)
  val dc_charging_system_maximum_allowed_charging_current = CanSignal("dc_charging_system_maximum_allowed_charging_current", "直流充电", "", "直流充电最大允许充电电流", true)
  val hv_battery_outlet_cell_temperature_validity = CanSignal("hv_battery_outlet_cell_temperature_validity", "高压电池", "", "出口电芯温度有效性", true)
  val hv_battery_inlet_cell_temperature_validity = CanSignal("hv_battery_inlet_cell_temperature_validity", "高压电池", "", "入口电芯温度有效性", true)
  val hv_battery_outlet_cell_temperature = CanSignal("hv_battery_outlet_cell_temperature", "高压电池", "", "出口电芯温度", true)
  val hv_battery_inlet_cell_temperature = CanSignal("hv_battery_inlet_cell_temperature", "高压电池", "", "入口电芯温度", true)
  val brake_lights_request = CanSignal("brake_lights_request", "车灯数据", "", "点亮刹车灯请求", true)
  val tmm_open_request_reserved = CanSignal("tmm_open_request_reserved", "请求数据", "", "四驱断开请求", true)
  val cc_cancel_request = CanSignal("cc_cancel_request", "请求数据", "", "巡航退出请求", true)
  val esc_deceleration_request_status = CanSignal("esc_deceleration_request_status", "状态数据", "", "ESC减速请求状态", true)
  val epb_deceleration_request = CanSignal("epb_deceleration_request", "请求数据", "", "EPB减速度请求", true)
  val dynamic_apply_status = CanSignal("dynamic_apply_status", "状态数据", "", "动态制动状态", true)
  val pas_disclamer_feedback_from_hu = CanSignal("pas_disclamer_feedback_from_hu", "", "", "ICU对PAS的免责申明确认反馈", true)
  /**
   * chinese_name starts with a space, and toString keeps it untrimmed. With both categories empty,
   * the result is peristalsis_mode_enable,,, 蠕动运行模式使能,true.
   */
  val peristalsis_mode_enable = CanSignal("peristalsis_mode_enable", "", "", " 蠕动运行模式使能", true)
  val park_lamp_state = CanSignal("park_lamp_state", "车灯数据", "", "驻车灯状态", true)
  val epb_warning_lamp_state = CanSignal("epb_warning_lamp_state", "车灯数据", "", "EPB故障灯状态", true)
  /**
   * The trailing underscore is part of the eng_name, so valueOf("epb_switch_state") throws
   * NoSuchElementException and only valueOf("epb_switch_state_") succeeds.
   * compressor_actual_power_consumption_ and several others below end the same way.
   */
  val epb_switch_state_ = CanSignal("epb_switch_state_", "状态数据", "", "EPB开关状态", true)
  val right_epb_actuator_state = CanSignal("right_epb_actuator_state", "状态数据", "", "右Moc状态", true)
  val left_epb_actuator_state = CanSignal("left_epb_actuator_state", "状态数据", "", "左Moc状态", true)
  /**
   * alarmSignals also returns this one, since its category1 is 报警数据 and its category2 is empty.
   * The same holds for warning_uid_low_battery, wash_liquid_level_warning and
   * abnormal_vibration_signal.
   */
  val basic_electrical_steering_failed = CanSignal("basic_electrical_steering_failed", "报警数据", "", "基本助力功能发生故障", true)
  val eps_mode_set_inhibit_feedback = CanSignal("eps_mode_set_inhibit_feedback", "", "", "EPS模式设置抑制反馈", true)
  val electrical_steering_mode_status = CanSignal("electrical_steering_mode_status", "状态数据", "", "电动助力模式状态", true)
  val turn_light_lever_status = CanSignal("turn_light_lever_status", "车灯数据", "", "转向灯拨杆状态", true)
  /**
   * chinese_name holds English text here. No method checks that field's content, and toString
   * copies it as-is.
   */
  val aeb_active_status = CanSignal("aeb_active_status", "状态数据", "", "Indicates if AEB is intervention or not", true)
  val steering_wheel_power_supply_status = CanSignal("steering_wheel_power_supply_status", "状态数据", "", "方向盘电源供电状态", true)
  val parking_by_phone_active_feedback = CanSignal("parking_by_phone_active_feedback", "", "", "手机泊车激活反馈", true)
  val ldw_warning_status = CanSignal("ldw_warning_status", "状态数据", "", "车道偏离监测报警状态", true)
  val bsd_warning_status = CanSignal("bsd_warning_status", "状态数据", "", "盲区监测报警状态", true)
  val right_camera_status = CanSignal("right_camera_status", "状态数据", "", "右摄像头状态", true)
  val rear_camera_status = CanSignal("rear_camera_status", "状态数据", "", "后摄像头状态", true)
  val left_camera_status = CanSignal("left_camera_status", "状态数据", "", "左摄像头状态", true)
  val front_camera_status = CanSignal("front_camera_status", "状态数据", "", "前摄像头状态", true)
  val ldw_function_status = CanSignal("ldw_function_status", "状态数据", "", "车道偏离监测功能状态", true)
  val bsd_function_status = CanSignal("bsd_function_status", "状态数据", "", "盲区监测功能状态", true)
  val avm_function_status = CanSignal("avm_function_status", "状态数据", "", "全景影像功能状态", true)
  val position_of_rotation = CanSignal("position_of_rotation", "", "", "需要旋转的角度位置", true)
  val device_internal_temperature = CanSignal("device_internal_temperature", "环境数据", "", "设备内部温度", true)
  val compressor_actual_speed = CanSignal("compressor_actual_speed", "压缩机数据", "", "压缩机实际运转速度", true)
  val compressor_actual_speed_validity = CanSignal("compressor_actual_speed_validity", "压缩机数据", "", "压缩机实际运转速度有效性", true)
  val compressor_actual_consuption_current_validity = CanSignal("compressor_actual_consuption_current_validity", "压缩机数据", "", "压缩机运行电流有效性", true)
  val compressor_actual_power_consumption_validity = CanSignal("compressor_actual_power_consumption_validity", "压缩机数据", "", "压缩机实际消耗功率有效性", true)
  val compressor_actual_power_consumption_ = CanSignal("compressor_actual_power_consumption_", "压缩机数据", "", "压缩机实际消耗功率", true)
  val compressor_run_current = CanSignal("compressor_run_current", "压缩机数据", "", "压缩机运行电流", true)

  val ac_control_mode = CanSignal("ac_control_mode", "空调数据", "", "空调控制模式", true)
  val ac_afterward_heat = CanSignal("ac_afterward_heat", "空调数据", "", "后风档加热", true)
  val ac_forward_chu_shuang = CanSignal("ac_forward_chu_shuang", "空调数据", "", "前风档除霜", true)
  val ac_wind_out_mode = CanSignal("ac_wind_out_mode", "空调数据", "", "出风模式", true)
  val ac_wind_adjust = CanSignal("ac_wind_adjust", "空调数据", "", "风量调节", true)
  val ac_temperature_in_car = CanSignal("ac_temperature_in_car", "空调数据", "", "车内温度值", true)
  val ac_switch_state = CanSignal("ac_switch_state", "空调数据", "", "A/C 开关状态", true)
  val high_voltage_heating_for_hvac_failure_status = CanSignal("high_voltage_heating_for_hvac_failure_status", "空调数据", "", "空调用高压加热失效状态", true)
  val high_voltage_heating_operating_mode_for_hvac_actual_ = CanSignal("high_voltage_heating_operating_mode_for_hvac_actual_", "空调数据", "", "空调用高压加热运行模式", true)
  val air_conditioning_failure_state = CanSignal("air_conditioning_failure_state", "空调数据", "", "空调失效状态", true)
  val air_conditioning_actual_operating_mode = CanSignal("air_conditioning_actual_operating_mode", "空调数据", "", "空调实际运行模式", true)
  val air_conditioning_temperature = CanSignal("air_conditioning_temperature", "空调数据", "", "空调温度", true)
  val high_voltage_heating_for_hvac_actual_input_power = CanSignal("high_voltage_heating_for_hvac_actual_input_power", "空调数据", "", "空调用高压加热实际输入功率", true)
  val high_voltage_heating_for_hvac_device_internal_temperature = CanSignal("high_voltage_heating_for_hvac_device_internal_temperature", "空调数据", "", "空调用高压加热内部温度", true)

  val air_conditioning_compressor_actual_operation_mode = CanSignal("air_conditioning_compressor_actual_operation_mode", "空调数据", "", "空调压缩机实际运行模式", true)
  val air_conditioning_compressor_failure_status = CanSignal("air_conditioning_compressor_failure_status", "空调数据", "", "空调压缩机失效状态", true)
  val air_conditioning_compressor_derating_operation_status = CanSignal("air_conditioning_compressor_derating_operation_status", "空调数据", "", "空调压缩机降级运行状态", true)
  val air_conditioning_operate_command = CanSignal("air_conditioning_operate_command", "空调数据", "", "空调压缩机运行命令", true)
  val remote_vehicle_start_ac_work_command = CanSignal("remote_vehicle_start_ac_work_command", "空调数据", "", "车辆远程启动空调工作指令", true)
  val charge_state_of_interlock_signal_line = CanSignal("charge_state_of_interlock_signal_line", "状态数据", "", "充电高压互锁状态", true)
  val battery_managemen_system_actual_operation_mode = CanSignal("battery_managemen_system_actual_operation_mode", "BMS", "", "BMS实际运行模式", true)
  val discharge_state_of_interlock_signal_line = CanSignal("discharge_state_of_interlock_signal_line", "状态数据", "", "放电高压互锁状态", true)
  val running_state_of_bms = CanSignal("running_state_of_bms", "状态数据", "", "电池管理系统运行状态", true)
  /**
   * chinese_name contains a full-width comma (，), not an ASCII one, so toString still yields
   * exactly five fields matching toStringHeader. An ASCII comma in any field would add an extra
   * split point.
   */
  val actual_exchange_current_with_battery = CanSignal("actual_exchange_current_with_battery", "电池数据", "", "电池实际输入输出电流_负为流入，正为流出", true)
  val dc_charging_enable = CanSignal("dc_charging_enable", "直流充电", "", "直流充电运行使能", true)
  val battery_managemen_system_failure_status = CanSignal("battery_managemen_system_failure_status", "BMS", "", "BMS失效状态", true)
  /**
   * chinese_name is an English sentence ending in a period, and category1 is empty. Neither
   * contains an ASCII comma, so toString gives the_status_of_the_acc_control_unit,,,The ACC mode
   * should be contained in every message sent by ACC.,true.
   */
  val the_status_of_the_acc_control_unit = CanSignal("the_status_of_the_acc_control_unit", "", "", "The ACC mode should be contained in every message sent by ACC.", true)
  val dc_dc_converter_derating_operation_status = CanSignal("dc_dc_converter_derating_operation_status", "状态数据", "", "DCC降级运行模式", true)
  val dc_dc_converter_actual_operation_mode = CanSignal("dc_dc_converter_actual_operation_mode", "DC-DC", "", "DCC实际运行模式", true)
  val ac_charging_system_failure_status = CanSignal("ac_charging_system_failure_status", "交流充电", "", "交流充电系统失效状态", true)
  val ac_charging_inlet_connection_status = CanSignal("ac_charging_inlet_connection_status", "交流充电", "", "交流充电枪连接状态", true)
  val ac_charging_system_actual_operation_mode = CanSignal("ac_charging_system_actual_operation_mode", "交流充电", "", "交流充电系统实际运行模式", true)
  val gear_shifter_fault_level = CanSignal("gear_shifter_fault_level", "换档器", "", "换档器故障等级", true)
  val hv_battery_maximum_cell_temperature = CanSignal("hv_battery_maximum_cell_temperature", "高压电池", "", "最大电芯温度", true)
  val hv_battery_minimum_cell_temperature = CanSignal("hv_battery_minimum_cell_temperature", "高压电池", "", "最小电芯温度", true)
  /**
   * The eng_name joins temperature and validity with no underscore, unlike
   * hv_battery_minimum_cell_temperature_validity below. Lookups must use the name exactly as
   * written here.
   */
  val hv_battery_maximum_cell_temperaturevalidity = CanSignal("hv_battery_maximum_cell_temperaturevalidity", "高压电池", "", "最大电芯温度有效性", true)
  val hv_battery_minimum_cell_temperature_validity = CanSignal("hv_battery_minimum_cell_temperature_validity", "高压电池", "", "最小电芯温度有效性", true)
  val hv_battery_average_cell_temperature_validity = CanSignal("hv_battery_average_cell_temperature_validity", "高压电池", "", "平均电芯温度有效性", true)
  val power_train_actual_operating_mode = CanSignal("power_train_actual_operating_mode", "动力", "", "动力总成运行模式", true)
  val cruise_control_target_speed = CanSignal("cruise_control_target_speed", "整车数据", "", "定速巡航目标速度", true)
  val vehicle_power_consumption_actual_ = CanSignal("vehicle_power_consumption_actual_", "整车数据", "", "车辆实际功率消耗", true)
  val vehicle_actual_drive_mode = CanSignal("vehicle_actual_drive_mode", "整车数据", "", "车辆实际驾驶模式", true)
  val cruise_control_cc_status = CanSignal("cruise_control_cc_status", "状态数据", "", "定速巡航状态", true)
  val vehicle_power_consumption_average = CanSignal("vehicle_power_consumption_average", "整车数据", "", "车辆平均功率消耗", true)
  val gear_shift_inhibited = CanSignal("gear_shift_inhibited", "换档器", "", "换档禁止命令", true)
  val powertrain_control_unit_failure_state = CanSignal("powertrain_control_unit_failure_state", "状态数据", "", "PCU失效状态", true)
  val peristalsis_operation_mode_feedback = CanSignal("peristalsis_operation_mode_feedback", "", "", "蠕动运行模式状态反馈", true)
  val v12_battery_low_voltage_status = CanSignal("v12_battery_low_voltage_status", "状态数据", "", "12V电池低压状态", true)
  val low_voltage_battery_output_current = CanSignal("low_voltage_battery_output_current", "低压电池", "", "低压电池输出电流", true)
  val dc_dc_converter_derating_operation_percentage = CanSignal("dc_dc_converter_derating_operation_percentage", "DC-DC", "", "DCC降级运行百分比", true)
  val low_voltage_battery_actual_voltage = CanSignal("low_voltage_battery_actual_voltage", "低压电池", "", "低压电池实际电压", true)
  val power_recuperation_intensity = CanSignal("power_recuperation_intensity", "动力", "", "能量回收强度", true)
  val long_distance_enable = CanSignal("long_distance_enable", "整车数据", "", "长途模式使能", true)
  val motor_actual_power_tpye = CanSignal("motor_actual_power_tpye", "驱动电机数据", "", "电机实际功率类型", true)
  /**
   * pcu_inlet_coolant_temperature has category1 PCU, while pcu_water_pump_work_status has 状态数据.
   * main prints PCU among the Latin-letter categories, ahead of every Chinese one.
   */
  val pcu_inlet_coolant_temperature = CanSignal("pcu_inlet_coolant_temperature", "PCU", "", "PCU入口冷却液温度", true)
  val drive_range_distance_estimated = CanSignal("drive_range_distance_estimated", "整车数据", "", "预估续驶里程距离", true)
  val drive_range_distance_estimated_validity = CanSignal("drive_range_distance_estimated_validity", "整车数据", "", "预估续驶里程距离有效性", true)
  val pcu_inlet_coolant_temperature_validity = CanSignal("pcu_inlet_coolant_temperature_validity", "PCU", "", "PCU入口冷却液温度有效性", true)
  val motor_actual_power = CanSignal("motor_actual_power", "驱动电机数据", "", "电机实际功率", true)
  val power_cooling_fan_speed_duty = CanSignal("power_cooling_fan_speed_duty", "动力", "", "动力冷却风扇转速占空比", true)
  val key_forbidden = CanSignal("key_forbidden", "整车数据", "", "PEPS提示当前钥匙被禁止", true)
  val peps_fob_num = CanSignal("peps_fob_num", "整车数据", "", "已匹配智能钥匙数量", true)
  val warning_uid_low_battery = CanSignal("warning_uid_low_battery", "报警数据", "", "警告钥匙电量过低", true)
  /**
   * tpms_failure_warning and tpms_abnormal_pressure are in 轮胎数据, not 报警数据, so alarmSignals leaves
   * them out even though their chinese_name mentions 报警.
   */
  val tpms_failure_warning = CanSignal("tpms_failure_warning", "轮胎数据", "", "胎压监测系统失效报警", true)
  val tpms_abnormal_pressure = CanSignal("tpms_abnormal_pressure", "轮胎数据", "", "胎压监测系统不正常压力报警", true)
  val controller_and_sensor_learning_status = CanSignal("controller_and_sensor_learning_status", "状态数据", "", "控制器与胎压传感器匹配状态", true)
  /**
   * The four tyre pressure status signals use 状态数据, while the pressure and temperature values
   * below use 轮胎数据. Filtering on 轮胎数据 would return the values but not these statuses.
   */
  val front_right_pressure_status = CanSignal("front_right_pressure_status", "状态数据", "", "右前胎压状态", true)
  val front_left_pressure_status = CanSignal("front_left_pressure_status", "状态数据", "", "左前胎压状态", true)
  val rear_right_pressure_status = CanSignal("rear_right_pressure_status", "状态数据", "", "右后胎压状态", true)
  val rear_left_pressure_status = CanSignal("rear_left_pressure_status", "状态数据", "", "左后胎压状态", true)
  val front_left_pressure_value = CanSignal("front_left_pressure_value", "轮胎数据", "", "左前胎压值", true)
  val front_right_pressure_value = CanSignal("front_right_pressure_value", "轮胎数据", "", "右前胎压值", true)
  val rear_left_pressure_value = CanSignal("rear_left_pressure_value", "轮胎数据", "", "左后胎压值", true)
  val rear_right_pressure_value = CanSignal("rear_right_pressure_value", "轮胎数据", "", "右后胎压值", true)
  val front_left_tire_temperature_value = CanSignal("front_left_tire_temperature_value", "轮胎数据", "", "左前轮胎温度值", true)
  val front_right_tire_temperature_value = CanSignal("front_right_tire_temperature_value", "轮胎数据", "", "右前轮胎温度值", true)
  val rear_left_tire_temperature_value = CanSignal("rear_left_tire_temperature_value", "轮胎数据", "", "左后轮胎温度值", true)
  val rear_right_tire_temperature_value = CanSignal("rear_right_tire_temperature_value", "轮胎数据", "", "右后轮胎温度值", true)
  val compressor_target_speed = CanSignal("compressor_target_speed", "压缩机数据", "", "压缩机目标转速", true)
  val extended_defrost_active_request = CanSignal("extended_defrost_active_request", "请求数据", "", "强制除霜请求", true)
  val compressor_operate_request = CanSignal("compressor_operate_request", "压缩机数据", "", "压缩机运行请求", true)
  val compressor_operate_enable_command = CanSignal("compressor_operate_enable_command", "压缩机数据", "", "压缩机运行使能命令", true)
  val ac_request_high_voltage_dc_total_power = CanSignal("ac_request_high_voltage_dc_total_power", "交流充电", "", "AC向VCU请求高压直流总功率", true)
  val pump_actual_speed_duty = CanSignal("pump_actual_speed_duty", "水泵数据", "", "水泵实际转速占空比", true)
  val compressor_maximum_allowed_power_comsuption = CanSignal("compressor_maximum_allowed_power_comsuption", "压缩机数据", "", "压缩机最大允许消耗功率", true)
  val pump_actual_speed_duty_validity = CanSignal("pump_actual_speed_duty_validity", "水泵数据", "", "水泵实际转速占空比有效性", true)
  val compressor_failure_mode_operate_status = CanSignal("compressor_failure_mode_operate_status", "状态数据", "", "压缩机失效模式运行状态", true)
  /**
   * This signal and the four after it have category1 BMS. allSignals sorts them among other
   * battery_ names by eng_name, not beside bms_emergency_shutdown_timer, which shares their
   * category.
   */
  val battery_maximum_continuous_discharging_current = CanSignal("battery_maximum_continuous_discharging_current", "BMS", "", "最大持续放电电流", true)
  val battery_managemen_system_under_voltage_status = CanSignal("battery_managemen_system_under_voltage_status", "BMS", "", "BMS欠压状态", true)
  val battery_power_recuperation_maximum_continuous_charging_current = CanSignal("battery_power_recuperation_maximum_continuous_charging_current", "BMS", "", "能量回收最大持续充电电流", true)
  val battery_instantaneous_discharging_current = CanSignal("battery_instantaneous_discharging_current", "BMS", "", "电池最大瞬时放电电流", true)
  val battery_maximum_instantaneous_energy_recovery_current15s = CanSignal("battery_maximum_instantaneous_energy_recovery_current15s", "BMS", "", "能量回收最大瞬时充电电流", true)
  val ac_charging_derating_operation_percentage = CanSignal("ac_charging_derating_operation_percentage", "交流充电", "", "交流充电降级运行百分比", true)
  val ac_charging_system_derating_operation_status = CanSignal("ac_charging_system_derating_operation_status", "交流充电", "", "交流充电系统降级运行模式", true)
  val maximum_of_all_cell_voltages = CanSignal("maximum_of_all_cell_voltages", "电池数据", "", "所有电池包最高电压", true)
  val ac_charging_system_maximum_allowed_charging_voltage = CanSignal("ac_charging_system_maximum_allowed_charging_voltage", "交流充电", "", "交流充电最大允许充电电压", true)
  val average_of_all_cell_voltages = CanSignal("average_of_all_cell_voltages", "电池数据", "", "所有电池包平均电压", true)
  val minimum_of_all_cell_voltages = CanSignal("minimum_of_all_cell_voltages", "电池数据", "", "所有电池包最低电压", true)
  val ac_charging_system_maximum_allowed_charging_current = CanSignal("ac_charging_system_maximum_allowed_charging_current", "交流充电", "", "交流充电最大允许充电电流", true)

  val turn_left_lamp_status = CanSignal("turn_left_lamp_status", "车灯数据", "", "左转向灯状态", true)
  val turn_right_lamp_status = CanSignal("turn_right_lamp_status", "车灯数据", "", "右转向灯状态", true)
  val rear_fog_lamp_status = CanSignal("rear_fog_lamp_status", "车灯数据", "", "后雾灯状态", true)
  val hood_ajar_status = CanSignal("hood_ajar_status", "状态数据", "", "前舱盖微动开关状态", true)
  val trunk_ajar_status = CanSignal("trunk_ajar_status", "状态数据", "", "行李箱开关状态", true)
  val front_left_door_ajar_status = CanSignal("front_left_door_ajar_status", "状态数据", "", "左前门开关状态", true)
  val front_right_door_ajar_status = CanSignal("front_right_door_ajar_status", "状态数据", "", "右前门开关状态", true)
  val rear_left_door_ajar_status = CanSignal("rear_left_door_ajar_status", "状态数据", "", "左后门开关状态", true)
  val rear_right_door_ajar_status = CanSignal("rear_right_door_ajar_status", "状态数据", "", "右后门开关状态", true)
  val fast_charge_ajar_status = CanSignal("fast_charge_ajar_status", "状态数据", "", "快充口盖子状态", true)
  val slow_charge_ajar_status = CanSignal("slow_charge_ajar_status", "状态数据", "", "慢充口盖子状态", true)
  val fuel_ajar_status_reserved = CanSignal("fuel_ajar_status_reserved", "状态数据", "", "燃油口盖子状态 预留", true)
  val doors_lock_latch_over_heat = CanSignal("doors_lock_latch_over_heat", "状态数据", "", "门闩过热", true)
  val position_light_left_on_indicator = CanSignal("position_light_left_on_indicator", "车灯数据", "", "位置灯未关提醒", true)
  val power_train_anti_theft_warning_status_light_on_request = CanSignal("power_train_anti_theft_warning_status_light_on_request", "动力", "", "动力防盗指示灯点亮请求", true)
  val child_lock_status_rl = CanSignal("child_lock_status_rl", "状态数据", "", "儿童锁状态左后", true)
  val front_left_door_lock_status = CanSignal("front_left_door_lock_status", "状态数据", "", "左前门锁状态", true)
  /**
   * chinese_name lists items with the enumeration comma 、, not an ASCII comma, so toString output
   * keeps five fields.
   */
  val front_right_door_and_rear_left_door_and_rear_right_door_lock_status = CanSignal("front_right_door_and_rear_left_door_and_rear_right_door_lock_status", "状态数据", "", "右前、左后、右后门锁状态", true)
  val hood_ajar_status_validity = CanSignal("hood_ajar_status_validity", "状态数据", "", "前舱盖微动开关状态有效性", true)
  val hazard_lamp_status = CanSignal("hazard_lamp_status", "车灯数据", "", "警示灯状态", true)
  val driver_side_trunk_switch_status = CanSignal("driver_side_trunk_switch_status", "状态数据", "", "驾驶侧行李箱开关状态", true)

  val high_beam_lamp_status = CanSignal("high_beam_lamp_status", "车灯数据", "", "远光灯状态", true)
  val low_beam_lamp_status = CanSignal("low_beam_lamp_status", "车灯数据", "", "近光灯状态", true)
  val auto_lamp_function_status = CanSignal("auto_lamp_function_status", "车灯数据", "", "自动大灯功能状态", true)
  val front_fog_lamp_status = CanSignal("front_fog_lamp_status", "车灯数据", "", "前雾灯状态", true)
  val top_lamp_mode_feedbackrelate_to_door_ajar_and_lock_status = CanSignal("top_lamp_mode_feedbackrelate_to_door_ajar_and_lock_status", "状态数据", "", "顶灯点亮模式反馈", true)
  val day_running_light_status = CanSignal("day_running_light_status", "车灯数据", "", "日间行车灯状态", true)
  val brake_lamp_status = CanSignal("brake_lamp_status", "车灯数据", "", "制动灯状态", true)
  val reverselamp_status = CanSignal("reverselamp_status", "车灯数据", "", "倒车灯状态", true)
  val nozzle_heating_status = CanSignal("nozzle_heating_status", "状态数据", "", "喷嘴加热状态", true)
  val beam_lamp_open_warning = CanSignal("beam_lamp_open_warning", "车灯数据", "", "灯光打开提醒", true)
  /**
   * bcm_brake_pedal_status is filed under 车灯数据, while brake_pedal_position uses 制动踏板. A category
   * filter for either value misses the other pedal signal.
   */
  val bcm_brake_pedal_status = CanSignal("bcm_brake_pedal_status", "车灯数据", "", "制动踏板状态_BCM采集并驱动制动灯", true)
  val fuel_lid_control_status_reserved = CanSignal("fuel_lid_control_status_reserved", "状态数据", "", "燃油口状态", true)
  val front_wiper_control = CanSignal("front_wiper_control", "状态数据", "", "前雨刮控制状态", true)
  /**
   * Category1 is 制动踏板, so alarmSignals excludes this warning. wash_liquid_level_warning, two lines
   * down, is in 报警数据 with an empty category2 and is included.
   */
  val brake_liquid_level_warning = CanSignal("brake_liquid_level_warning", "制动踏板", "", "制动液位报警", true)
  val wash_liquid_level_warning = CanSignal("wash_liquid_level_warning", "报警数据", "", "洗涤液位报警信号", true)
  val high_voltage_direct_charging_actual_input_current_ = CanSignal("high_voltage_direct_charging_actual_input_current_", "高压数据", "", "高压直流充电实际输入电流", true)
  val high_voltage_direct_charging_actual_input_voltage = CanSignal("high_voltage_direct_charging_actual_input_voltage", "高压数据", "", "高压直流充电实际输入电压", true)
  val ess_cooling_power_request_enable = CanSignal("ess_cooling_power_request_enable", "电池数据", "", "电池冷却功率需求使能 液态", true)
  val ess_heating_power_request_enable_ = CanSignal("ess_heating_power_request_enable_", "电池数据", "", "电池加热功率需求使能液态", true)
  /**
   * chinese_name starts with a space, as with peristalsis_mode_enable; toString and values both
   * keep it.
   */
  val ess_cooling_power_request = CanSignal("ess_cooling_power_request", "电池数据", "", " 电池冷却功率需求 液态", true)
  val ess_heating_power_request_ = CanSignal("ess_heating_power_request_", "电池数据", "", "电池加热功率需求 液态", true)
  val auxiliary_heating_requested_power = CanSignal("auxiliary_heating_requested_power", "请求数据", "", "外部辅助加热功率请求_预留", true)
  val ess_inlet_coolant_target_temp = CanSignal("ess_inlet_coolant_target_temp", "电池数据", "", "电池实际入水口温度", true)
  val ess_outlet_coolant_target_temp = CanSignal("ess_outlet_coolant_target_temp", "电池数据", "", "电池实际出水口温度", true)
  val dscu_get_memory_success_indication = CanSignal("dscu_get_memory_success_indication", "状态数据", "", "告知提取座椅或倒后镜记忆操作是否成功", true)
  val environment_temperature_validity = CanSignal("environment_temperature_validity", "环境数据", "", "环境温度有效性", true)
  val battery_pump_fail_state = CanSignal("battery_pump_fail_state", "BMS", "", "电池水泵故障信号", true)
  val environment_temperature = CanSignal("environment_temperature", "环境数据", "", "环境温度", true)
  val refrigerant_high_pressure = CanSignal("refrigerant_high_pressure", "冷媒高压", "", "冷媒高压侧压力", true)
  val refrigerant_high_pressure_validity = CanSignal("refrigerant_high_pressure_validity", "冷媒高压", "", "冷媒高压侧压力有效性", true)
  /**
   * btms_oil_level_warning_flag carries category1 BTMS, while btms_failure_state and
   * btms_actual_work_status use 状态数据, so the btms_ prefix does not decide category.
   */
  val btms_oil_level_warning_flag = CanSignal("btms_oil_level_warning_flag", "BTMS", "", "油位报警标志", true)
  val high_voltage_heating_operating_state_for_battery_actual_ = CanSignal("high_voltage_heating_operating_state_for_battery_actual_", "状态数据", "", "电池用高压加热运行状态", true)
  val btms_failure_state = CanSignal("btms_failure_state", "状态数据", "", "BTMS失效状态", true)
  val high_voltage_heating_for_battery_actual_consumed_power = CanSignal("high_voltage_heating_for_battery_actual_consumed_power", "高压数据", "", "电池用高压加热实际消耗功率", true)
  val btms_request_high_voltage_dc_total_power = CanSignal("btms_request_high_voltage_dc_total_power", "BTMS", "", "BTMS向VCU请求高压直流总功率", true)
  val high_voltage_heating_for_battery_device_internal_temperature = CanSignal("high_voltage_heating_for_battery_device_internal_temperature", "高压数据", "", "电池用高压加热内部温度", true)
  val high_voltage_heating_for_battery_failure_status = CanSignal("high_voltage_heating_for_battery_failure_status", "状态数据", "", "电池用高压加热失效状态", true)
  val battery_high_voltage_heating_actual_input_power = CanSignal("battery_high_voltage_heating_actual_input_power", "BMS", "", "电池高压加热实际输入功率", true)
  val btms_fuel_heater_status = CanSignal("btms_fuel_heater_status", "BTMS", "", "燃油加热器实际工作状态", true)
  val btms_hv_ptc_status = CanSignal("btms_hv_ptc_status", "BTMS", "", "BTMS PTC工作状态", true)
  val btms_heating_power_request_in_percent = CanSignal("btms_heating_power_request_in_percent", "BTMS", "", "BTMS PTC加热功率百分比", true)
  val ecv1_response_data1 = CanSignal("ecv1_response_data1", "BTMS", "", "BTMS ECV1当前位置", true)
  val ecv2_response_data1 = CanSignal("ecv2_response_data1", "BTMS", "", "BTMS ECV2当前位置", true)
  val ecv4_response_data1 = CanSignal("ecv4_response_data1", "BTMS", "", "BTMS ECV4当前位置", true)
  val inside_air_pm25_value = CanSignal("inside_air_pm25_value", "环境数据", "", "车内空气PM2.5值", true)

  val ion_working_status = CanSignal("ion_working_status", "状态数据", "", "负离子工作状态", true)
  val fragrance_working_status = CanSignal("fragrance_working_status", "状态数据", "", "香氛系统工作状态", true)
  val outside_air_quality_level = CanSignal("outside_air_quality_level", "环境数据", "", "车外空气质量等级", true)
  val front_left_seat_heating_temperature_reserved = CanSignal("front_left_seat_heating_temperature_reserved", "温度数据", "", "左前座椅加热温度 预留", true)
  val fragrance_enable_feedback = CanSignal("fragrance_enable_feedback", "", "", "香粉使能设置反馈", true)
  val inlet_electronic_lock_status = CanSignal("inlet_electronic_lock_status", "状态数据", "", "充电枪电子锁状态", true)
  val inlet_l1_voltage_status = CanSignal("inlet_l1_voltage_status", "状态数据", "", "充电枪L1电压状态", true)

  val inlet_temperature = CanSignal("inlet_temperature", "温度数据", "", "充电枪温度", true)

  /**
   * 开关数据 holds these switches and cruise_main_switch above. parking_by_phone_active is 开关数据, while
   * parking_by_phone_active_feedback has an empty category1.
   */
  val forward_collision_warning_enable_switch = CanSignal("forward_collision_warning_enable_switch", "开关数据", "", "前碰撞预警使能开关", true)
  val rear_cross_traffic_alarmrcta_enable_switch = CanSignal("rear_cross_traffic_alarmrcta_enable_switch", "开关数据", "", "后部交通穿行警告使能开关", true)
  val lane_departure_warning_work_mode_switch = CanSignal("lane_departure_warning_work_mode_switch", "开关数据", "", "道路偏离警告工作模式开关", true)
  val blind_spot_monitoring_bsd_enable_switch = CanSignal("blind_spot_monitoring_bsd_enable_switch", "开关数据", "", "盲点监测BSD使能开关", true)
  val parking_by_phone_active = CanSignal("parking_by_phone_active", "开关数据", "", "手机泊车激活", true)
  /**
   * The name key is "parking_position_setting2", not the val name.
   */
  val parking_position_setting = CanSignal("parking_position_setting2", "", "", "泊车位置设定", true)
  val abnormal_vibration_signal = CanSignal("abnormal_vibration_signal", "报警数据", "", "异常震动信号", true)
  /**
   * Category1 is empty, as for parking_position_setting above, so main ignores it and alarmSignals
   * skips it.
   */
  val user_controlling_the_remote_parking_processvia_phone = CanSignal("user_controlling_the_remote_parking_processvia_phone", "", "", "用户正在掌控泊车过程", true)

  /**
   * drive_motor_status is a separate key from driver_motor_state. Both have chinese_name 驱动电机状态,
   * but the category1 differs and this one has no scaleOffset, so only driver_motor_state appears
   * in numberMetas.
   */
  val drive_motor_status = CanSignal("drive_motor_status", "状态数据", "", "驱动电机状态", true)
  /**
   * Same chinese_name as driver_motor_ctl_temp further down, with category1 驱动电机数据 in both. The
   * eng_names differ, so both are kept and neither is numeric.
   */
  val drive_motor_control_unit_temperature = CanSignal("drive_motor_control_unit_temperature", "驱动电机数据", "", "驱动电机控制器温度", true)
  val btms_actual_work_status = CanSignal("btms_actual_work_status", "状态数据", "", "BTMS实际工作状态", true)

  // 通用报警标志
  val alarm_common_brk = CanSignal("alarm_common_brk", "报警数据", "通用报警标志", "制动系统报警", false,event_code=Option("gb_0014"))
  /**
   * event_code gb_0015 gives 15 once the gb_00 prefix is stripped, so this is bit 14:
   * bitSettedMap(16384) sets only this signal.
   */
  val alarm_common_dcdc_st = CanSignal("alarm_common_dcdc_st", "报警数据", "通用报警标志", "DC~DC状态报警", false,event_code=Option("gb_0015"))
  /**
   * gb_0013 makes this bit 12, so a value of 4096 sets it alone.
   */
  val alarm_common_dcdc_temp = CanSignal("alarm_common_dcdc_temp", "报警数据", "通用报警标志", "DC~DC温度报警", false,event_code=Option("gb_0013"))
  /**
   * gb_0018 places this at bit 17 (value 131072), second to last among the coded signals.
   */
  val alarm_common_driver_motor_temp = CanSignal("alarm_common_driver_motor_temp", "报警数据", "通用报警标志", "驱动电机温度报警", false,event_code=Option("gb_0018"))
  val alarm_common_dmc_temp = CanSignal("alarm_common_dmc_temp", "报警数据", "通用报警标志", "驱动电机控制器温度报警", false,event_code=Option("gb_0016"))
  /**
   * gb_0019 is the highest code, so this is bit 18 (value 262144), the last coded bit; only
   * alarm_common_flag sorts after it.
   */
  val alarm_common_esd_charge_over = CanSignal("alarm_common_esd_charge_over", "报警数据", "通用报警标志", "车载储能装置类型过充", false,event_code=Option("gb_0019"))
  /**
   * gb_003 strips to 3, giving bit 2 (value 4). Codes are compared as integers, so gb_003 comes
   * before gb_0010 even though "gb_0010" < "gb_003" as strings. Each event_code on an
   * alarm_common_ signal must be gb_00 followed only by digits, or toInt throws
   * NumberFormatException in generalAlarmSignals.
   */
  val alarm_common_esd_high = CanSignal("alarm_common_esd_high", "报警数据", "通用报警标志", "车载储能装置类型过压报警", false,event_code=Option("gb_003"))
  val alarm_common_esd_low = CanSignal("alarm_common_esd_low", "报警数据", "通用报警标志", "车载储能装置类型欠压报警", false,event_code=Option("gb_004"))
  /**
   * gb_0010 strips to 10, so this is bit 9 (value 512). A value of 516 = 512 + 4 sets this signal
   * and alarm_common_esd_high.
   */
  val alarm_common_esd_unmatch = CanSignal("alarm_common_esd_unmatch", "报警数据", "通用报警标志", "可充电储能系统不匹配报警", false,event_code=Option("gb_0010"))
  /**
   * This signal has no event_code and an empty chinese_name, yet generalAlarmSignals still gives it
   * a bit, the last one, because it selects by the alarm_common_ prefix alone. Counting it, there
   * are 20 alarm_common_ signals, so bits 0 to 19 are read.
   */
  val alarm_common_flag = CanSignal("alarm_common_flag", "报警数据", "通用报警标志", "", false)
  /**
   * gb_0017 gives bit 16. Each code here is unique. Two alarm_common_ signals with one code, or a
   * second one without a code, would tie in sortBy. Ties keep the iteration order of the hash map
   * behind name_signal, so their bit positions would not be fixed.
   */
  val alarm_common_hvil_st = CanSignal("alarm_common_hvil_st", "报警数据", "通用报警标志", "高压互锁状态报警", false,event_code=Option("gb_0017"))
  /**
   * gb_0012 gives bit 11 (value 2048).
   */
  val alarm_common_insulation = CanSignal("alarm_common_insulation", "报警数据", "通用报警标志", "绝缘报警", false,event_code=Option("gb_0012"))
  val alarm_common_sc_consistency = CanSignal("alarm_common_sc_consistency", "报警数据", "通用报警标志", "电池单体一致性差报警", false,event_code=Option("gb_0011"))
  /**
   * gb_006 gives bit 5 (value 32).
   */
  val alarm_common_sc_high = CanSignal("alarm_common_sc_high", "报警数据", "通用报警标志", "单体电池过压报警", false,event_code=Option("gb_006"))
  val alarm_common_sc_low = CanSignal("alarm_common_sc_low", "报警数据", "通用报警标志", "单体电池欠压报警", false,event_code=Option("gb_007"))
  val alarm_common_soc_high = CanSignal("alarm_common_soc_high", "报警数据", "通用报警标志", "SOC过高报警", false,event_code=Option("gb_008"))
  val alarm_common_soc_hop = CanSignal("alarm_common_soc_hop", "报警数据", "通用报警标志", "SOC跳变报警", false,event_code=Option("gb_009"))
  /**
   * gb_005 gives bit 4 (value 16), so it sorts between alarm_common_esd_low (bit 3) and
   * alarm_common_sc_high (bit 5), not in val-name order.
   */
  val alarm_common_soc_low = CanSignal("alarm_common_soc_low", "报警数据", "通用报警标志", "SOC低报警", false,event_code=Option("gb_005"))
  /**
   * gb_001 is the lowest code, so this is bit 0: any odd value sets it, for example 1, 3 or
   * 524289.
   */
  val alarm_common_temperature_diff = CanSignal("alarm_common_temperature_diff", "报警数据", "通用报警标志", "温度差异报警", false,event_code=Option("gb_001"))
  val alarm_common_temperature_high = CanSignal("alarm_common_temperature_high", "报警数据", "通用报警标志", "电池高温报警", false,event_code=Option("gb_002"))
  /**
   * This signal and the other alarm_*_cnt and alarm_*_list signals have a non-empty category2, so
   * alarmSignals leaves them out.
   */
  val alarm_driver_motor_cnt = CanSignal("alarm_driver_motor_cnt", "报警数据", "驱动电机故障总数N2", "", false)
  /**
   * alarm_driver_motor_list and alarm_eng_list share category2 驱动电机故障代码列表 and differ only in
   * eng_name, so category2 cannot tell them apart. The two counts differ in category2 only by
   * their N2 and N3 suffixes.
   */
  val alarm_driver_motor_list = CanSignal("alarm_driver_motor_list", "报警数据", "驱动电机故障代码列表", "", false)
  val alarm_eng_cnt = CanSignal("alarm_eng_cnt", "报警数据", "驱动电机故障总数N3", "", false)
  val alarm_eng_list = CanSignal("alarm_eng_list", "报警数据", "驱动电机故障代码列表", "", false)
  /**
   * Unlike its neighbours, this count has an empty category2, with its text in chinese_name
   * instead. alarmSignals therefore includes it.
   */
  val alarm_esd_cnt = CanSignal("alarm_esd_cnt", "报警数据", "", "可充电储能装置故障总数", false)
  /**
   * alarm_esd_list keeps its text in category2, so alarmSignals excludes it even though the
   * matching count, alarm_esd_cnt, is included.
   */
  val alarm_esd_list = CanSignal("alarm_esd_list", "报警数据", "可充电储能装置故障代码列表", "", false)
  /**
   * Only min and max are named here; the remaining NumberMeta arguments take their defaults.
   */
  val alarm_level_highest = CanSignal("alarm_level_highest", "报警数据", "最高报警等级", "", false, scaleOffset = Option(NumberMeta(min = 0, max = 3)))
  /**
   * None of the alarm_*_cnt signals has a scaleOffset, so numberMetas gives no range for them,
   * unlike alarm_level_highest just above.
   */
  val alarm_others_cnt = CanSignal("alarm_others_cnt", "报警数据", "其他故障总数N4", "", false)
  val alarm_others_list = CanSignal("alarm_others_list", "报警数据", "其他故障代码列表", "", false)

  /**
   * Every meta below whose second argument is fractional (0.1, 0.01, 0.001, 0.000001) also passes
   * DoubleType. The ones stepping by 1, or giving only min and max, leave it out. Keep that
   * pairing when adding a scaled signal.
   */
  val data_battery_sc_volt_highest = CanSignal("data_battery_sc_volt_highest", "极值数据", "电池单体电压最高值", "", false, scaleOffset = Option(NumberMeta(0, 0.001, 0, 15000, DoubleType)))
  /**
   * The _seq signals in this group are non-numeric, while their values have metas. valueOf returns
   * them, but numberMetas.get gives None for each.
   */
  val data_battery_sc_volt_highest_seq = CanSignal("data_battery_sc_volt_highest_seq", "极值数据", "最高电压电池单体代号", "", false)
  val data_battery_sc_volt_lowest = CanSignal("data_battery_sc_volt_lowest", "极值数据", "电池单体电压最低值", "", false, scaleOffset = Option(NumberMeta(0, 0.001, 0, 15000, DoubleType)))
  val data_battery_sc_volt_lowest_seq = CanSignal("data_battery_sc_volt_lowest_seq", "极值数据", "最低电压电池单体代号", "", false)
  val data_battery_subsys_temperature_highest_seq = CanSignal("data_battery_subsys_temperature_highest_seq", "极值数据", "最高温度子系统号", "", false)
  val data_battery_subsys_temperature_lowest_seq = CanSignal("data_battery_subsys_temperature_lowest_seq", "极值数据", "最低温度子系统号", "", false)
  val data_battery_subsys_volt_highest_seq = CanSignal("data_battery_subsys_volt_highest_seq", "极值数据", "最高电压电池子系统号", "", false)
  val data_battery_subsys_volt_lowest_seq = CanSignal("data_battery_subsys_volt_lowest_seq", "极值数据", "最低电压电池子系统号", "", false)
  /**
   * Same meta as data_battery_temperature_lowest below; esd_temperature_probe_list uses it with
   * isArr = true added.
   */
  val data_battery_temperature_highest = CanSignal("data_battery_temperature_highest", "极值数据", "最高温度值", "", false, scaleOffset = Option(NumberMeta(40, 1, 0, 250)))
  val data_battery_temperature_lowest = CanSignal("data_battery_temperature_lowest", "极值数据", "最低温度值", "", false, scaleOffset = Option(NumberMeta(40, 1, 0, 250)))
  val data_battery_temperature_probe_highest_seq = CanSignal("data_battery_temperature_probe_highest_seq", "极值数据", "最高温度探针序号", "", false)
  val data_battery_temperature_probe_lowest_seq = CanSignal("data_battery_temperature_probe_lowest_seq", "极值数据", "最低温度探针序号", "", false)

  /**
   * driver_motor keeps its text in category2 with an empty chinese_name, while most signals from
   * driver_motor_ctl_dc_curr on put it in chinese_name. toString shows the difference as
   * driver_motor,驱动电机数据,驱动电机,,false.
   */
  val driver_motor = CanSignal("driver_motor", "驱动电机数据", "驱动电机", "", false)
  /**
   * driver_motor_seq uses the same bounds as this count, 1 to 253.
   */
  val driver_motor_cnt = CanSignal("driver_motor_cnt", "驱动电机数据", "驱动电机个数", "", false, scaleOffset = Option(NumberMeta(min = 1, max = 253)))
  val driver_motor_ctl_dc_curr = CanSignal("driver_motor_ctl_dc_curr", "驱动电机数据", "", "电机控制器直流母线电流", false, scaleOffset = Option(NumberMeta(1000, 0.1, 0, 20000, DoubleType)))
  val driver_motor_ctl_temp = CanSignal("driver_motor_ctl_temp", "驱动电机数据", "", "驱动电机控制器温度", false)
  /**
   * driver_motor_ctl_volt and driver_motor_volt are separate keys in numberMetas with different
   * metas. A lookup by one name never yields the other's bounds.
   */
  val driver_motor_ctl_volt = CanSignal("driver_motor_ctl_volt", "驱动电机数据", "", "电机控制器输入电压", false, scaleOffset = Option(NumberMeta(0, 0.1, 0, 60000, DoubleType)))
  val driver_motor_seq = CanSignal("driver_motor_seq", "驱动电机数据", "", "驱动电机序号", false, scaleOffset = Option(NumberMeta(min = 1, max = 253)))
  /**
   * Same first, third and fourth arguments as driver_motor_torq, but with a step of 1 and no
   * DoubleType, in keeping with the pairing rule for integer steps.
   */
  val driver_motor_spd = CanSignal("driver_motor_spd", "驱动电机数据", "", "驱动电机转速", false, scaleOffset = Option(NumberMeta(20000, 1, 0, 65531)))
  /**
   * Bounds 1 to 4, the same as veh_charge_state. Each builds its own NumberMeta, so changing one
   * leaves the other as it is.
   */
  val driver_motor_state = CanSignal("driver_motor_state", "驱动电机数据", "", "驱动电机状态", false, scaleOffset = Option(NumberMeta(min = 1, max = 4)))
  val driver_motor_temp = CanSignal("driver_motor_temp", "驱动电机数据", "", "驱动电机温度", false)
  /**
   * driver_motor_torq, driver_motor_volt and driver_motor_mother_curr each pass NumberMeta(20000,
   * 0.1, 0, 65531, DoubleType) as a separate instance. Editing one signal's meta leaves the other
   * two unchanged.
   */
  val driver_motor_torq = CanSignal("driver_motor_torq", "驱动电机数据", "", "驱动电机转矩", false, scaleOffset = Option(NumberMeta(20000, 0.1, 0, 65531, DoubleType)))
  val driver_motor_volt = CanSignal("driver_motor_volt", "驱动电机数据", "", "电机电压", false, scaleOffset = Option(NumberMeta(20000, 0.1, 0, 65531, DoubleType)))

  val driver_motor_mother_curr = CanSignal("driver_motor_mother_curr", "驱动电机数据", "", "电机母线电流", false, scaleOffset = Option(NumberMeta(20000, 0.1, 0, 65531, DoubleType)))
  /**
   * Shares category2 燃料消耗率 with fuel_battery_consumption, but only that one has a meta.
   * numberMetas.get("driver_motor_consumption") gives None.
   */
  val driver_motor_consumption = CanSignal("driver_motor_consumption", "驱动电机数据", "燃料消耗率", "", false)

  /**
   * esd_curr is non-numeric even though esd_volt, in the same category 可充电储能装置电压数据, has a meta.
   */
  val esd_curr = CanSignal("esd_curr", "可充电储能装置电压数据", "", "可充电储能装置电流", false)
  val esd_frame_sc_cnt = CanSignal("esd_frame_sc_cnt", "可充电储能装置电压数据", "", "本帧单体电池总数", false)
  val esd_frame_sc_list = CanSignal("esd_frame_sc_list", "可充电储能装置电压数据", "", "单体电池电压", false)
  val esd_frame_start = CanSignal("esd_frame_start", "可充电储能装置电压数据", "", "本帧起始电池序号", false)
  val esd_sc_cnt = CanSignal("esd_sc_cnt", "可充电储能装置电压数据", "", "单体电池总数", false)
  /**
   * esd_temperature_probe_cnt, esd_temperature_probe_list and esd_temperature_subsys_seq share
   * category2 可充电储能子系统温度信息列表, while esd_temperature_subsys_cnt leaves category2 empty.
   */
  val esd_temperature_probe_cnt = CanSignal("esd_temperature_probe_cnt", "可充电储能装置温度数据", "可充电储能子系统温度信息列表", "可充电储能温度探针个数", false)
  /**
   * The meta is passed positionally as the sixth constructor argument, scaleOffset. It is the only
   * one in this object not given by name.
   */
  val esd_temperature_probe_list = CanSignal("esd_temperature_probe_list", "可充电储能装置温度数据", "可充电储能子系统温度信息列表", "可充电储能子系统各温度探针测到的温度值", false, Option(NumberMeta(40, 1, 0, 250, isArr = true)))
  val esd_temperature_subsys_cnt = CanSignal("esd_temperature_subsys_cnt", "可充电储能装置温度数据", "", "可充电储能子系统个数", false)
  val esd_temperature_subsys_seq = CanSignal("esd_temperature_subsys_seq", "可充电储能装置温度数据", "可充电储能子系统温度信息列表", "可充电储能子系统号", false)
  /**
   * Same meta as data_battery_sc_volt_highest and data_battery_sc_volt_lowest, with isArr = true
   * added.
   */
  val esd_volt = CanSignal("esd_volt", "可充电储能装置电压数据", "", "可充电储能装置电压", false, scaleOffset = Option(NumberMeta(0, 0.001, 0, 15000, DoubleType, isArr = true)))
  /**
   * esd_volt_subsys_cnt puts its label in category2 and leaves chinese_name empty.
   * esd_volt_subsys_seq on the next line does the reverse, so the two fields cannot be relied on
   * to hold the label.
   */
  val esd_volt_subsys_cnt = CanSignal("esd_volt_subsys_cnt", "可充电储能装置电压数据", "可充电储能子系统个数", "", false)
  val esd_volt_subsys_seq = CanSignal("esd_volt_subsys_seq", "可充电储能装置电压数据", "", "可充电储能子系统号", false)

  /**
   * The only numeric fuel_battery_ signal, so numberMetas holds no other key with that prefix.
   */
  val fuel_battery_consumption = CanSignal("fuel_battery_consumption", "燃料电池数据", "燃料消耗率", "", false, scaleOffset = Option(NumberMeta(0, 0.01, 0, 60000, DoubleType)))
  /**
   * From fuel_battery_curr to fuel_rate, every signal keeps its label in category2 and leaves
   * chinese_name empty. toString gives, for instance, fuel_battery_curr,燃料电池数据,燃料电池电流,,false.
   */
  val fuel_battery_curr = CanSignal("fuel_battery_curr", "燃料电池数据", "燃料电池电流", "", false)
  val fuel_battery_high_pressure_dcdc_st = CanSignal("fuel_battery_high_pressure_dcdc_st", "燃料电池数据", "高压DC/DC状态", "", false)
  /**
   * Looked up as "fuel_battery_hyd_concentration_max". The _seq signal below likewise uses
   * concentration, not potency, in its eng_name.
   */
  val fuel_battery_hyd_potency_max = CanSignal("fuel_battery_hyd_concentration_max", "燃料电池数据", "氢气最高浓度", "", false)
  val fuel_battery_hyd_potency_max_seq = CanSignal("fuel_battery_hyd_concentration_max_seq", "燃料电池数据", "氢气最高浓度传感器代号", "", false)
  val fuel_battery_hyd_pressure_max = CanSignal("fuel_battery_hyd_pressure_max", "燃料电池数据", "氢气最高压力", "", false)
  val fuel_battery_hyd_pressure_max_seq = CanSignal("fuel_battery_hyd_pressure_max_seq", "燃料电池数据", "氢气最高压力传感器代号", "", false)
  val fuel_battery_hyd_temperature_max = CanSignal("fuel_battery_hyd_temperature_max", "燃料电池数据", "氢系统中最高温度", "", false)
  val fuel_battery_temperature_probe_cnt = CanSignal("fuel_battery_temperature_probe_cnt", "燃料电池数据", "燃料电池温度探针总数", "", false)
  val fuel_battery_temperature_probe_data = CanSignal("fuel_battery_temperature_probe_data", "燃料电池数据", "探针温度值", "", false)
  val fuel_battery_volt = CanSignal("fuel_battery_volt", "燃料电池数据", "燃料电池电压", "", false)
  val fuel_rate = CanSignal("fuel_rate", "燃料电池数据", "消耗率", "", false)

  /**
   * 90 * 10000000 is evaluated in Int arithmetic and gives 900000000, which is below Int.MaxValue
   * (2147483647).
   */
  val loc_lat84 = CanSignal("loc_lat84", "车辆位置数据", "纬度", "", false, scaleOffset = Option(NumberMeta(0, 0.000001, 0, 90 * 10000000, DoubleType)))
  /**
   * 180 * 10000000 gives 1800000000 in Int arithmetic, still under Int.MaxValue (2147483647). A
   * left factor of 215 or more would overflow (215 * 10000000 = 2150000000) before the value
   * reaches NumberMeta.
   */
  val loc_lon84 = CanSignal("loc_lon84", "车辆位置数据", "经度", "", false, scaleOffset = Option(NumberMeta(0, 0.000001, 0, 180 * 10000000, DoubleType)))
  /**
   * Integer.parseInt("111", 2) parses the string as binary, so max is 7.
   */
  val loc_st = CanSignal("loc_st", "车辆位置数据", "定位状态", "定位状态", false, scaleOffset = Option(NumberMeta(min = 0, max = Integer.parseInt("111", 2))))

  /**
   * Filed under 燃料电池数据 though its eng_name has no fuel_ prefix. Its category2 text pairs with
   * fuel_battery_hyd_temperature_max, but nothing in code links the two.
   */
  val probe_code_of_high_temperature = CanSignal("probe_code_of_high_temperature", "燃料电池数据", "氢系统中最高温度探针代号", "", false)
  /**
   * Category1 系统 is also used by system_power_mode and system_power_mode_validity, so main prints
   * 系统 once for all of them.
   */
  val sys_command_code = CanSignal("sys_command_code", "系统", "命令代码", "", false)
  /**
   * sys_data_type and sys_message_type have empty category2 and chinese_name, so only eng_name
   * identifies them; toString gives sys_data_type,系统,,,false.
   */
  val sys_data_type = CanSignal("sys_data_type", "系统", "", "", false)
  /**
   * Its category2 matches the alarm_common_ signals, but its eng_name lacks that prefix, so
   * generalAlarmSignals never picks it up. Category1 系统 keeps it out of alarmSignals as well.
   */
  val sys_general_alarm_sign = CanSignal("sys_general_alarm_sign", "系统", "通用报警标志", "", false)
  /**
   * sys_high_alarm_level is non-numeric, while alarm_level_highest carries the 0 to 3 range.
   * Bounds come from numberMetas only under the latter's name.
   */
  val sys_high_alarm_level = CanSignal("sys_high_alarm_level", "系统", "最高报警级别", "", false)
  val sys_message_type = CanSignal("sys_message_type", "系统", "", "", false)
  /**
   * Bounds 1 to 4, named by min and max only, so no DoubleType is passed.
   */
  val veh_charge_state = CanSignal("veh_charge_state", "整车数据", "", "充电状态", false, scaleOffset = Option(NumberMeta(min = 1, max = 4)))
  val veh_curr = CanSignal("veh_curr", "整车数据", "", "总电流", false, scaleOffset = Option(NumberMeta(1000, 0.1, 0, 20000, DoubleType)))

  /**
   * Same meta as veh_curr and driver_motor_ctl_dc_curr.
   */
  val driver_motor_curr = CanSignal("driver_motor_curr", "电机数据", "总电流", "", false, scaleOffset = Option(NumberMeta(1000, 0.1, 0, 20000, DoubleType)))

  /**
   * veh_dcdc_state has bounds 1 to 2, the narrowest range in this object. Its category2 DC-DC状态 is
   * not the DC-DC category1 used by dc_dc_temperature.
   */
  val veh_dcdc_state = CanSignal("veh_dcdc_state", "整车数据", "DC-DC状态", "", false, scaleOffset = Option(NumberMeta(min = 1, max = 2)))
  /**
   * "111111" read in base 2 gives a max of 63.
   */
  val veh_gear = CanSignal("veh_gear", "整车数据", "", "挡位", false, scaleOffset = Option(NumberMeta(min = 0, max = Integer.parseInt("111111", 2))))
  /**
   * Integer bounds 0 to 60000 only, the same max as driver_motor_ctl_volt but without its
   * fractional step or DoubleType.
   */
  val veh_insulation = CanSignal("veh_insulation", "整车数据", "", "绝缘电阻", false, scaleOffset = Option(NumberMeta(min = 0, max = 60000)))
  /**
   * Max 9999999 with a 0.1 step and DoubleType, the same pattern as veh_spd and veh_volt, which
   * differ only in max (2200 and 10000).
   */
  val veh_odo = CanSignal("veh_odo", "整车数据", "", "累计里程", false, scaleOffset = Option(NumberMeta(0, 0.1, 0, 9999999, DoubleType)))
  /**
   * veh_pedal_deep runs 1 to 100 and veh_pedal_state 1 to 101. Both keep their labels in category2
   * and leave chinese_name empty.
   */
  val veh_pedal_deep = CanSignal("veh_pedal_deep", "整车数据", "加速踏板行程值", "", false, scaleOffset = Option(NumberMeta(min = 1, max = 100)))
  val veh_pedal_state = CanSignal("veh_pedal_state", "整车数据", "制动踏板状态", "", false, scaleOffset = Option(NumberMeta(min = 1, max = 101)))
  val veh_run_mode = CanSignal("veh_run_mode", "整车数据", "", "运行模式", false, scaleOffset = Option(NumberMeta(min = 1, max = 3)))
  /**
   * veh_soc starts at 0, while veh_pedal_deep starts at 1, even though both top out at 100.
   */
  val veh_soc = CanSignal("veh_soc", "整车数据", "", "SOC", false, scaleOffset = Option(NumberMeta(min = 0, max = 100)))
  val veh_spd = CanSignal("veh_spd", "整车数据", "", "车速", false, scaleOffset = Option(NumberMeta(0, 0.1, 0, 2200, DoubleType)))
  val veh_state = CanSignal("veh_state", "整车数据", "", "车辆状态", false, scaleOffset = Option(NumberMeta(min = 1, max = 3)))
  val veh_volt = CanSignal("veh_volt", "整车数据", "", "总电压", false, scaleOffset = Option(NumberMeta(0, 0.1, 0, 10000, DoubleType)))
  /**
   * vin has an empty category2 and chinese_name, so toString gives vin,整车数据,,,false. vin_type
   * sorts right after it in allSignals, since vin is its prefix.
   */
  val vin = CanSignal("vin", "整车数据", "", "", false)

  /**
   * tmp1 to tmp3 share category 其他 with the yu_liu signals, and each chinese_name repeats its
   * eng_name.
   */
  val tmp1 = CanSignal("tmp1", "其他", "", "tmp1", false)
  val tmp2 = CanSignal("tmp2", "其他", "", "tmp2", false)
  val tmp3 = CanSignal("tmp3", "其他", "", "tmp3", false)
  val vin_type = CanSignal("vin_type", "整车数据", "", "vin_type", false)

  /**
   * Lists the first five constructor fields in declaration order. scaleOffset and event_code get
   * no column, so a row written under this header must give those five fields in the same order.
   */
  def toStringHeader = "eng_name" :: "category1" :: "category2" :: "chinese_name" :: "is_qb" :: Nil

  /**
   * Builds the alarm flags from one integer. Each argument is the flag bitSettedMap computed for
   * the named signal, so the order of arguments here decides which constructor parameter gets
   * which alarm; the bit positions do not. map(...) throws NoSuchElementException for a missing
   * key. That cannot happen while every signal named here keeps the alarm_common_ prefix in its
   * eng_name. Each call runs the reflective scan in allSignals again.
   */
  def value2SysGeneralAlarmSign(value: Int): SysGeneralAlarmSign = {
    // bitSettedMap is keyed by the instances read from this object's fields, and the vals used
    // below are those same instances, so each map(...) lookup matches. Example: value = 8192 (bit
    // 13) marks only alarm_common_brk, whose code gb_0014 sorts fourteenth, so the first argument
    // is true and the other nineteen are false.
    val map = bitSettedMap(value)
    // Arguments follow the alphabetical order of the val names, not bit order.
    // alarm_common_temperature_diff holds bit 0 yet is the nineteenth argument, and
    // alarm_common_flag holds bit 19 yet is the tenth. So value = 1 sets only the nineteenth
    // argument.
    new SysGeneralAlarmSign(map(alarm_common_brk), map(alarm_common_dcdc_st), map(alarm_common_dcdc_temp)
      , map(alarm_common_driver_motor_temp), map(alarm_common_dmc_temp), map(alarm_common_esd_charge_over), map(alarm_common_esd_high)
      , map(alarm_common_esd_low), map(alarm_common_esd_unmatch), map(alarm_common_flag), map(alarm_common_hvil_st), map(alarm_common_insulation)
      , map(alarm_common_sc_consistency), map(alarm_common_sc_high), map(alarm_common_sc_low), map(alarm_common_soc_high), map(alarm_common_soc_hop)
      , map(alarm_common_soc_low), map(alarm_common_temperature_diff), map(alarm_common_temperature_high))
  }

  /**
   * The general alarm signals in bit order: bit n is the alarm_common_ signal whose event_code is
   * gb_00(n+1); alarm_common_flag, which has no event_code, comes after them.
   */
  def generalAlarmSignals: Seq[CanSignal] = name_signal.filterKeys(_.startsWith("alarm_common_")).values.toSeq
    .sortBy(_.event_code.fold(Int.MaxValue)(_.stripPrefix("gb_00").toInt))

  // the i-th general alarm signal is set when bit i of value is 1
  def bitSettedMap(value: Int): Map[CanSignal, Boolean] = {
    // Worked example: value = 6 is binary 110. Index 0 gives (6 >> 0) & 1 = 0, so false; index 1
    // gives (6 >> 1) & 1 = 1, so true; index 2 also gives 1, so true. Only the low 20 bits are
    // read, so higher bits and the sign bit of a negative value make no difference. A value of 0
    // gives false for every signal.
    generalAlarmSignals.zipWithIndex.map { case (signal, index) => (signal, ((value >> index) & 1) == 1) }.toMap
  }

  /**
   * This is a def, so every call repeats the reflective scan and builds a new map. If two signals
   * share an eng_name, toMap keeps only the later one in sorted order. For equal names, sorted
   * order falls back to reflection order, which the JVM does not specify, so which signal survives
   * is not fixed.
   */
  def name_signal: Map[String, CanSignal] = allSignals.map(s => (s.eng_name, s)).toMap

  /**
   * Keyed by case-class equality rather than by name, so every distinct signal keeps its own
   * entry. When names repeat, this map and name_signal are not inverses of each other.
   */
  def signal_name: Map[CanSignal, String] = allSignals.map(s => (s, s.eng_name)).toMap

  /**
   * Reads this object's fields reflectively. The vals are private fields, so setAccessible(true)
   * comes before f.get. CanSignal is passed as the receiver because these are fields of this
   * object. This must not run while the object is still initialising: fields not yet assigned are
   * null, and sortBy(_.eng_name) would then throw NullPointerException. A val in this object that
   * calls it must therefore come after every signal declaration. The sort turns the unspecified
   * reflection order into String order by eng_name.
   */
  def allSignals: Array[CanSignal] = {
    // getClass is this object's own class, so getDeclaredFields lists the vals of the object, not
    // the seven fields of the case class, and never inherited fields. Every CanSignal val is read,
    // including ones that repeat an eng_name.
    getClass.getDeclaredFields
      .filter {
        // The placeholder expands to f => classOf[CanSignal].isAssignableFrom(f.getType). A field
        // is kept only when its declared type is CanSignal, so fields of any other type, such as
        // maps or lists, are skipped.
        classOf[CanSignal] isAssignableFrom _.getType
      }
      .map { f => f.setAccessible(true); f.get(CanSignal).asInstanceOf[CanSignal] }
      .sortBy(_.eng_name)
  }

  /**
   * Signals in 报警数据 with an empty category2: the gz_ flags and a few others. None of the
   * alarm_common_ signals appear here, because they all have category2 通用报警标志.
   */
  def alarmSignals: Array[CanSignal] = allSignals
    .filter(s => s.category1 == "报警数据")
    .filter(_.category2.isEmpty)

  /**
   * Throws NoSuchElementException when no signal has that eng_name; there is no fallback. The
   * match is exact and case-sensitive.
   */
  def valueOf(name: String): CanSignal = name_signal(name)

  /**
   * 默认化的属性
   */
  implicit def numberMetas: Map[String, NumberMeta] = {
    // Being implicit, this map is supplied wherever an implicit Map[String, NumberMeta] is
    // required and this object's members are in scope. Each use rebuilds it through name_signal.
    // Keys are eng_name values, and only numeric signals appear. Looking up a non-numeric name
    // throws with apply and gives None with get.
    name_signal.collect {
      // collect applies the case only where the guard holds, so non-numeric entries are dropped
      // instead of raising MatchError. It works on name_signal, so a numeric signal whose eng_name
      // another signal also used would appear only if it survived deduplication there.
      case (name, signal) if signal.isNumeric =>
        // get cannot throw here, because the guard above admits only signals whose isNumeric is
        // true, and that means scaleOffset is defined.
        (name, signal.scaleOffset.get)
    }
  }

  /**
   * Prints the distinct category1 values, sorted and comma-separated. Empty ones and those
   * starting with 整车 are left out.
   */
  def main(args: Array[String]) {
    // Sorting uses String ordering by UTF-16 code units. Latin-letter categories such as BMS,
    // DC-DC and tsp therefore come before all the Chinese ones.
    println(allSignals.map(_.category1).distinct.filter(s => !s.isEmpty && !s.startsWith("整车")).sorted.mkString(","))
  }
}
