/*
 * Supplies Spark and Hadoop helpers as implicit extensions on strings, string sequences and
 * doubles, plus a bounded frequency counter and JSON flattening. A JSON string goes through
 * leafRow, leafJson, toLeafJson, toLeafObject and toLeafFields. Nested objects become flat leaf
 * fields, and numbers under a transformed signal name are recomputed. Names are then mapped, and
 * the result is turned into a Spark row with a schema taken from the values. The path helpers use
 * the Hadoop FileSystem built from Spark's configuration, so Spark.session must be usable first.
 */
package com.brimetix.hmdl.normalization.research

import java.text.SimpleDateFormat

import com.brimetix.hmdl.normalization.chain.NumberMetaRange
import com.brimetix.hmdl.normalization.model.{CanSignal, YunduSignal}
import net.liftweb.json._
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.fs.Path
import org.apache.spark.sql.types._
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import scala.util.Try

object Utils {

  // 主方法，用于测试和演示功能
  def main(args: Array[String]): Unit = {
    // 启用调试模式
    Spark.debug = true
    // 打印D盘特定路径下的子目录日期模式
    println("D:\\数据\\test\\date_test".subDirDatePattern())
  }

  // 提供对字符串序列的扩展，使其能够直接读取Parquet文件
  implicit class StringSeqUtility(path: Seq[String]) {
    // 读取Parquet文件
    def parquet() = {
      // All paths are read into one DataFrame, so their schemas have to fit together.
      Spark.sqlContext.read.parquet(path: _*)
    }

    // 读取Parquet文件，并指定基本路径
    def parquet_base(base: String) = Spark.sqlContext.read.option("basePath", base).parquet(path: _*)
  }

  // 提供对Double类型的扩展，使其支持四舍五入到指定精度
  implicit class DoubleUtility(d: Double) {
    /**
     * Only precisions 1 to 4 have a case; any other value throws MatchError. For example, 3.14159
     * roundTo 2 formats to "3.14" and parses back to 3.14.
     */
    def roundTo(precision: Int) = {
      // 根据精度进行四舍五入
      val value = precision match {
        case 1 => f"$d%.1f"
        case 2 => f"$d%.2f"
        case 3 => f"$d%.3f"
        case 4 => f"$d%.4f"
      }
      value.toDouble
    }
  }

  // 定义一个频率物品计数器类，用于统计物品的频率
  class FreqItemCounter(size: Int) extends Serializable {
    /**
     * Holds at most size keys; each value is a count reduced by whatever was subtracted during
     * evictions.
     */
    val baseMap = scala.collection.mutable.Map[Any, Long]()

    // 合并两个计数器的结果
    def merge(other: FreqItemCounter): this.type = {
      // Each entry goes through add, so the size cap and eviction apply to the merged result;
      // other is not changed.
      other.baseMap.foreach { case (k, v) =>
        add(k, v)
      }
      this
    }

    // 添加物品到计数器中
    def add(key: Any, count: Long): this.type = {
      if (baseMap.contains(key)) {
        baseMap(key) += count
      } else {
        // 如果计数器未满，则直接添加
        if (baseMap.size < size) {
          baseMap += (key -> count)
        } else {
          // 如果计数器已满，则更新计数器中的最小值
          val minCount = if (baseMap.values.isEmpty) 0 else baseMap.values.min
          val remainder = count - minCount
          if (remainder >= 0) {
            baseMap += (key -> count)
            baseMap.retain((k, v) => v > minCount)
            baseMap.transform((k, v) => v - minCount)
          } else {
            baseMap.transform((k, v) => v - count)
          }
        }
      }
      this
    }
  }

  // 提供对字符串的扩展，使其支持转换为SQL条件语句
  implicit class StringUtility(str: String) {
    // 判断字符串是否为空，是则返回"1=1"，否则返回"1=0"
    def toBooleanSql = {
      // StringUtils.isEmpty treats null as empty, so a null or "" string yields a clause matching
      // every row, and any other string yields one matching none.
      if (StringUtils.isEmpty(str)) "1=1" else "1=0"
    }

    // 将String解析为雲度的 JOBject 并转换为叶子节点
    def leafJsonYundu() = {
      leafJson(YunduSignal.nameMapings, YunduSignal.normalize_list)
    }

    // 将String解析为 JOBject 并转换为叶子节点然后转换成 Row
    def leafRow(fieldsMap: Map[String, String], transforms: Map[CanSignal, NumberMetaRange]) = {
      // Keys are sorted so the column order depends only on the field names, not on their order in
      // the JSON.
      val leaf: String = leafJson(fieldsMap, transforms)
      val jObject: JObject = parse(leaf).asInstanceOf[JObject]
      val values: Map[String, Any] = jObject.values
      val sortedKeys = values.keys.toSeq.sorted
      // lift-json gives every integer as BigInt; it is stored as a Long, alone or in an array.
      val sortedValues: Array[Any] = sortedKeys.map(values).map {
        case i: BigInt => i.toLong
        case l: Seq[_] => l.map { case i: BigInt => i.toLong case e => e }
        case v => v
      }.toArray
      val sortedSchema = sortedKeys.zip(sortedValues)
        .map {
          case (name, str: String) => StructField(name, DataTypes.StringType)
          case (name, str: Boolean) => StructField(name, BooleanType)
          case (name, str: Int) => StructField(name, IntegerType)
          case (name, str: Long) => StructField(name, LongType)
          case (name, str: Float) => StructField(name, FloatType)
          case (name, str: Double) => StructField(name, DataTypes.DoubleType)
          // An array takes the type its elements all share.
          case (name, l: Seq[_]) if l.forall(_.isInstanceOf[Double]) => StructField(name, DataTypes.createArrayType(DoubleType))
          case (name, l: Seq[_]) if l.forall(_.isInstanceOf[Long]) => StructField(name, DataTypes.createArrayType(LongType))
          case (name, l: Seq[_]) if l.forall(_.isInstanceOf[String]) => StructField(name, DataTypes.createArrayType(StringType))
          case (name, l: Seq[_]) if l.forall(_.isInstanceOf[Boolean]) => StructField(name, DataTypes.createArrayType(BooleanType))
          // A mixed-type array or any other value type ends up here and throws, with the name and
          // value in the message. An empty array matches the first array case and becomes an array
          // of doubles.
          case e => throw new Exception(e.toString())
        }
      new org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema(
        sortedValues,
        StructType(sortedSchema)
      )
    }

    // 将String解析为 JOBject 并转换为叶子节点
    def leafJson(fieldsMap: Map[String, String], transforms: Map[CanSignal, NumberMetaRange]) = {
      // parse throws on malformed text, and the cast throws when the top level is not a JSON
      // object.
      JObjectUtility.toLeafJson(parse(str).asInstanceOf[JObject], fieldsMap, transforms)
    }

    /**
     * Uses the platform default charset.
     */
    def toBytes = str.getBytes

    // 将字符串转换为时间戳
    def yyyyMMdd2Long = new SimpleDateFormat("yyyyMMdd").parse(str).getTime

    // 获取前一个月的日期序列
    def prevMonth() = {
      prevDays(30)
    }

    // 获取前若干天的日期序列
    def prevDays(days: Int): scala.collection.immutable.Seq[String] = {
      val formatter = DateTimeFormat.forPattern("yyyyMMdd")
      val dateTime = DateTime.parse(str, formatter)
      // The start day is included: "20170105".prevDays(3) gives 20170105, 20170104, 20170103, so
      // prevMonth covers the start day and the 29 before it.
      for (idx <- 0 until days) yield dateTime.minusDays(idx).toString(formatter)
    }

    // 指定日所在路径
    def dayPath(yyyyMMdd: String) = joinPath(s"day=$yyyyMMdd")

    // 拼最终的路径
    def joinPath(p2: String) = new java.io.File(str, p2).getPath

    // 分析子目录名称，获得日期Pattern,只支持 xxx=2017010这种模式，如果不满足返回None
    def subDirDatePattern() = {
      // Returns the part before '=' shared by all subdirectories. For day=20170101 and
      // day=20170102 it returns Some("day"). Mixed prefixes or an empty directory give None.
      val system = org.apache.hadoop.fs.FileSystem.get(Spark.session.sparkContext.hadoopConfiguration)
      val path = new org.apache.hadoop.fs.Path(str)
      //子目录=》取名称=》按照"="分组，取第一部分
      val map = system.listStatus(path)
        .filter(x => x.isDirectory)
        .map(x => x.getPath.getName)
        .groupBy(x => x.split('=').head)
      if (map.size == 1) {
        //可能并不是按照日期进行的组织
        Option(map.head._1)
      } else {
        Option.empty
      }
    }

    // 指定月所在路径
    def monthPath(year: Int, month: Int) = joinPath(f"month=$year$month%02d")

    // 获取前若干天（默认前一天）
    def prevDay(days: Int = 1) = {
      // "20170301".prevDay() gives "20170228", because Joda handles month and year borders.
      val date = new SimpleDateFormat("yyyyMMdd").parse(str)
      new DateTime(date).minusDays(days).toString("yyyyMMdd")
    }

    //重命名：把当前文件或者路径重命名到目标
    def moveTo(target: String) = {
      // Returns rename's Boolean result rather than throwing when the rename does not happen.
      org.apache.hadoop.fs.FileSystem.get(Spark.session.sparkContext.hadoopConfiguration).rename(new Path(str), new Path(target))
    }

    // 直接读取当前路径的Parquet文件
    def parquet() = {
      Spark.sqlContext.read.parquet(str)
    }

    // 文件是否存在
    def existFile() = org.apache.hadoop.fs.FileSystem.
      get(Spark.session.sparkContext.hadoopConfiguration)
      .exists(new org.apache.hadoop.fs.Path(str))

    // 文件存在则递归删除，返回原路径
    def rmIfExist() = {
      val system: org.apache.hadoop.fs.FileSystem = org.apache.hadoop.fs.FileSystem.
        get(Spark.session.sparkContext.hadoopConfiguration)
      val p = new org.apache.hadoop.fs.Path(str)
      if (system.exists(p)) {
        // Deletion is recursive, so a directory and all its contents go.
        system.delete(p, true)
      }
      // The path is returned so the call can be chained, for example straight into a write.
      str
    }
  }

  object JObjectUtility {
    /**
     * (提取叶子节点+规整化+重命名)然后输出JSON格式内容
     *
     * @param o           待规整的JSON OBJECT
     * @param fieldsMap   重命名map
     * @param transforms 待规整的字段
     */
    def toLeafJson(o: JObject, fieldsMap: Map[String, String],
                   transforms: Map[CanSignal, NumberMetaRange]): String = {
      compactRender(toLeafObject(o, fieldsMap, transforms))
    }
    /**
     * (提取叶子节点+规整化+重命名)
     *
     * @param o           待规整的JSON OBJECT
     * @param fieldsMap   重命名map
     * @param transforms 待规整的字段
     */
    def toLeafObject(o: JObject, fieldsMap: Map[String, String] =
    YunduSignal.nameMapings, transforms: Map[CanSignal, NumberMetaRange]) = {
      //提起叶子节点
      val fields = toLeafFields(o = o)
      //规整化
      val nameToMetas: Map[String, NumberMetaRange] = transforms.map { case (signal, meta) => (signal.eng_name, meta) }
      // Signals are matched by eng_name against the flattened names before renaming, so a
      // transform must name the source field, not the renamed one.
      val convertedFields = fields.map { case JField(name, value) =>
        nameToMetas.get(name).map(m => {
          val valueConverted = value match {
            // Integers are converted too, so every transformed number comes out as a JDouble.
            case JDouble(num) => JDouble(m.calc(num))
            case JInt(num) => JDouble(m.calc(num.toDouble))
            case JArray(arr) =>
              // The strict List map means a cast failure happens inside Try, and the integer
              // reading is then tried. A mixed array fails both and throws.
              val doubles = Try {
                //先按浮点数组解析
                arr.map(_.asInstanceOf[JDouble]).map(_.num).map(m.calc)
              }.getOrElse {
                //否则按整数数组解析
                arr.map(_.asInstanceOf[JInt]).map(_.num.toDouble).map(m.calc)
              }
              JArray(doubles.map(JDouble))

          }
          JField(name, valueConverted)
        }).getOrElse(JField(name, value))

      }
      //重命名
      val convertedNames = convertedFields.map { case JField(eng, value) => JField(fieldsMap.getOrElse(eng, eng), value) }

      JObject(convertedNames)
    }

    def toLeafFields(o: JObject): List[JField] = {
      // Nested objects are flattened and the parent name is dropped, so equal names at different
      // depths all stay in the list. A null value carries no reading, so its field is dropped.
      o.obj.flatMap {
        case JField(name, JNull) => Nil
        case JField(name, jo: JObject) => toLeafFields(jo)
        case jf@JField(name, ja: JInt) => List(jf)
        case jf@JField(name, ja: JBool) => List(jf)
        case jf@JField(name, ja: JDouble) => List(jf)
        case jf@JField(name, ja: JString) => List(jf)
        // An array of objects is replaced by its elements' leaves, and an empty array vanishes.
        // Any element that is not an object throws MatchError, which is caught, so the whole array
        // stays as one leaf.
        case jf@JField(name, ja: JArray) =>
          try {
            ja.arr.flatMap {
              case o: JObject => toLeafFields(o)
            }

          } catch {
            case _ =>
              //当成叶子节点
              List(jf)
          }
      }
    }
  }

}
