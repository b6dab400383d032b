/*
 * Turns a validated frame into a TspPacket by reading header fields in fixed order from one shared
 * position. Only commands 2 and 3 get a data unit: a 6-byte time, then type-numbered blocks until
 * the end of the data unit or the first unknown type. The position is then moved to the end of the
 * data unit and the last byte is read as the check byte. Any failure, such as a count that runs
 * past the frame, yields None.
 */
package com.brimetix.hmdl.parser

import com.brimetix.hmdl.parser.ParserUtils.{Reader, frame}

import scala.annotation.tailrec
import scala.util.Try

/**
 * A101-TU TBOX 报文(GB/T 32960 格式). 数值均为原始值(未换算); 经纬度为有符号的百万分之一度.
 * 实时(0x02)与补发(0x03)报文才有 tsp_data: 采集时间后跟按类型编号的信息块
 */
object ParserA101TU {

  /**
   * frame already rejects bad start bytes, lengths and BCC; Try turns a read beyond the array
   * inside a block into None.
   */
  def parsePacket(bytes: Array[Int]): Option[TspPacket] = frame(bytes).flatMap(f => Try(new PacketReader(f).packet).toOption)

  /**
   * All reads go through the inherited mutable pos, so the order of calls here is the order of the
   * bytes.
   */
  private class PacketReader(f: Array[Int]) extends Reader(f) {
    def packet: TspPacket = {
      // Tuple elements are evaluated left to right, giving the header layout 2+1+1+17+1+2 = 24
      // bytes, so the data unit starts at offset 24.
      val (start, command, ack, vin, encrypt, length) = (str(2), u(1), u(1), str(17), u(1), u(2))
      // The data unit ends at 24 + length; with length 100, blocks stop at offset 124.
      val data = if (command == 2 || command == 3) Some(blocks(TspData(time()), 24 + length.toInt)) else None
      // Resets pos whether block reading stopped at an unknown type or never ran, so the check
      // byte read next is the frame's last byte (offset 124 for length 100, frame size 125).
      pos = 24 + length.toInt
      TspPacket(start, command, ack, vin, encrypt, length, data, u(1))
    }

    /**
     * List.fill evaluates the by-name read n times in order, each call advancing pos; n comes from
     * a 1- or 2-byte unsigned count, so toInt cannot overflow.
     */
    def list[T](n: Long)(read: => T): List[T] = List.fill(n.toInt)(read)

    @tailrec
    private def blocks(d: TspData, end: Int): TspData = if (pos >= end) d else {
      pos += 1
      f(pos - 1) match {
        // Thirteen fields taking 20 bytes in all.
        case 0x01 => blocks(d.copy(tsp_zc = Some(TspZc(u(1), u(1), u(1), u(2), u(4), u(2), u(2), u(1), u(1), u(1), u(2), u(1), u(1)))), end)
        case 0x02 =>
          val n = u(1)
          // A 1-byte motor count, then 12 bytes per motor.
          blocks(d.copy(driver_motor_info = Some(DriverMotorInfo(n, list(n)(DriverMotor(u(1), u(1), u(1), u(2), u(2), u(1), u(2), u(2)))))), end)
        // Longitude and latitude are read signed, so FF FF FF FF becomes -1; the block takes 13
        // bytes.
        case 0x05 => blocks(d.copy(tsp_location = Some(TspLocation(u(1), s(4), s(4), u(2), u(2)))), end)
        // Twelve fields taking 14 bytes.
        case 0x06 => blocks(d.copy(tsp_jz = Some(TspJz(u(1), u(1), u(2), u(1), u(1), u(2), u(1), u(1), u(1), u(1), u(1), u(1)))), end)
        case 0x07 =>
          val level = u(1)
          // Each of the three lists is a 1-byte count followed by that many 4-byte codes, read in
          // the order esd, motor, others.
          val (esd, esdList) = { val n = u(1); (n, list(n)(u(4))) }
          val (motor, motorList) = { val n = u(1); (n, list(n)(u(4))) }
          val (others, othersList) = { val n = u(1); (n, list(n)(u(4))) }
          blocks(d.copy(tsp_alarm = Some(TspAlarm(level, esd, esdList, motor, motorList, others, othersList))), end)
        case 0x08 =>
          val n = u(1)
          blocks(d.copy(tsp_dbe_info = Some(TspDbeInfo(n, list(n) {
            // Four 2-byte values and a 1-byte count, then count 2-byte cell voltages; the count is
            // stored as dbe_frame_battery_total and sets the list length.
            val (volt, curr, total, start, count) = (u(2), u(2), u(2), u(2), u(1))
            DbeSubsys(volt, curr, total, start, count, list(count)(u(2)))
          }))), end)
        case 0x09 =>
          val n = u(1)
          blocks(d.copy(tsp_dbt_info = Some(TspDbtInfo(n, list(n) {
            // 1-byte package index and 2-byte probe count, then one byte per probe.
            val (index, count) = (u(1), u(2))
            DbtPackage(index, count, list(count)(u(1)))
          }))), end)
        case 0x80 => blocks(d.copy(tsp_battery_state = Some(TspBatteryState(u(2), u(2), u(1), u(1), u(2), u(1)))), end)
        case 0x81 => blocks(d.copy(tsp_air_condition = Some(TspAirCondition(u(1)))), end)
        // An unknown type ends parsing and keeps the blocks read so far; its bytes are skipped by
        // the pos reset in packet.
        case _ => d
      }
    }
  }

}

case class TspPacket(tsp_start: String, tsp_command: Long, tsp_ack: Long, vin: String, tsp_encrypt: Long,
                     tsp_data_length: Long, tsp_data: Option[TspData], tsp_crc: Long)

/**
 * Only the time is required; each block stays None unless its type appears in the data unit.
 */
case class TspData(tsp_got_time: Long, tsp_zc: Option[TspZc] = None, driver_motor_info: Option[DriverMotorInfo] = None,
                   tsp_location: Option[TspLocation] = None, tsp_jz: Option[TspJz] = None, tsp_alarm: Option[TspAlarm] = None,
                   tsp_dbe_info: Option[TspDbeInfo] = None, tsp_dbt_info: Option[TspDbtInfo] = None,
                   tsp_battery_state: Option[TspBatteryState] = None, tsp_air_condition: Option[TspAirCondition] = None)

// 0x01 整车数据
case class TspZc(veh_state: Long, veh_charge_state: Long, veh_run_mode: Long, veh_spd: Long, veh_odo: Long, veh_volt: Long,
                 veh_curr: Long, veh_soc: Long, veh_dcdc_state: Long, veh_gear: Long, veh_insulation: Long,
                 accelerator_pedal_position: Long, brake_pedal_position: Long)

// 0x02 驱动电机数据
case class DriverMotorInfo(driver_batter_electric_cnt: Long, driver_motor: List[DriverMotor])

case class DriverMotor(driver_motor_seq: Long, driver_motor_state: Long, drive_motor_control_unit_temperature: Long,
                       driver_motor_spd: Long, driver_motor_torq: Long, driver_motor_temp: Long, driver_motor_volt: Long,
                       driver_motor_curr: Long)

// 0x05 车辆位置数据
case class TspLocation(loc_st: Long, loc_lon84: Long, loc_lat84: Long, loc_speed: Long, loc_direction: Long)

// 0x06 极值数据
case class TspJz(data_battery_subsys_volt_highest_seq: Long, data_battery_sc_volt_highest_seq: Long, data_battery_sc_volt_highest: Long,
                 data_battery_subsys_volt_lowest_seq: Long, data_battery_sc_volt_lowest_seq: Long, data_battery_sc_volt_lowest: Long,
                 data_battery_subsys_temperature_highest_seq: Long, data_battery_temperature_probe_highest_seq: Long,
                 data_battery_temperature_highest: Long, data_battery_subsys_temperature_lowest_seq: Long,
                 data_battery_temperature_probe_lowest_seq: Long, data_battery_temperature_lowest: Long)

// 0x07 报警数据
case class TspAlarm(alarm_level_highest: Long, alarm_esd_cnt: Long, alarm_esd_list: List[Long], alarm_driver_motor_cnt: Long,
                    alarm_driver_motor_list: List[Long], alarm_others_cnt: Long, alarm_others_list: List[Long])

// 0x08 动力蓄电池电气数据
case class TspDbeInfo(dbe_zongcheng_num: Long, dbe_subsys: List[DbeSubsys])

case class DbeSubsys(dbe_hvbatvol: Long, dbe_hvbatcrnt: Long, dbe_high_volt_battery_sec_num: Long, dbe_frame_battery_start_index: Long,
                     dbe_frame_battery_total: Long, dbe_su_voltage_list: List[Long])

// 0x09 动力蓄电池包温度数据
case class TspDbtInfo(db_package_count: Long, db_package: List[DbtPackage])

case class DbtPackage(db_package_index: Long, dbt_probe_count: Long, db_probe_temperature_list: List[Long])

// 0x80 电池数据
case class TspBatteryState(battery_state_data_len: Long, battery_state_remain_charge_time: Long, battery_state_appointment_state: Long,
                           battery_state_plug_connect_state: Long, battery_state_remain_mileage: Long, battery_state_remain_soc_pcnt: Long)

// 0x81 空调数据
case class TspAirCondition(air_conditioning_temperature: Long)
