/*
 * Turns source records into one event record per raised alarm flag. Rows are kept only when at
 * least one listed alarm column equals 1. Each flag then becomes a field of an events struct,
 * holding vin, "#" and the flag name when set and null otherwise. The struct's fields are exploded
 * into rows, and the null rows are dropped. extract adds nothing of its own and only hands its
 * input to pull.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.NaEventExtract
import com.brimetix.hmdl.model.{NaEvent, NaSourceData}
import org.apache.spark.sql.functions.{array, concat, explode, lit, struct, when}
import org.apache.spark.sql.{Dataset, SparkSession}

/**
 * 工况事件抽取: 抽取不满足工况的数据流.
 * 事件数据不做去重处理, 即同一辆车出现连续多次故障, 则出现多条相同的记录.
 */
object NaEventExtractImpl extends NaEventExtract {

  /**
   * Calls pull with the same arguments and returns its dataset unchanged, so both entry points
   * give identical results.
   */
  override def extract(spark: SparkSession, ds: Dataset[NaSourceData]): Dataset[NaEvent] = {
    pull(spark, ds)
  }

  /**
   * 抽取数据
   */
  def pull(spark: SparkSession, ds: Dataset[NaSourceData]): Dataset[NaEvent] = {
    import spark.implicits._
    // The flag list here must match the struct list below. A flag that appears only in the struct
    // would lose rows where it is the sole raised alarm. A null flag fails === 1 and so counts as
    // not raised. Example: vin "V1" with temp_high=1 and soc_low=1 gives rows
    // "V1#alm_common_temp_high" and "V1#alm_common_soc_low", both sharing ts, position and the
    // other copied columns. Every other struct field is null, so explode also emits null rows,
    // which the last filter removes. The column names in the second select must match NaEvent's
    // fields, because .as[NaEvent] resolves them by name.
    ds.filter($"alm_common_temp_diff" === 1 ||
      $"alm_common_temp_high" === 1 ||
      $"alm_common_esd_high" === 1 ||
      $"alm_common_esd_low" === 1 ||
      $"alm_common_soc_low" === 1 ||
      $"alm_common_sc_high" === 1 ||
      $"alm_common_sc_low" === 1 ||
      $"alm_common_soc_high" === 1 ||
      $"alm_common_soc_hop" === 1 ||
      $"alm_common_esd_unmatch" === 1 ||
      $"alm_common_sc_consistency" === 1 ||
      $"alm_common_insulation" === 1 ||
      $"alm_common_dcdc_temp" === 1 ||
      $"alm_common_brk" === 1 ||
      $"alm_common_dcdc_st" === 1 ||
      $"alm_common_dmc_temp" === 1 ||
      $"alm_common_hvil_st" === 1 ||
      $"alm_common_dm_temp" === 1 ||
      $"alm_common_esd_charge_over" === 1)
      .select($"ts", $"event_time",
        $"veh_odo", $"malfunctionLevel",
        $"loc_lon84", $"loc_lat84",
        $"veh_soc", $"veh_st", $"veh_chargest",
        $"vintype",
        struct(
          when($"alm_common_temp_diff" === 1, concat($"vin", lit("#alm_common_temp_diff"))),
          when($"alm_common_temp_high" === 1, concat($"vin", lit("#alm_common_temp_high"))),
          when($"alm_common_esd_high" === 1, concat($"vin", lit("#alm_common_esd_high"))),
          when($"alm_common_esd_low" === 1, concat($"vin", lit("#alm_common_esd_low"))),
          when($"alm_common_soc_low" === 1, concat($"vin", lit("#alm_common_soc_low"))),
          when($"alm_common_sc_high" === 1, concat($"vin", lit("#alm_common_sc_high"))),
          when($"alm_common_sc_low" === 1, concat($"vin", lit("#alm_common_sc_low"))),
          when($"alm_common_soc_high" === 1, concat($"vin", lit("#alm_common_soc_high"))),
          when($"alm_common_soc_hop" === 1, concat($"vin", lit("#alm_common_soc_hop"))),
          when($"alm_common_esd_unmatch" === 1, concat($"vin", lit("#alm_common_esd_unmatch"))),
          when($"alm_common_sc_consistency" === 1, concat($"vin", lit("#alm_common_sc_consistency"))),
          when($"alm_common_insulation" === 1, concat($"vin", lit("#alm_common_insulation"))),
          when($"alm_common_dcdc_temp" === 1, concat($"vin", lit("#alm_common_dcdc_temp"))),
          when($"alm_common_brk" === 1, concat($"vin", lit("#alm_common_brk"))),
          when($"alm_common_dcdc_st" === 1, concat($"vin", lit("#alm_common_dcdc_st"))),
          when($"alm_common_dmc_temp" === 1, concat($"vin", lit("#alm_common_dmc_temp"))),
          when($"alm_common_hvil_st" === 1, concat($"vin", lit("#alm_common_hvil_st"))),
          when($"alm_common_dm_temp" === 1, concat($"vin", lit("#alm_common_dm_temp"))),
          when($"alm_common_esd_charge_over" === 1, concat($"vin", lit("#alm_common_esd_charge_over")))
        ).as("events"))
      .select(explode(array($"events.*")).as("vin_event_name"),
        $"ts", $"event_time", $"veh_odo", $"malfunctionLevel",
        $"loc_lon84",
        $"loc_lat84",
        $"veh_soc",
        $"veh_st",
        $"veh_chargest",
        $"vintype")
      .as[NaEvent]
      .filter(_.vin_event_name ne null) // 过滤包含null的行(不含故障的数据)
  }

}
