/*
 * End-to-end test of BranchKafka's runners against a running Kafka broker and MariaDB. Before any
 * test, it creates a topic for this run and starts the enterprise runner with seven models in a
 * background thread. It waits until all seven streaming queries report progress, then produces
 * crafted JSON records, with VINs tagged per scenario. Each test polls the database, or the event
 * topic, until its model's output shows up. The last-ordered test stops those queries and runs the
 * national runner alone; two more tests launch BranchKafka in a child JVM to check its command
 * line.
 */
package com.brimetix.hmdl

import java.time.Duration
import java.util.{Collections, Properties}

import com.brimetix.hmdl.BranchKafka.Params
import com.brimetix.hmdl.conf.KafkaConfiguration
import com.brimetix.hmdl.module.MainModule
import com.brimetix.hmdl.util.JdbcUtil
import com.google.inject.Guice
import com.typesafe.config.ConfigFactory
import org.apache.kafka.clients.admin.{AdminClient, NewTopic}
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api._

import scala.collection.JavaConverters._
import scala.io.Source

/**
 * BranchKafka against the broker and MariaDB of bin/services.sh: the enterprise runner runs all its
 * models but save on records produced to the enterprise topic; each test reads its model's output back.
 */
@TestInstance(Lifecycle.PER_CLASS)
@TestMethodOrder(classOf[MethodOrderer.OrderAnnotation])
class BranchKafkaTest {
  /**
   * The current epoch second modulo 10^12, zero-padded to 12 digits, so topic, VINs and consumer
   * group differ between runs; for example, second 1618070400 becomes 001618070400.
   */
  private val id = "%012d".format(System.currentTimeMillis() / 1000 % 1000000000000L)
  // a topic of this run only; bat_charge_event writes its events only when their state times out
  System.setProperty("kafka.enterprise.topic.name", s"en_data_$id")
  System.setProperty("event.en_bat_charge_event_timeout", "5000")
  // Drops any config loaded earlier in the JVM, so the next ConfigFactory.load sees the two system
  // properties above.
  ConfigFactory.invalidateCaches()
  /**
   * Built before the runner, so the runner's getOrCreate shares this session and its queries show
   * up in spark.streams here.
   */
  private val spark = SparkSession.builder().master("local[2]")
    .config("spark.sql.shuffle.partitions", "2").config("spark.ui.enabled", "false").getOrCreate()
  private val kafka = new KafkaConfiguration
  private val kafkaProps = new Properties()
  kafkaProps.put("bootstrap.servers", kafka.bootstrapServers)
  /**
   * The base time is one hour ago, cut to whole seconds; record offsets t are milliseconds added
   * to it.
   */
  private val t0 = (System.currentTimeMillis() / 1000 - 3600) * 1000
  private val M = 60 * 1000L
  private var runner: Thread = _

  private def record(vin: String, t: Long, kv: (String, Any)*): String = {
    // Defaults describe a stationary, key-on, non-charging car at coordinates the tests expect to
    // resolve to 福建省. Mileage grows one unit per whole minute of t, so t = 10 * M gives 1010.
    // Entries in kv replace defaults with the same key.
    val d = Map[String, Any]("vin" -> vin, "ts" -> (t0 + t), "latitude" -> 26.08, "longitude" -> 119.30,
      "mileage" -> (1000.0 + t / M), "soc" -> 80, "speed" -> 0, "vehicleStatus" -> "1", "chargeStatus" -> "3",
      "voltage" -> 14.0, "BMS_ActlExchgCurnt" -> 0, "OTHER1_KeyStatus" -> "1", "VCU_ActlMotorRotateSpd" -> 0,
      "OTHER1_SWITCH1" -> "off", "OTHER1_SWITCH2" -> "off", "OTHER1_SWITCH3" -> "off") ++ kv
    // String values are quoted and other values are written bare through toString, so ts and the
    // numbers stay JSON numbers.
    d.map { case (k, v: String) => s""""$k":"$v""""; case (k, v) => s""""$k":$v""" }.mkString("{", ",", "}")
  }

  /** Runs the program's runner in a thread until stop, sends the records once its queries have started. */
  private def start(run: => Unit, queries: Int, records: Seq[String]): Unit = {
    runner = new Thread(() => run)
    runner.start()
    val until = System.currentTimeMillis() + 120000
    // Polls up to two minutes for exactly that many active queries, each with a first progress
    // report, and fails early if the runner thread has died. Only then are records sent, because
    // the Kafka source, given no startingOffsets, begins at the latest offsets.
    while (!(spark.streams.active.length == queries && spark.streams.active.forall(_.lastProgress != null))) {
      assertTrue(System.currentTimeMillis() < until && runner.isAlive, "queries did not start")
      Thread.sleep(500)
    }
    val producer = new KafkaProducer[String, String](kafkaProps, new org.apache.kafka.common.serialization.StringSerializer, new org.apache.kafka.common.serialization.StringSerializer)
    records.foreach(r => producer.send(new ProducerRecord[String, String](kafka.EnTopic, r)))
    // close flushes the pending sends before returning.
    producer.close()
  }

  private def stop(): Unit = {
    spark.streams.active.foreach(_.stop())
    runner.join(60000)
    // resetTerminated clears the record of ended queries, which spark.streams.awaitAnyTermination
    // would otherwise return on at once.
    spark.streams.resetTerminated()
  }

  /** The first value of the first row of sql, polled until there is one. */
  private def await(sql: String, params: Any*): Any = {
    // Opens a new connection for each poll and closes it in finally, binding parameters by
    // position with setObject. It returns on the first row found, and otherwise retries every two
    // seconds for up to 150 seconds before failing.
    val until = System.currentTimeMillis() + 150000
    while (System.currentTimeMillis() < until) {
      val conn = new JdbcUtil().getConn
      try {
        val ps = conn.prepareStatement(sql)
        params.zipWithIndex.foreach { case (p, i) => ps.setObject(i + 1, p) }
        val rs = ps.executeQuery()
        if (rs.next()) return rs.getObject(1)
      } finally conn.close()
      Thread.sleep(2000)
    }
    fail(s"no row for $sql ${params.mkString(",")}")
  }

  @BeforeAll
  def startEnterprise(): Unit = {
    val admin = AdminClient.create(kafkaProps)
    if (!admin.listTopics().names().get().contains(kafka.EnTopic))
      // If absent, the topic is created with one partition and replication factor 1, and get()
      // blocks until it exists, before any query subscribes.
      admin.createTopics(Collections.singleton(new NewTopic(kafka.EnTopic, 1, 1.toShort))).all().get()
    admin.close()
    val ele = Seq("OTHER1_KeyStatus" -> "0", "OTHER1_SWITCH1" -> "on")
    val records =
      // parked, soc falls from 80 to 79
      Seq(record(s"LFEED$id", 0, "vehicleStatus" -> "2"), record(s"LFEED$id", 10 * M, "vehicleStatus" -> "2", "soc" -> 79)) ++
      // soc under 20 for a minute (rule SOC过低 of schema.sql)
      Seq(0L, 1 * M, 2 * M).map(t => record(s"LCUST$id", t, "speed" -> 20, "soc" -> (if (t < 2 * M) 15 else 50))) ++
      // three records of a trip, then one after a 20 minute gap
      Seq((0L, 20), (1 * M, 40), (2 * M, 70), (22 * M, 10)).map { case (t, s) => record(s"LTRIP$id", t, "speed" -> s, "soc" -> (90 - t / M)) } ++
      // key off with a switch on for 10 minutes while soc falls from 30 to 22, then the switch goes off
      Seq(record(s"LELEC$id", 0, ele :+ ("soc" -> 30): _*), record(s"LELEC$id", 10 * M, ele :+ ("soc" -> 22): _*),
        record(s"LELEC$id", 11 * M, "soc" -> 22, "OTHER1_KeyStatus" -> "0")) ++
      // driving with a falling voltage under 13.5 and discharge current for 20 minutes
      Seq((0L, 13.4), (10 * M, 13.2), (20 * M, 13.0)).map { case (t, v) => record(s"LBATT$id", t, "speed" -> 30, "voltage" -> v, "BMS_ActlExchgCurnt" -> -5, "soc" -> 60) }
    // Guice builds the enterprise runner with MainModule's bindings.
    val en = Guice.createInjector(MainModule).getInstance(classOf[BranchKafkaEn])
    val models = Set(ModelHMDL.feeding, ModelHMDL.car_overview, ModelHMDL.custom_event, ModelHMDL.custom_event_3,
      ModelHMDL.drive_trip, ModelHMDL.car_in_ele_event, ModelHMDL.bat_charge_event)
    // start waits for models.size active queries, one per model.
    start(en.run(Params(enInterval = Some(1), models = models)), models.size, records)
  }

  @AfterAll
  def stopQueries(): Unit = stop()

  @Test
  def feeding(): Unit =
    // The parked LFEED frames drop soc from 80 to 79, and the frame emitted as the alert carries
    // soc 79.
    assertEquals(79.0, await("select start_soc from en_event where vin = ? and event_code = 'qb_001'", s"LFEED$id"))

  @Test
  def carOverview(): Unit =
    // Mileage 1010 belongs to the second LFEED frame, at 10 minutes (1000 + 10).
    assertEquals("福建省", await("select province_curr from car_overview where vin = ? and mileage = 1010", s"LFEED$id"))

  @Test
  def customEvent(): Unit =
    // The two LCUST frames with soc under 20 are one minute apart, so the ended event (status 2)
    // lasts 60.
    assertEquals(60L, await("select duration from en_event where vin = ? and event_code = 'zdy_001' and event_status = 2", s"LCUST$id"))

  @Test
  def customEvent3(): Unit = {
    // Reads the event topic from the earliest offset with a consumer group unique to the run. It
    // collects LCUST messages until an ended one arrives or 150 seconds pass, then looks for an
    // ended level-3 zdy_001 event.
    val props = new Properties()
    props.put("bootstrap.servers", kafka.bootstrapServers)
    props.put("group.id", s"test$id")
    props.put("auto.offset.reset", "earliest")
    val consumer = new KafkaConsumer[String, String](props, new org.apache.kafka.common.serialization.StringDeserializer, new org.apache.kafka.common.serialization.StringDeserializer)
    consumer.subscribe(Collections.singleton("event"))
    val until = System.currentTimeMillis() + 150000
    var events = Seq.empty[String]
    while (!events.exists(_.contains("\"event_status\":2")) && System.currentTimeMillis() < until)
      events ++= consumer.poll(Duration.ofSeconds(2)).asScala.map(_.value()).filter(_.contains(s"LCUST$id"))
    consumer.close()
    assertTrue(events.exists(e => e.contains("\"event_status\":2") && e.contains("\"event_level\":3") &&
      e.contains("\"event_code\":\"zdy_001\"")), events.mkString("\n"))
  }

  @Test
  def driveTrip(): Unit =
    // The first three LTRIP frames span 0 to 2 minutes, hence 120; the frame at 22 minutes comes
    // after a 20-minute gap.
    assertEquals(120, await("select duration from driving_trip where vin = ? and start_province = '福建省'", s"LTRIP$id"))

  @Test
  def carInEleEvent(): Unit =
    assertEquals("qb_901", await("select event_code from en_event where vin = ?", s"LELEC$id"))

  @Test
  def batChargeEvent(): Unit =
    // The LBATT frames span 0 to 20 minutes, 1200000 ms; the event is written only once its state
    // times out, hence the 5000 ms timeout set at the top.
    assertEquals(1200000L, await("select duration from en_event where vin = ? and event_code = 'qb_902'", s"LBATT$id"))

  @Test
  @Order(Int.MaxValue)
  def nationTripSplit(): Unit = {
    // Ordered last because it stops the enterprise queries; it then starts the national runner,
    // which must bring up a single query.
    stop()
    val na = Guice.createInjector(MainModule).getInstance(classOf[BranchKafkaNa])
    start(na.run(Params(naInterval = Some(1))), 1,
      Seq((0L, 20), (1 * M, 40), (30 * M, 10)).map { case (t, s) => record(s"LNATR$id", t, "speed" -> s) })
    // The frames at 0 and 1 minute form a trip of 60; the frame at 30 minutes follows a 29-minute
    // gap.
    assertEquals(60, await("select duration from driving_trip where vin = ?", s"LNATR$id"))
  }

  /** BranchKafka itself, in its own JVM: its exit code and output. */
  private def branchKafka(args: String*): (Int, String) = {
    // Runs BranchKafka's main in a child JVM on the test classpath, with stderr merged into
    // stdout.
    val p = new ProcessBuilder((Seq(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
      "com.brimetix.hmdl.BranchKafka") ++ args).asJava).redirectErrorStream(true).start()
    // All output is read before waitFor, so a full pipe cannot block the child.
    val out = Source.fromInputStream(p.getInputStream, "UTF-8").mkString
    (p.waitFor(), out)
  }

  @Test
  def noOptionPrintsUsage(): Unit = {
    val (code, out) = branchKafka()
    // With no options, the usage text is printed and the exit code is 0.
    assertEquals(0, code, out)
    assertTrue(out.contains("Usage: BranchKafka"), out)
  }

  @Test
  def unknownModelIsAnOptionError(): Unit = {
    val (code, out) = branchKafka("-k", "1", "-m", "foo")
    // An unknown model name exits with code 1 and prints the parser's message for --models.
    assertEquals(1, code, out)
    assertTrue(out.contains("Option --models failed when given 'foo'"), out)
  }
}
