/*
 * Tests QualityConfig against the configured database. One test checks how config_from_json turns
 * the page's cross-tab JSON into a Configuration. The other checks how getsearch filters stored
 * daily results by date range, statistic, field and aggregate.
 */
package com.brimetix.hmdl.quality

import com.brimetix.hmdl.Utils
import com.brimetix.hmdl.quality.model.{CrossTab, CrossTabs}
import com.brimetix.hmdl.quality.yundu.CheckResult
import net.liftweb.json._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class QualityConfigTest {
  private val pro = QualityConfig.getMysqlOptions()
  private val path = "/data/hmdl/test_quality_config/"

  @Test
  def configFromJsonReadsTheCrossTabsOfThePage(): Unit = {
    val config = QualityConfig.config_from_json("""{"number":true,"cross":[{"targetField":"11","tabs":[{"fieldName":"accelerator_pedal_position","separator":"1"},{"fieldName":"sub_car_type","separator":""}],"aggFun":"count"}],"daily":true}""")
    // Separator "1" must become Some(1.0), and "" must leave the tab with no separator.
    assertEquals(Seq(CrossTabs(Seq(CrossTab("accelerator_pedal_position", Some(1.0)), CrossTab("sub_car_type")), "11")), config.cross)
    // The JSON sets number to true and gives no enum key, which must read as false.
    assertEquals((true, false), (config.number, config.enum))
  }

  @Test
  def getsearchPicksAFieldStatisticOverADayRange(): Unit = {
    val stat = """{"number_stat":[{"field":"alarm_others_cnt","agg":"min","agg_value":0.0},{"field":"alarm_others_cnt","agg":"max","agg_value":2.0},{"field":"veh_spd","agg":"max","agg_value":80.0}]}"""
    // One stored day lies before the range and one inside it, and only one of the three entries
    // matches both field and agg, so every filter is exercised; the finally block deletes both
    // rows.
    Seq("20210331", "20210405").foreach(day => QualityExecute.saveCheckResult(CheckResult(path, Option(day), stat)))
    try {
      assertEquals("""[{"day":"20210405","number_stat":[{"field":"alarm_others_cnt","agg":"max","agg_value":2.0}]}]""",
        QualityConfig.getsearch(pro, path, "number_stat", "alarm_others_cnt", "max", "2021-04-01", "2021-04-30"))
    } finally Utils.getCon(pro.getProperty("url")).foreach(Utils.update("DELETE FROM quality_execute WHERE file_path=?", _, _.setString(1, path)))
  }
}
