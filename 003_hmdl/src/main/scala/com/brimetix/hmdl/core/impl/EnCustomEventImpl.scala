/*
 * Turns raw JSON vehicle messages into per-rule event records and tracks each event across
 * micro-batches with Spark streaming state. extract pulls fields from each message and evaluates
 * every broadcast rule's expression through jepUtil, using variables that getExpression takes from
 * the JSON, which yields one EnCustomData row per rule. Rows are grouped by vin, event code and
 * rule name. flatMapFunction and updateState keep one open event per group: true rows open or
 * extend it, false rows are counted against the rule's times before the event closes with status
 * 2, and an idle timeout closes it with status 3.
 */
package com.brimetix.hmdl.core.impl

import com.alibaba.fastjson.{JSON, JSONObject}
import com.brimetix.hmdl.conf.EventConfiguration
import com.brimetix.hmdl.core.EnCustomEvent
import com.brimetix.hmdl.model.{EnCustomData, EnCustomEventData}
import com.brimetix.hmdl.util.transform.Transform._
import com.brimetix.hmdl.util.{BroadcastWrapper, JepUtil}
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.sql.functions.get_json_object
import org.apache.spark.sql.streaming.{GroupState, GroupStateTimeout, OutputMode}
import org.apache.spark.streaming.Duration

import scala.collection.mutable.{ArrayBuffer, HashMap}

/**
 * 自定义事件实现类
 */
object EnCustomEventImpl extends EnCustomEvent {

  private val conf = new EventConfiguration

  /**
   * Applied after each batch that leaves an event open; if no rows arrive for the group within
   * this time, the event is closed on the timeout path.
   */
  val eventIdleTimeout: Duration = Duration(conf.enCustomEventTimeout)

  private val jepUtil = new JepUtil

  /**
   * 自定义事件-抽取
   *
   * @param spark     spark
   * @param df        传入df
   * @param rule_data 规则名，阈值，频率
   * @return
   */
  override def extract(spark: SparkSession, df: DataFrame, rule_data: BroadcastWrapper): Dataset[EnCustomEventData] = {

    import spark.implicits._

    //预处理
    val flatMapData = df.select(
      get_json_object($"value", "$.vin").cast("string").as("vin"),
      get_json_object($"value", "$.ts").cast("string").as("ts"),
      get_json_object($"value", "$.latitude").cast("string").as("lat"),
      get_json_object($"value", "$.longitude").cast("string").as("lon"),
      get_json_object($"value", "$.mileage").cast("double").as("veh_odo"),
      get_json_object($"value", "$.vehicleStatus").cast("string").as("veh_st"),
      get_json_object($"value", "$.chargeStatus").cast("string").as("veh_chargest"),
      get_json_object($"value", "$.soc").cast("int").as("veh_soc"),
      $"value".as("sourceData")
    ).flatMap(s => {

      // The raw JSON is kept so getExpression can look up rule variables that are not extracted as
      // columns.
      val sourceData = s.getAs[String]("sourceData")

      val vin = s.getAs[String]("vin")
      val ts = s.getAs[String]("ts")
      val lat = s.getAs[String]("lat")
      val lon = s.getAs[String]("lon")
      val veh_chargest = s.getAs[String]("veh_chargest")
      val veh_st = s.getAs[String]("veh_st")
      val veh_odo = s.getAs[Double]("veh_odo")
      val veh_soc = s.getAs[Int]("veh_soc")

      // Any exception while evaluating or converting a rule, for example times or event_level not
      // being numeric, drops the rows of every rule for this message instead of failing the batch.
      try {

        val ruleBroadcast = rule_data.getRulebroadcast()
        // With no rules loaded, the message produces no rows.
        if (ruleBroadcast == null || ruleBroadcast == None) {
          ArrayBuffer.empty[EnCustomData]
        } else {
          ruleBroadcast.value.map(t => {
            // The flag is rule_function evaluated with the variable map that getExpression builds
            // from the rule's comma-separated names.
            val flag = jepUtil.parse(t.rule_function, getExpression(sourceData, t.names))
            EnCustomData(Some(vin), Some(ts), Some(sourceData), Some(lon), Some(lat), Some(t.event_code), Some(t.rule_name), Some(flag), Some(t.rule_function), Some(t.times.toInt), Some(veh_soc), Some(veh_odo), Some(veh_st), Some(veh_chargest), Some(t.event_level.toInt), Some(t.system_short_name))
          })
        }
      } catch {
        case _: Exception => ArrayBuffer.empty[EnCustomData]
      }
    })

    // The group key joins three values, for example vin V1, code E7 and rule R give V1_E7_R. The
    // final filter keeps only records whose duration is at least 0.
    flatMapData
      .as[EnCustomData].filter(_.vin != null).groupByKey(s => s.vin.get + "_" + s.event_code.get + "_" + s.rule_name.get)
      .flatMapGroupsWithState(OutputMode.Update(), GroupStateTimeout.ProcessingTimeTimeout())(flatMapFunction).filter(_.duration>= 0)
  }

  /**
   * @param vin_code_name 车险代码-事件代码-规则名称
   * @param ds            数据集
   * @param state         状态
   * @return
   */
  def flatMapFunction(vin_code_name: String, ds: Iterator[EnCustomData], state: GroupState[EnCustomEventData]): Iterator[EnCustomEventData] = {

    //根据规则判断start和end,并且持有开始状态的state,并判断是否超过频次,超过则预警
    val bf: ArrayBuffer[EnCustomEventData] = ArrayBuffer[EnCustomEventData]()

    //如果超时,将之前的state值发往下游
    if (state.hasTimedOut) {
      // A timeout call brings no rows, so the held event is emitted as-is with status 3 and its
      // duration set from its start and end times.
      val lastState: EnCustomEventData = state.get
      lastState.alm_status = 3
      lastState.duration = lastState.alm_end_time.minus(lastState.alm_start_time)
      bf.append(lastState)
      state.remove() //超时移除state
    } else { //若有数据,数据按照事件时间排序后批次间顺序已经无法保证,需要注意
      // With or without a historical state, an event that ends in this batch removes it, so a
      // later start row in the same batch opens a new event.
      ds.foreach(s => {
        // State is checked for each row. A start record is emitted only when no event is open, and
        // after the removal below, a later true row in the same batch emits a new start.
        if (!state.exists) {
          if (s.flag.get) {
            //事件开始,先发出一条开始记录
            bf.append(startData(s))
          }
        }

        // updateState returns null when nothing closes and Some when an event closes, which ends
        // the event for this group.
        val eventData = updateState(s.flag.get, state, s)
        if (eventData != null) {
          bf.append(eventData.get)
          state.remove()
        }
      })
      if (state.exists) {
        state.setTimeoutDuration(eventIdleTimeout.milliseconds)
      }
    }

    bf.toIterator
  }

  //事件开始时的记录: 开始与结束都取这一行
  def startData(s: EnCustomData): EnCustomEventData =
    // This row supplies both the start and the end values. alm_frame comes from the rule's times,
    // and status is 1.
    EnCustomEventData(s.vin.get, s.rule_name.get, s.event_code.get, s.ts.get, s.ts.get, s.veh_soc.get, s.veh_soc.get, s.veh_odo.get, s.veh_odo.get, s.veh_st.get, s.veh_chargest.get, s.lon.getOrElse(""), s.lat.getOrElse(""), s.lon.getOrElse(""), s.lat.getOrElse(""), "", "", "", "", "", "", s.times.get, 0, 1, s.event_level.get, 0, s.part.get)

  /**
   * 更新状态以及返回需要发往下游的事件
   *
   * @param flag  表达式
   * @param state 状态
   * @param s     样例类
   * @return
   */
  def updateState(flag: Boolean, state: GroupState[EnCustomEventData], s: EnCustomData): Option[EnCustomEventData] = {
    // null means no event was closed, and Some holds the closed event. The caller tests for null,
    // not for None.
    var res: Option[EnCustomEventData] = null
    //如果表达式为true
    if (flag) {
      if (state.exists) { //原来有状态
        val lastState: EnCustomEventData = state.get
        // Start fields are kept from the held event, while end time, soc, mileage and position
        // move to this row.
        state.update(
          EnCustomEventData(lastState.vin, lastState.alm_name, lastState.alm_code, lastState.alm_start_time, s.ts.get, lastState.start_soc, s.veh_soc.get, lastState.start_mileage, s.veh_odo.get, lastState.start_veh_st, lastState.start_veh_chargest, lastState.start_lon, lastState.start_lat, s.lon.getOrElse(""), s.lat.getOrElse(""), "", "", "", "", "", "", lastState.alm_frame, 0, 1, lastState.alm_level, 0, lastState.part)
        )
      } else { //原来无状态,则创建状态
        state.update(startData(s))
      }

    } else {
      //如果表达式false,且存在状态,则发往下游,并remove
      if (state.exists) {
        val lastState: EnCustomEventData = state.get
        //判断频次是否>= ,是则预警
        if (lastState.alm_count + 1>= lastState.alm_frame) {
          lastState.alm_status = 2
          lastState.duration = lastState.alm_end_time.minus(lastState.alm_start_time)
          res=Some(lastState)
        }else{
          lastState.alm_count = lastState.alm_count + 1
          state.update(lastState)
        }
      }
    }
    res
  }

  /**
   *
   * @param sourceData 源数据
   * @param names      字段列表
   * @return
   */
  def getExpression(sourceData: String, names: String): Map[String, String] = {

    val jsonData: JSONObject = JSON.parseObject(sourceData)
    val map = new HashMap[String, String]()
    val columns = jsonData.keySet().toArray().map(z => z.toString)
    //遍历字段名称
    try {
      names.split(",").map(name => {
        //key去掉前两段前缀后与字段名匹配,或key与字段名相同,取最后一个
        val k_name = columns.filter(s => {
          val sps = s.split("_")
          if (sps.length > 2) {
            sps(0) = ""
            sps(1) = ""
            sps.filter(_ != "").mkString("_").equals(name) || s.equals(name)
          } else {
            s.equals(name)
          }
        }).last
        val value: String = jsonData.getString(k_name)
        map.put(name, value)
      })
    } catch {
      case _: Exception =>
    }
    // Returns an immutable copy of the collected name-to-value pairs.
    map.toMap[String, String]
  }
}
