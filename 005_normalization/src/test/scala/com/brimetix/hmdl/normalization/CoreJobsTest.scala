/*
 * Tests the normalization module on a shared local session: SQL UDFs and Transform column helpers,
 * the changcheng chain, trip building and statistics, the battery trip model, and the research
 * jobs. Jobs that use absolute production paths run inside onLocalMounts, which sends those
 * top-level directories into mountRoot through a viewfs mount table and then restores the default
 * file system. Other tests write into fresh temp directories under the working directory, so runs
 * do not reuse old output. Several asserts compare exact printed or CSV text.
 */
package com.brimetix.hmdl.normalization

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.{Files, StandardCopyOption}

import com.brimetix.hmdl.normalization.batteryModel.{BatteryOutOfControlModel, tripData}
import com.brimetix.hmdl.normalization.chain.{Chain, Normalize, Uniform}
import com.brimetix.hmdl.parser.Frames
import com.brimetix.hmdl.normalization.model.{NaData, Signalname, Validate, WriteModes}
import com.brimetix.hmdl.normalization.research.{Che, Stat2, Zk}
import com.brimetix.hmdl.normalization.research.Utils.{StringSeqUtility, StringUtility}
import com.brimetix.hmdl.normalization.utils.Transform._
import org.apache.commons.csv.CSVFormat
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.lit
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/**
 * JUnit makes a new class instance per test method, so the lazy val lives in the companion to stay
 * one directory for the whole run.
 */
object CoreJobsTest {
  // once per JVM: the viewfs file system keeps the mount table it was first made with
  lazy val mountRoot: File = Files.createTempDirectory(new File(".").toPath.toAbsolutePath, "mounts").toFile
}

class CoreJobsTest {
  import CoreJobsTest.mountRoot
  private val spark = LocalSpark.session
  import spark.implicits._

  /**
   * createTempDirectory adds a random suffix, so each call gives a new, empty absolute directory.
   */
  private def tmpDir(name: String): String = Files.createTempDirectory(new File(".").toPath.toAbsolutePath, name).toString

  /** The absolute production paths (Spark.debug = false) mapped into mountRoot while body runs. */
  private def onLocalMounts[T](body: => T): T = {
    val conf = spark.sparkContext.hadoopConfiguration
    val defaultFS = conf.get("fs.defaultFS")
    // Each top-level directory gets a link, e.g. /brimetix_warehouse/dw_v2/jl_parquet resolves to
    // mountRoot/brimetix_warehouse/dw_v2/jl_parquet.
    Seq("brimetix_warehouse", "data_collect", "data").foreach { top =>
      new File(mountRoot, top).mkdirs()
      conf.set(s"fs.viewfs.mounttable.core.link./$top", new File(mountRoot, top).toURI.toString)
    }
    // Paths outside the three links fall through to the local file system.
    conf.set("fs.viewfs.mounttable.core.linkFallback", "file:///")
    conf.set("fs.defaultFS", "viewfs://core/")
    // Only defaultFS is restored, even when body throws; the mount-table entries stay set for
    // later calls.
    try body finally conf.set("fs.defaultFS", defaultFS)
  }

  @Test
  def sqlFunctions(): Unit = {
    val r = spark.sql(
      """select array_max_diff(array(1D, 4D, 2D)), array_min_index(array(3D, 1D, 2D)), array_max_index(array(3D, 5D, 2D)),
        |string2DoubleArray('["1.5","2"]'), string2DoubleArray('[1.5,2]'),
        |rangeTransform(5D, 0, 10, 0, 100, 2), rangeTransform(11D, 0, 10, 0, 100, 2),
        |rangeTransformArray(array(5D, 11D), 0, 10, 0, 100, 2), value2SysGeneralAlarmSign(0).alarm_common_brk,
        |array_max_diff(array()), string2DoubleArray(null)""".stripMargin).head()
    // max−min of 1,4,2 is 3; indexes are zero-based (1 and 5 both sit at 1); 5 on 0–10 maps to
    // 50.0 on 0–100 while 11 is outside the range and gives null, also as an array element; an
    // empty array and a null string give null.
    assertEquals(Row(3.0, 1, 1, Seq(1.5, 2.0), Seq(1.5, 2.0), 50.0, null, Seq(50.0, null), false, null, null), r)

    // parse2Json reads its template from the Windows path Spark.testParser names, on Linux a file of that name here
    val template = new File("C:\\Users\\user\\code\\bigdata-parser\\src\\main\\resources\\parser.xml")
    // Puts the bundled template where the parser reads it, replacing any earlier copy.
    Files.copy(getClass.getResourceAsStream("/parser.xml"), template.toPath, StandardCopyOption.REPLACE_EXISTING)
    // Encoded frame bytes rendered as "[a,b,…]", the string form parse2Json takes in SQL.
    val frame = Frames.encode(Frames.realtime(vin = "LVTEST00000000001", veh_spd = 600)).mkString("[", ",", "]")
    val json = spark.sql(s"select parse2Json('$frame', 1)").head().getString(0)
    assertTrue(json.contains("\"vin\":\"LVTEST00000000001\""), json)
    // the template file is closed after each read
    (1 to 5).foreach(_ => research.Spark.testParser)
    // Linux only: counts this process's open descriptors whose link resolves to the template;
    // links that cannot be read are skipped by Try.
    assertEquals(0, new File("/proc/self/fd").listFiles().count(f => scala.util.Try(Files.readSymbolicLink(f.toPath).toString).toOption.contains(template.getCanonicalPath)))
  }

  @Test
  def arrayColumnsKeepANullCell(): Unit = {
    val r = Seq[String]("[1,2]", null).toDF("s").select($"s".trim("[]").split(",").toArrLong(), $"s".toArrDouble, $"s".toArrInt).collect()
    // A null input string gives null in all three array columns, not an empty array.
    assertEquals(Seq(Row(Seq(1L, 2L), Seq(1.0, 2.0), Seq(1, 2)), Row(null, null, null)), r.toSeq)
  }

  @Test
  def recommendMappingByValueOfNumericStrings(): Unit = {
    // "9" < "10" by value, not as strings; decimal strings give their Double range
    val r = Seq(("9", "1.5"), ("10", "20.5")).toDF("n", "d").recommendMappingByValue()
      .select("field", "f_min", "f_max").distinct().as[(String, Double, Double)].collect().toSet
    // By value n spans 9.0 to 10.0; compared as strings, "10" would sort before "9".
    assertEquals(Set(("n", 9.0, 10.0), ("d", 1.5, 20.5)), r)
  }

  @Test
  def transformMainLeafJson(): Unit = {
    // Transform.main reads the Windows path it names, on Linux a file of that name here
    Files.write(new File("D:\\数据\\test\\json\\debug\\check.txt").toPath,
      "|{\"vin\":\"V1\",\"veh_spd\":3200,\"motor\":{\"veh_soc\":127}}|".getBytes("UTF-8"))
    val out = new ByteArrayOutputStream()
    // debug is set back to false afterwards whatever main left in it, so later tests see the
    // default.
    try Console.withOut(out)(utils.Transform.main(Array())) finally research.Spark.debug = false
    // veh_spd 3200 comes out as speed 180.0 and the nested veh_soc 127 as a top-level 50.0.
    assertEquals(Seq("Some(180.0)", "{\"vin\":\"V1\",\"speed\":180.0,\"veh_soc\":50.0}"), out.toString("UTF-8").trim.split("\n").toSeq)
  }

  @Test
  def changchengChain(): Unit = {
    val headers = Seq("receive_time", "startcode", "commandcode", "ackcode", "vin", "encryption", "messagelength", "messagetype", "database64", "messagetime", "basemessagetime", "datatype", "highalarmlevel", "generalalarmsign", "totalfailurenumofreess", "failurecodeofreess", "totalfailurenumofdrivingmotor", "failurecodeofdrivingmotor", "totalfailurenumofengine", "failurecodeofengine", "totalfailurenumofother", "failurecodeofother", "drivingmotordata", "drivingmotortotal", "enginestate", "rmp", "specificfuelrate", "subsystemofmaxvoltagebattery", "unitcodeofmaxvoltagebattery", "maxcellvoltage", "subsystemofminvoltagebattery", "unitcodeofminvoltagebattery", "mincellvoltage", "subsystemofmaxtemperature", "probecodeofmaxtemperature", "maxtemperature", "subsystemofmintemperature", "probecodeofmintemperature", "mintemperature", "fullcellvoltage", "fullcellcurrent", "fuelrate", "fullcellprobetemperaturenum", "fullcellprobetemperature", "hightemperature", "probecodeofhightemperature", "hydrogencmax", "sensorcodeofhydrogencmax", "hydrogenmaxpressure", "sensorcodeofhydrogenpmax", "dcstateofhighpressure", "vehiclestate", "chargingstate", "runningstate", "vehiclespeed", "cumulativejourney", "totalvoltage", "totalcurrent", "soc", "dcstate", "gear", "drivingforce", "brakingforce", "insulationresistance", "acceleratorpedal", "brakepedalstate", "reesstemperaturedata", "temperaturesubsystemtotal", "reessvoltagedata", "voltagesubsystemtotal", "locationstate", "longitude", "latitude", "id", "data_date", "receive_newtime", "data_newdate")
    // Only these columns get chosen values; every other header gets "1".
    val values = Map(
      "receive_time" -> "20200102030405", "vin" -> "VIN0001", "vehiclespeed" -> "600", "soc" -> "250", "latitude" -> "30000000",
      "generalalarmsign" -> "0", "failurecodeofreess" -> "[1,2]",
      "drivingmotordata" -> """[{"revolutionSpeed":25000,"drivingMotorTorque":1}]""",
      "reesstemperaturedata" -> """[{"reessProbeTemperature":[60,61]}]""",
      "reessvoltagedata" -> """[{"cellBatteryVoltage":[3300,3301]}]""")
    val input = new File(mountRoot, "data_collect/changcheng/source_data_cc/000000_0")
    input.getParentFile.mkdirs()
    // One header line and one data row; the EXCEL format quotes the JSON values that contain
    // commas and quotes.
    Files.write(input.toPath, (headers.mkString(",") + "\n" + CSVFormat.EXCEL.format(headers.map(h => values.getOrElse(h, "1")): _*)).getBytes("UTF-8"))
    onLocalMounts(Chain.changcheng())

    // The chain's output lands under mountRoot, so it is read back by its local path outside the
    // mounts.
    val out = spark.read.parquet(new File(mountRoot, "data/hmdl/ods/chang_cheng").getPath).collect()
    assertEquals(1, out.length)
    val r = out.head
    assertEquals("VIN0001", r.getAs[String]("vin"))
    // Raw 600 gives 60.0, latitude 30000000 gives 30.0, revolutionSpeed 25000 gives 5000.0, and
    // soc 250 gives null.
    assertEquals(60.0, r.getAs[Double]("veh_spd"))
    assertNull(r.getAs[Any]("veh_soc"))
    assertEquals(30.0, r.getAs[Double]("loc_lat84"))
    assertEquals(5000.0, r.getAs[Double]("driver_motor_spd"))
    // Scaled doubles need not be exact, so each value is rounded to three decimals before
    // comparing: 3300 → 3.3.
    assertEquals(Seq(3.3, 3.301), r.getAs[Seq[Double]]("esd_volt").map(v => math.rint(v * 1000) / 1000))
    assertEquals(Seq(1L, 2L), r.getAs[Seq[Long]]("alarm_esd_list"))

    // general alarm value 5 sets two alarm bits
    assertEquals(2, Seq(5).toDF("v").select(Uniform.splitGeneral($"v"): _*).head().toSeq.count(_ == true))
  }

  @Test
  def esdVoltagesOfANullOrMalformedRowAreEmpty(): Unit = {
    val rows = Seq(Some("[{\"cellBatteryVoltage\":[3300,3301]}]"), None, Some("[{")).toDF("v")
    // Both a null row and the cut-off JSON "[{" give an empty array rather than null or a failed
    // job.
    assertEquals(Seq(Seq(3300, 3301), Seq(), Seq()), rows.select(Uniform.parseEsdVolt($"v")).as[Seq[Int]].collect().toSeq)
  }

  @Test
  def normalizeKeepsANullArrayElement(): Unit = {
    // SetNull leaves null in the array; the other cells are still scaled
    val cells = Seq(Seq(3000.0, 16000.0)).toDF("esd_volt").invalidProcessing(Validate.SetNull)
    // getSeq[Any] because one element is null and cannot be read as a Double.
    assertEquals(Seq(3.0, null), cells.select(Normalize.offsetScales("esd_volt").cal($"esd_volt")).head().getSeq[Any](0))
  }

  @Test
  def setMinValueGivesTheRangeMinAndANullArrayStaysNull(): Unit = {
    // veh_soc ranges 0-100, esd_volt 0-15000; the columns come out sorted by name
    val out = Seq((Option(150.0), Option(Seq(16000.0, 3000.0))), (Option(50.0), None)).toDF("veh_soc", "esd_volt")
      .invalidProcessing(Validate.SetMinValue).collect().toSeq
    // 150 is above 100, so it becomes 0.0, and 16000 inside the array becomes 0.0 too; the row
    // with no array keeps null and 50 passes unchanged.
    assertEquals(Seq(Row(Seq(0.0, 3000.0), 0.0), Row(null, 50.0)), out)
  }

  @Test
  def signalsAreFoundByTheirOwnNames(): Unit = {
    import com.brimetix.hmdl.normalization.model.CanSignal._
    Seq(zc_sim_telephone, zc_protocal_version, zc_end_batch_number, zc_end_flow_number, gz_alarm_nolevel_gz, gz_alarm_nolevel_private,
      vehicle_window_left_back, vehicle_window_right_front, vehicle_window_left_front, db_package_count, db_package_code_list,
      db_package_code, driver_batter_electric_cnt, driver_motor_torq, driver_motor_mother_curr)
      .foreach(s => assertEquals(s, valueOf(s.eng_name), s.chinese_name))
  }

  @Test
  def generalAlarmBitsFollowTheEventCodes(): Unit = {
    // bit 0 is gb_001, bit 18 is gb_0019
    val v = 1 + (1 << 18)
    val expected = Set("alarm_common_temperature_diff", "alarm_common_esd_charge_over")
    // Names of the struct or row fields whose value is true.
    def on(r: Row) = r.schema.fieldNames.filter(r.getAs[Boolean](_)).toSet
    assertEquals(expected, on(spark.sql(s"select value2SysGeneralAlarmSign($v)").head().getStruct(0)))
    assertEquals(expected, on(Seq(v).toDF("v").select(Uniform.splitGeneral($"v"): _*).head()))
    // The SQL UDF, splitGeneral and parseGeneralAlarms must all report the same two alarms.
    assertEquals(expected, on(Seq(v).toDF("v").select($"v".parseGeneralAlarms().map { case (s, c) => c.as(s.eng_name) }.toSeq: _*).head()))
  }

  @Test
  def naDataTakenAfterTheObjectLoadedIsAccepted(): Unit = {
    val loaded = NaData.now
    // Waits until the clock is past loaded+1, so the record's time (now−1) is strictly after
    // NaData.now; with loaded 1000, the wait ends at 1002 or later and the time is at least 1001.
    while (System.currentTimeMillis() <= loaded + 1) Thread.sleep(1)
    assertTrue(NaData(System.currentTimeMillis() - 1, "V1", 80, 3, 1, 30, None, None, None, None).inTrip())
  }

  @Test
  def tripsAndStatistics(): Unit = {
    // interpolation starts from the last located point before the gap
    assertEquals(Seq(Loc(utils.LngLat(0, 0), 0), Loc(utils.LngLat(0, 0), 10), Loc(utils.LngLat(5, 0), 15), Loc(utils.LngLat(10, 0), 20)),
      Trip.intercep(Seq((Some(0.0), Some(0.0), 0L), (Some(0.0), Some(0.0), 10L), (None, None, 15L), (Some(10.0), Some(0.0), 20L))))

    // Three hours before NaData.now, cut to a whole second.
    val t0 = (NaData.now - 3 * 3600000L) / 1000 * 1000
    val raw = Seq(
      NaData(t0, "V1", 80, 3, 1, 30, Some(30.0), Some(120.0), Some(10.0), Some(1.0)),
      NaData(t0 + 60000, "V1", 79, 3, 1, 30, None, None, Some(20.0), Some(1.0)),
      NaData(t0 + 120000, "V1", 78, 3, 1, 30, Some(30.0), Some(120.02), Some(30.0), Some(1.0)),
      NaData(t0 + 7200000, "V1", 70, 3, 1, 30, Some(30.0), Some(120.02), Some(50.0), Some(1.0))
    ).toDS()
    // the two-hour stop at the same place ends the trip; the one-point trip after it is dropped
    val trip = Trip.toTrip(raw).select($"trip.l1.ts", $"trip.l2.ts").as[(Long, Long)].collect().toSeq
    assertEquals(Seq((t0, t0 + 120000)), trip)

    val sections = Seq(TripSection("V1", t0, t0 + 120000, 2), TripSection("V1", t0 + 7200000, t0 + 7200000, 0)).toDS()
    // The second section starts and ends at t0+7200000, so it holds only the fourth record, whose
    // ninth field gives the expected 50.0.
    val stats = Trip.Stat.statistics(raw, sections).select("trip_start_time", "veh_curr").as[(Long, Double)].collect().toMap
    assertEquals(Map(t0 -> 20.0, (t0 + 7200000) -> 50.0), stats)
  }

  @Test
  def saveAppendsAndLoadData(): Unit = {
    val path = tmpDir("save") + "/trips"
    Seq(("V1", 1L)).toDF("vin", "ts").save(path)
    // The columns are given in reverse order, yet the result matches V2 with 2L, so rows are
    // matched by column name.
    Seq((2L, "V2")).toDF("ts", "vin").save(path, writeMode = WriteModes.append)
    // ignore writes nothing to an existing path, so V3 never appears.
    Seq(("V3", 3L)).toDF("vin", "ts").save(path, writeMode = WriteModes.ignore)
    assertEquals(Set(("V1", 1L), ("V2", 2L)), Trip.loadData(spark.sqlContext, Seq(path)).select("vin", "ts").as[(String, Long)].collect().toSet)
  }

  @Test
  def researchUtilsParquetBase(): Unit = {
    val dir = tmpDir("base") + "/t"
    Seq((1, "a"), (2, "b")).toDF("d", "v").write.partitionBy("d").parquet(dir)
    // the partition column is kept when one partition is read with its base path
    assertEquals(Seq(("a", 1)), Seq(dir + "/d=1").parquet_base(dir).select("v", "d").as[(String, Int)].collect().toSeq)
  }

  @Test
  def researchUtilsLeafRow(): Unit = {
    // integers, arrays of any element type and null values
    val row = """{"ts":1617235200000,"cells":[1,2],"flags":[true,false],"names":["a"],"motor":{"spd":2.5,"temp":null}}""".leafRow(Map.empty, Map.empty)
    assertEquals(1617235200000L, row.getAs[Long]("ts"))
    assertEquals(Seq(1L, 2L), row.getAs[Seq[Long]]("cells"))
    // The expected row lists leaf fields in name order with the nested spd lifted to the top level
    // and the null temp left out; the row also survives createDataFrame with its own schema.
    assertEquals(Row(Seq(1L, 2L), Seq(true, false), Seq("a"), 2.5, 1617235200000L),
      spark.createDataFrame(spark.sparkContext.parallelize(Seq[Row](row)), row.schema).head())
  }

  @Test
  def researchFieldCatalogue(): Unit = {
    // Codes of the catalogue fields that list the given alias.
    def code(alias: String) = research.fields.GB.fields.filter(_.aliases.contains(alias)).map(_.code)
    assertEquals(Seq("veh_drive_force"), code("drivingforce"))
    assertEquals(Seq("veh_brake_force"), code("brakingforce"))
    assertEquals(Seq("hydrogencmax"), code("hydrogencmax"))
  }

  @Test
  def batteryTrips(): Unit = {
    val day = "20210401"
    val base = tmpDir("battery")
    val t = 1617235200000L
    // raw YunDu fields, renamed by the Signalname mapping as tripData does
    val records = Seq(
      ("V1", t, 40.0, 4300.0, 3300.0, 30.0, 20.0),
      ("V1", t + 10000, 45.0, 4000.0, 3900.0, 30.0, 29.0),
      ("V1", t + 60000, 50.0, 4000.0, 3900.0, 30.0, 29.0))
      .toDF("vin", "tsp_got_time", "veh_soc", "data_battery_sc_volt_highest", "data_battery_sc_volt_lowest",
        "data_battery_temperature_highest", "data_battery_temperature_lowest")
      .withColumn("veh_curr", lit(10.0)).withColumn("veh_charge_state", lit(2)).withColumn("veh_state", lit(1)).withColumn("veh_spd", lit(0.0))
      .uniformNaming(Signalname.yunDuA101TuSchema.qb_mapping)
      .join(Seq(("V1", t, t), ("V1", t + 10000, t), ("V1", t + 60000, t + 60000)).toDF("vin", "collection_time", "tripStartTime"), Seq("vin", "collection_time"))
    val trips = tripData.getTripDataResult(spark, records)
    // Each trip ends at its last record, so the ends are t+10000 with soc 45 and t+60000 with soc
    // 50.
    assertEquals(Set((t, t + 10000, 45.0), (t + 60000, t + 60000, 50.0)),
      trips.select("tripStartTime", "tripEndTime", "tripEndSoc").as[(Long, Long, Double)].collect().toSet)

    trips.write.parquet(s"$base/charge/day=$day")
    // The same trips serve as both charge and discharge input, so each table below is built from
    // the same records.
    trips.write.parquet(s"$base/discharge/day=$day")
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(BatteryOutOfControlModel.dataBatteryHandle(day, s"$base/charge/day=", s"$base/discharge/day=", "local[2]"))
    // first row: overcharge (4300 > 4279), temperature spread 10 > 4 and voltage spread 1000 > 200, in both trips' tables
    val shown = out.toString("UTF-8")
    assertTrue(shown.contains("|V1 |2021-04|1                     |1                           |1                           |"), shown)
    assertTrue(shown.contains("|V1 |2021-04|0                        |0                    |0                   |1                              |1                              |"), shown)
  }

  @Test
  def researchStatistics(): Unit = {
    onLocalMounts {
      // 32 probe readings: probe 2 reads 0 and the rest 20 + i%3, so t_1 is 21 and t_32 is 22,
      // while t_2's maximum comes out null.
      val temps = (1 to 32).map(i => if (i == 2) 0 else 20 + i % 3)
      // The seventh value equals the number of cell voltages that follow (184 here, 336 with none
      // for the other vehicle, 10 in the axb2 data).
      val battery = (Seq(0, 0, 0, 0, 0, 0, 184) ++ Seq.fill(184)(3700) ++ Seq(1) ++ temps).mkString("[", ",", "]")
      // Two readings of one 184-cell vehicle an hour apart, the later one with the consistency
      // alarm set, plus one 336-cell vehicle.
      Seq((Che.che184.head, battery, "2020-01-01 09:00:00", "0"), (Che.che184.head, battery, "2020-01-01 10:00:00", "1"),
        (Che.che336.head, "[0,0,0,0,0,0,336]", "2020-01-01 09:00:00", "0"))
        .toDF("车架号", "电池", "上报时间", "电池单体一致性差报警").withColumn("电池电量_SOC_p", lit(80))
        .write.mode("overwrite").parquet("/brimetix_warehouse/dw_v2/jl_parquet")
      Stat2.main(Array())
      val summary = spark.read.option("header", "true").csv("/brimetix_warehouse/dw_v2/research4/temperature_184")
        .select("summary", "t_1", "t_2", "t_32").as[(String, String, String, String)].collect().map(r => r._1 -> r).toMap
      assertEquals(("max", "21", null, "22"), summary("max"))

      // the record an hour before the alarm, with its cells
      Zk.main(Array("1"))
      val near = spark.read.option("header", "true").csv("/brimetix_warehouse/dw_v2/research4/yzxc_184_1")
        .select("车架号", "alarm_begin", "上报时间", "t_1", "v_184").as[(String, String, String, String, String)].collect().toSeq
      assertEquals(Seq((Che.che184.head, "2020-01-01 10:00:00", "2020-01-01 09:00:00", "21", "3700.0")), near)
      // 25 days overflowed as Int
      Zk.main(Array("25"))
      assertEquals(1, spark.read.option("header", "true").csv("/brimetix_warehouse/dw_v2/research4/yzxc_184_25").count())

      // axb2: a top cell within Q3 + 1.5 IQR is no outlier (N1), cells beyond it are (O1)
      val cells = (Seq.fill(5)(3.0) ++ Seq.fill(4)(3.1)).mkString(",")
      // Nine fixed cells plus a varying top cell; the report times cycle through hours 10, 11 and
      // 12 by index.
      Seq(("N1", 3.2), ("N1", 3.22), ("N1", 3.24), ("O1", 3.4), ("O1", 3.5), ("O1", 3.6)).zipWithIndex.map { case ((vin, top), i) =>
        (vin, s"[0,0,0,0,0,0,10,$cells,$top]", s"2020-01-01 1${i % 3}:00:00", "1")
      }.toDF("车架号", "电池", "上报时间", "车辆状态").write.mode("overwrite").parquet("/brimetix_warehouse/dw_v2/jl_parquet")
      Zk.axb2(0.1, 0.01, 1)
      assertEquals(Seq("O1"), spark.read.option("header", "true").option("encoding", "gb2312").csv("/brimetix_warehouse/dw_v2/research4/test")
        .select("车架号").as[String].collect().toSeq)
    }
  }
}
