/*
 * Gathers the storage locations of the layered data flow, with ODS, DWD, STD, DWS, ADS and DWM
 * each keeping their directory strings in a nested object. Most values are fixed Windows paths.
 * Only ODS.base(datatype) and ODS.raw read the imported debug flag, and they switch to a
 * per-datatype path under /data/hmdl/ods when it is off.
 */
package com.brimetix.hmdl.normalization

import com.brimetix.hmdl.normalization.research.Spark.debug

object Paths {
  val temp = "D:\\数据\\data_drive\\tmp"

  object ODS {

    /**
     * The district paths below append to this fixed root, not to the base(datatype) method, so the
     * debug flag does not change them.
     */
    val base = "D:\\数据\\data_drive\\ods"

    val path = "D:\\数据\\zk\\示例资源池\\示例数据.csv"
    //离od的path
    def base(datatype: String): String = {
      // With debug on, the datatype argument is ignored and every datatype shares one directory.
      if (debug) {
        "D:\\数据\\data_drive\\ods"
      } else {
        "/data/hmdl/ods/" + datatype
      }

    }

    /**
     * Joins with a forward slash: with debug off, raw("x") gives /data/hmdl/ods/x/raw; with debug
     * on, it gives the Windows root followed by /raw.
     */
    def raw(datatype: String): String = {
      List(ODS.base(datatype), "raw").mkString("/")
    }

    val path_district_s2 = base + "\\district_s2"
    val path_district_long_name = base + "\\district_long_name"

  }

  object DWD {
    val path = "D:\\数据\\data_drive\\dwd"

  }

  object STD {
    val path = "D:\\数据\\data_drive\\std"

  }

  object DWS {
    val path = "D:\\数据\\data_drive\\dws"

    val path_battery_monitor = "D:\\数据\\data_drive\\dws\\battery_monitor"

    val path_resident = "D:\\数据\\data_drive\\dws\\resident"

    val path_distribute = "D:\\数据\\data_drive\\dws\\distribute"

    val path_state_state = "D:\\数据\\data_drive\\dws\\stat_state"

    val path_state_state_day = "D:\\数据\\data_drive\\dws\\stat_state_day"

    val path_state_state_month = "D:\\数据\\data_drive\\dws\\stat_state_month"

    val path_distribute_month = "D:\\数据\\data_drive\\dws\\distribute_month"

    val path_soc_dayHour = "D:\\数据\\data_drive\\dws\\soc_dayHour"

    val path_soc_monthHour = "D:\\数据\\data_drive\\dws\\soc_monthHour"

    val path_geo_mileage_section = "D:\\数据\\data_drive\\dws\\geo_mileage_section"

    val geo_mileage_after_charge = "D:\\数据\\data_drive\\dws\\geo_mileage_after_charge"
    val geo_mileage_after_charge_day = "D:\\数据\\data_drive\\dws\\geo_mileage_after_charge_day"
    val geo_mileage_after_charge_month = "D:\\数据\\data_drive\\dws\\geo_mileage_after_charge_month"

  }

  object ADS {
    //分布
    val distribute_path = "D:\\数据\\data_drive\\ads\\distribute"

    val state_path = "D:\\数据\\data_drive\\ads\\state"

    val geo_path = "D:\\数据\\data_drive\\ads\\geo"

    val index_soc_path = "D:\\数据\\data_drive\\ads\\index_soc_path"

  }

  object DWM {
    val path = "D:\\数据\\data_drive\\dwm"
    val path_battery = "D:\\数据\\data_drive\\dwm\\battery"
    val path_soc = "D:\\数据\\data_drive\\dwm\\soc"
    val path_geo = "D:\\数据\\data_drive\\dwm\\geo"
    val path_state = "D:\\数据\\data_drive\\dwm\\state"
  }

}
