/*
 * Runs a data-quality check on one day of one data directory and stores the result. It builds the
 * dated input path and a Configuration with all seven flags on plus one two-field cross tab. It
 * passes these to QualityExecute.check with Check's file loader and dictionary DataFrame. The
 * returned JSON is then saved under the undated directory and the day.
 */
package com.brimetix.hmdl.quality.yundu

import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.quality.QualityExecute
import com.brimetix.hmdl.quality.model.{Configuration, CrossTab, CrossTabs}

object YunDuCheck {

  def main(args: Array[String]): Unit = {
    Spark.debug = false
    var dayStr = "20210411";
    var dir_path = "yundu_a101_tu"

    // Any argument makes both get read, so a lone argument fails with an index error; with none
    // the defaults are used.
    if (args.length > 0) {
      dayStr = args(0)
      dir_path = args(1)
    }

    println(dayStr)
    println(dir_path)

    val file_path = s"/data/hmdl/${dir_path}/${dayStr}/"
    println(file_path)

    //交叉配置
    val cross_fields = Seq(
      CrossTabs(Seq(
        CrossTab("accelerator_pedal_position", Option(10)),
        CrossTab("air_conditioning_temperature", Option(1))
      )
      )
    )
    val config = Configuration(true, true, true, true, true, true, true, cross_fields)
    println(config)

    println(config.toJson)

    val jsonStr = QualityExecute.check(file_path, Check.file2df, Option(Check.dicDF()), config)

    print(jsonStr)
    val dayOpt = Option(s"${dayStr}")
    val undated_path = s"/data/hmdl/${dir_path}/"
    QualityExecute.saveCheckResult(CheckResult(undated_path, dayOpt, jsonStr))

  }

}
