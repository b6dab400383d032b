/*
 * Turns command-line options into Params, picks a runner from Guice and runs it. Model names map
 * to ModelHMDL values, and the interval options decide the runner: enInterval selects the
 * enterprise runner, otherwise naInterval selects the national one. With neither interval set, the
 * usage text is printed instead.
 */
package com.brimetix.hmdl

import com.brimetix.hmdl.module.MainModule
import com.google.inject.Guice
import com.typesafe.config.ConfigFactory
import scopt.OptionParser

object ModelHMDL extends Enumeration {
  type ModelHMDLEn = Value

  val monitor: Value = Value
  val save: Value = Value
  val feeding: Value = Value
  val car_overview: Value = Value
  val custom_event: Value = Value
  val custom_event_3: Value = Value
  val drive_trip: Value = Value
  val car_in_ele_event: Value = Value //车内电器判断
  val bat_charge_event: Value = Value //电池无法充电

}

object BranchKafka extends App {

  /**
   * Model names are looked up with Map.apply, so an unknown name throws NoSuchElementException
   * while parsing. monitor has no key here and cannot be selected.
   */
  val models: Map[String, ModelHMDL.Value] = Map(
    "企标数据保存" -> ModelHMDL.save,
    "停车馈电" -> ModelHMDL.feeding,
    "车辆字典" -> ModelHMDL.car_overview,
    "自定义事件" -> ModelHMDL.custom_event,
    "自定义3级事件Kafka" -> ModelHMDL.custom_event_3,
    "企标行程划分" -> ModelHMDL.drive_trip,
    "车内电器" -> ModelHMDL.car_in_ele_event,
    "电池无法充电" -> ModelHMDL.bat_charge_event
  )

  /**
   * An interval option only has to be present to choose a runner. The set of models keeps
   * duplicates as a single entry.
   */
  case class Params(
    naInterval: Option[Int] = Option.empty,
    enInterval: Option[Int] = Option.empty,
    models: Set[ModelHMDL.ModelHMDLEn] = Set.empty
  )

  val parser = new OptionParser[Params]("BranchKafka") {
    head("consume kafka data and execute some compution")
    opt[Int]('i', "naInterval")
      .optional()
      .text("trigger interval for nation application")
      .action((x, c) => c.copy(naInterval = Option(x)))

    opt[Int]('k', "enInterval")
      .optional()
      .text("trigger interval for enterprise application")
      .action((x, c) => c.copy(enInterval = Option(x)))

    // comma-separated model names, looked up in the models map
    opt[String]('m', "models")
      .optional()
      .text(s"models to execute")
      .action((x, c) => c.copy(models = x.split(",").toSet.map(models)))

    help("help").text("prints this usage text")
  }

    val paramsOpt= parser.parse(args, Params())

    paramsOpt match {
      case Some(params) =>
        val injector = Guice.createInjector(MainModule)

        // If both intervals are given, only the enterprise runner runs.
        if (params.enInterval.isDefined) {
          val runner = injector.getInstance(classOf[BranchKafkaEn])
          // Clears cached Typesafe config before run, so configuration loaded during run is read
          // again rather than taken from the cache.
          ConfigFactory.invalidateCaches()
          runner.run(params)
        } else if (params.naInterval.isDefined) {
          val runner = injector.getInstance(classOf[BranchKafkaNa])
          ConfigFactory.invalidateCaches()
          runner.run(params)
        } else {
          println(parser.usage)
        }

      // scopt has already reported the bad arguments when parse returns None.
      case None =>
        sys.exit(1)
    }
}
