package com.brimetix.hmdl.parser

import java.time.{LocalDateTime, ZoneOffset}

/**
 * Builds A101-TU frames (the layout of parser.xml) from packets, for tests.
 */
object Frames {

  /**
   * A realtime packet (command 0x02) with every block and one motor, subsystem and package;
   * tsp_data_length and tsp_crc are those of its encoded frame, so parsePacket(encode(p)) == Some(p).
   */
  def realtime(vin: String = "LA101TU0000000001", time: Long = 1607184000000L, veh_spd: Long = 1200,
               soc: Long = 200, lon: Long = 121473700, lat: Long = 31230400): TspPacket = {
    val data = TspData(time,
      Some(TspZc(1, 3, 1, veh_spd, 123456, 7000, 12000, soc, 1, 14, 5000, 40, 0)),
      Some(DriverMotorInfo(1, List(DriverMotor(1, 1, 90, 30000, 20000, 85, 7000, 10500)))),
      Some(TspLocation(0, lon, lat, veh_spd, 90)),
      Some(TspJz(1, 12, 3400, 1, 7, 3300, 1, 2, 70, 1, 5, 60)),
      Some(TspAlarm(1, 1, List(258), 0, Nil, 2, List(1, 65536))),
      Some(TspDbeInfo(1, List(DbeSubsys(7000, 12000, 96, 1, 3, List(3400, 3350, 3300))))),
      Some(TspDbtInfo(1, List(DbtPackage(1, 2, List(70, 60))))),
      Some(TspBatteryState(7, 30, 0, 1, 250, soc)),
      Some(TspAirCondition(65)))
    withFrame(TspPacket("##", 2, 0xFE, vin, 1, 0, Some(data), 0))
  }

  /**
   * Sets tsp_data_length and tsp_crc to those of the encoded frame.
   */
  def withFrame(p: TspPacket): TspPacket = {
    val f = encode(p)
    p.copy(tsp_data_length = f(22) << 8 | f(23), tsp_crc = f.last)
  }

  /**
   * The frame of a packet: header from p (data length and BCC computed), data unit only for
   * tsp_data, blocks in TspData's field order.
   */
  def encode(p: TspPacket): Array[Int] = {
    val data = p.tsp_data.toSeq.flatMap { d =>
      val t = LocalDateTime.ofEpochSecond(d.tsp_got_time / 1000, 0, ZoneOffset.ofHours(8))
      Seq(t.getYear - 2000, t.getMonthValue, t.getDayOfMonth, t.getHour, t.getMinute, t.getSecond) ++
        d.tsp_zc.toSeq.flatMap(z => 0x01 +: put(z, 1, 1, 1, 2, 4, 2, 2, 1, 1, 1, 2, 1, 1)) ++
        d.driver_motor_info.toSeq.flatMap(m => 0x02 +: (n(m.driver_batter_electric_cnt, 1) ++
          m.driver_motor.flatMap(put(_, 1, 1, 1, 2, 2, 1, 2, 2)))) ++
        d.tsp_location.toSeq.flatMap(l => 0x05 +: put(l, 1, 4, 4, 2, 2)) ++
        d.tsp_jz.toSeq.flatMap(j => 0x06 +: put(j, 1, 1, 2, 1, 1, 2, 1, 1, 1, 1, 1, 1)) ++
        d.tsp_alarm.toSeq.flatMap(a => 0x07 +: put(a, 1, 1, 4, 1, 4, 1, 4)) ++
        d.tsp_dbe_info.toSeq.flatMap(e => 0x08 +: (n(e.dbe_zongcheng_num, 1) ++ e.dbe_subsys.flatMap(put(_, 2, 2, 2, 2, 1, 2)))) ++
        d.tsp_dbt_info.toSeq.flatMap(t => 0x09 +: (n(t.db_package_count, 1) ++ t.db_package.flatMap(put(_, 1, 2, 1)))) ++
        d.tsp_battery_state.toSeq.flatMap(b => 0x80 +: put(b, 2, 2, 1, 1, 2, 1)) ++
        d.tsp_air_condition.toSeq.flatMap(c => 0x81 +: put(c, 1))
    }
    val body = Seq(p.tsp_command, p.tsp_ack).map(_.toInt) ++ p.vin.map(_.toInt) ++ n(p.tsp_encrypt, 1) ++ n(data.length, 2) ++ data
    ("##".map(_.toInt) ++ body :+ body.fold(0)(_ ^ _)).toArray
  }

  // as BytesWritable values of a SequenceFile carry them
  def bytes(p: TspPacket): Array[Byte] = encode(p).map(_.toByte)

  // big-endian, two's complement for negative values
  private def n(v: Long, width: Int): Seq[Int] = (width - 1 to 0 by -1).map(i => (v >> (8 * i) & 0xFF).toInt)

  // a block's fields in order, each number (or each element of a list) in its width
  private def put(p: Product, widths: Int*): Seq[Int] = p.productIterator.zip(widths.iterator).toSeq.flatMap {
    case (v: Long, w) => n(v, w)
    case (vs: List[_], w) => vs.flatMap { case v: Long => n(v, w) }
  }
}
