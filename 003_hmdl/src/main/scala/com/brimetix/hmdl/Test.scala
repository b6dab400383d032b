/*
 * Ad-hoc Spark and HBase experiments sit here, sharing HBase state through the object's mutable
 * fields. main builds a mock streaming source by joining a rate stream against parquet rows
 * numbered per vin, renames columns with YunduSignal.nameMapings, turns each row into JSON and
 * hands it to Transform for console output. test3 opens an HBase connection into the shared fields
 * and writes one Put to the source table. test2 counts words from a socket and test1 prints and
 * saves Kafka records. The fields stay null until test3 assigns them.
 */
package com.brimetix.hmdl

import java.util

import com.brimetix.hmdl.conf.{HbaseConfiguration, KafkaConfiguration}
import com.brimetix.hmdl.normalization.model.YunduSignal
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.util.transform.Transform
import org.apache.hadoop.hbase.client.{Connection, ConnectionFactory, Put, Table}
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.common.serialization.StringDeserializer
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions.{from_unixtime, row_number}
import org.apache.spark.streaming.dstream.{DStream, InputDStream}
import org.apache.spark.streaming.kafka010.{ConsumerStrategies, KafkaUtils, LocationStrategies}
import org.apache.spark.streaming.{Seconds, StreamingContext, Time}
import org.apache.spark.{SparkConf, SparkContext}

import scala.collection.mutable

object Test {
  //保存执行put操作的集合
  var list: java.util.ArrayList[Put] = _

  //最新表的所有数据
  var latest_map: mutable.HashMap[String, Put] = _

  //hbase连接
  var connection: Connection = _

  /**
   * The name objects come from HbaseConfiguration and the Table handles from the shared
   * connection, all assigned in test3.
   */
  var enSourceDataTableNameObj: TableName = _

  var enLatestDataTableNameObj: TableName = _

  var enSourceTable: Table = _

  var enLatestTable: Table = _

  def test3(): Unit = {
    val hbaseConf = new HbaseConfiguration
    val conf = HBaseConfiguration.create()
    conf.set("hbase.zookeeper.quorum", hbaseConf.hbaseUrl)
    conf.set("zookeeper.session.timeout", "5000")
    conf.set("hbase.zookeeper.property.clientPort", "2181")
    conf.set("hbase.master", "hbase-master.example:16000")
    conf.set("hbase.client.operation.timeout","10000")
    conf.set("zookeeper.znode.parent", hbaseConf.hbaseZnode)

    // The quorum and znode parent come from HbaseConfiguration, and getTable below needs this
    // connection to exist first.
    connection = ConnectionFactory.createConnection(conf)

    enSourceDataTableNameObj = TableName.valueOf(hbaseConf.en_source_table)
    enLatestDataTableNameObj = TableName.valueOf(hbaseConf.en_last_table)
    enSourceTable = connection.getTable(enSourceDataTableNameObj)
    enLatestTable = connection.getTable(enLatestDataTableNameObj)

    // New collections on each call, so a repeated call does not resend Puts from an earlier call.
    list = new java.util.ArrayList[Put]()
    latest_map = new mutable.HashMap[String, Put]()

    // String concatenation with an Int gives the row key "test_123", with one cell in family d and
    // qualifier name.
    var put1 = new Put(Bytes.toBytes("test_"+123))
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("name"), Bytes.toBytes("other_data"))
    //将数据命名为other_data
    list.add(put1)

    println("put...")
    // Sends every Put in list in one batch to the source table; nothing is written to the latest
    // table here.
    enSourceTable.put(list)
    println("put done")
  }

  def main(args: Array[String]) {
    Spark.debug=true
    Transform.DataFrameUtils2(Test.mockEnSource(Spark.session())).toConsole
    // Blocks the driver while this session's streaming queries run; it returns when any of them
    // stops, rethrowing its exception if it failed.
    Spark.session().streams.awaitAnyTermination()
  }

  def mockEnSource(sparkSession: SparkSession, path: String = "D:\\数据\\test\\result\\xdm"): DataFrame = {
    val context = sparkSession.sqlContext
    import context.implicits._
    // The rate source emits rows whose value counts up from 0, three per second.
    val rateDF = sparkSession
      .readStream
      .format("rate")
      .option("rowsPerSecond", "3")
      .load();

    // This is an inner stream-static join on value against rank, which row_number starts at 1.
    // Rate value 0 finds no row, value 1 matches the earliest row by tsp_got_time, and so on.
    val frame = rateDF.join(testData(path).withColumnRenamed("rank","value"),Seq("value"))
    // Each (from, to) pair renames in turn, and a missing column is left as is. Each row then
    // becomes one JSON string in a single value column, and null strings are dropped.
    YunduSignal.nameMapings.foldLeft(frame) {
      //df.withColumnRenamed方法是否适用于流处理
      case (df, (from, to)) => df.withColumnRenamed(from, to)
    }
      .toJSON.toDF("value")
      .filter($"value".isNotNull)
  }

  /**
   * Duplicates are dropped on the raw millisecond values, so two rows in the same second both
   * survive and tie in the window order. from_unixtime makes yyyy-MM-dd HH:mm:ss strings, which
   * sort in time order as text.
   */
  def testData(path: String): DataFrame = {
    val context = Spark.sqlContext()
    import context.implicits._

    val vins=Set("LLXA2A407JA000336","LLXA2A304HA000256","LLXA2A405JA003266","LLXA2A408HA000856","LLXA2A405KA000661","LLXA2A407JA002930","LLXA2A406JA003101","LLXA2A404JA002268","LLXA2A403KA000898","LLXA2A400JA004292","LLXA2A407KA000290")
    Spark.sqlContext().read.parquet(path)
            .filter($"vin"==="LLXA2A407JA000336")
      .dropDuplicates("vin", "tsp_got_time")
      // 毫秒时间戳除以1000后转成时间字符串
      .withColumn("tsp_got_time", from_unixtime($"tsp_got_time" / 1000))
      .withColumn("tsp_start_time", from_unixtime($"tsp_start_time" / 1000))
      .withColumn("tsp_stop_time", from_unixtime($"tsp_stop_time" / 1000))
      .withColumn("rank", row_number() over Window.partitionBy("vin").orderBy("tsp_got_time"))
  }

  /**
   * Complete mode prints the whole running count table after each trigger; append mode is not
   * allowed for this aggregation, which has no watermark.
   */
  private def test2: Unit = {
    val spark = SparkSession
      .builder
      .master("local[*]")
      .appName("StructuredNetworkWordCount")
      .getOrCreate()

    import spark.implicits._

    // Create DataFrame representing the stream of input lines from connection to localhost:9998
    val lines = spark.readStream
      .format("socket")
      .option("host", "localhost")
      .option("port", 9998)
      .load()

    // Split the lines into words
    val words = lines.as[String].flatMap(_.split(" "))

    // Generate running word count
    val wordCounts = words.groupBy("value").count()

    // Start running the query that prints the running counts to the console
    val query = wordCounts.writeStream
      .outputMode("complete")
      .format("console")
      .start()

    query.awaitTermination()
  }

  private def test1: Unit = {
    val sc = new SparkConf()
    //所有的spark程序都必须要从sparkcontext起源。sparkcontext的初始化需要一个sparkconf对象，
    // 该对象包括了spark集群配置的各种参数（比如主节点的urk）。初始化后，就可以使用sparkcontext对象所包含的各种方法来创建和操作rdd和共享变量。
    sc.setMaster("local[*]").setAppName("SparkStreamingReadKafkaTest")

    // Each micro-batch holds five seconds of Kafka records.
    val ssc = new StreamingContext(new SparkContext(sc), Seconds(5))
    val topics = Array("TBOX 102 云度私有协议数据")
    val kafkaOptions = Map[String, Object](
      "bootstrap.servers" -> new KafkaConfiguration().bootstrapServers,
      "key.deserializer" -> classOf[StringDeserializer],
      "value.deserializer" -> classOf[StringDeserializer],
      "group.id" -> "SparkStreamingKafkaTest",
      "auto.offset.reset" -> "earliest",
      "enable.auto.commit" -> (false: java.lang.Boolean) //关闭自动提交
    )

    //孵化流计算
    val kafkaDS: InputDStream[ConsumerRecord[String, String]] =
      // Auto commit is off and no offsets are committed here, so this group has none stored and
      // every run reads the topic from the earliest offset.
      KafkaUtils.createDirectStream(
        ssc,
        LocationStrategies.PreferConsistent,
        ConsumerStrategies.Subscribe[String, String](topics, kafkaOptions))

    //过滤空数据
    val kafkaDataStreamRDD: DStream[(String, String)] = kafkaDS.filter(_.value().length > 0).map(data => (data.key(), data.value()))
    //以text file形式存储DStream中的内容。 文件名字符串中的时间被使用
    //形式为“prefix-TIME_IN_MS[.suffix]”
    kafkaDataStreamRDD.saveAsTextFiles("d:\\testdata.txt")
    // Runs once per batch with its time; the println inside rdd.foreach runs on executors, which
    // share the console under local[*].
    kafkaDataStreamRDD.foreachRDD { (rdd: RDD[(String, String)], time: Time) =>
      println(time);
      rdd.foreach { pair: (String, String) => println(pair._1 + " => " + pair._2) }
    }
    // Both output operations above must be registered before start.
    ssc.start()
    ssc.awaitTermination()
    // Reached only after awaitTermination returns.
    ssc.stop()
  }

}
