/*
 * Wraps a Spark Column expression for a numeric column and offers chainable numeric transforms on
 * it. Most methods rewrite the inherited column_result in place and return this, so a chain such
 * as abs.plus(1).round builds one nested expression on the same object. rangeTransform,
 * value2SysGeneralAlarmSign, tostring and todate instead return a new wrapper and leave this one
 * unchanged. bin, conv and toDateStr do both: they rewrite this expression and also hand it to a
 * new string wrapper. Nothing is computed until Spark evaluates the final column_result.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.normalization.model.CanSignal
import com.brimetix.hmdl.normalization.research.Utils.DoubleUtility
import com.google.gson.Gson
import org.apache.spark.sql.{Column, functions}
import org.apache.spark.sql.functions.udf
import org.apache.spark.sql.types.DataType

/**
 * name goes to the parent and is reused as the name of every wrapper that these methods create.
 */
case class BRIMETIXNumberColumn(name:String) extends BRIMETIXColumn(name) {

  /**
    * 范围折算，将数字从一个范围折算到另一个范围
    * @param from_min: 折算前范围最小值
    * @param from_max: 折算前范围最大值
    * @param to_min: 折算后范围最小值
    * @param to_max: 折算后范围最大值
    * @param precision: 精度，折算后保留小数
    */
  def rangeTransform(from_min:Int, from_max:Int, to_min:Int, to_max:Int, precision:Int):BRIMETIXNumberColumn={
    // A fresh wrapper is returned, so the source column's expression stays as it was.
    val col = new BRIMETIXNumberColumn(name)
    val f = (value:Double)=>{
      // Both bounds are inclusive, and a value outside them becomes None, which Spark writes as
      // null.
      if(value >= from_min && value <=from_max){
        val scale = (to_max-to_min).toDouble/(from_max - from_min)
        val v = scale*(value - from_min) + to_min
        // Continuing the example with precision 1, an input of 55 gives 0.1*55+0 = 5.5, while 120
        // falls outside the range and gives None.
        Option(DoubleUtility(v).roundTo(precision))
      }
      else None
    }
    // The UDF wraps the current expression, so any transform already chained on this column is
    // applied before the range mapping.
    col.column_result = udf(f).apply(this.column_result)
    col
  }

  /**
    * 数值转系统通用告警标识的 JSON 串
    */
  def value2SysGeneralAlarmSign:BRIMETIXJsonColumn = {
    // The result is typed as a JSON column because each row becomes a JSON string.
    val col = new BRIMETIXJsonColumn(name)
    val f = (value:Int)=>{
      // Each Int is mapped through CanSignal to an object, and a new Gson instance serialises that
      // object for every row.
      val sign = CanSignal.value2SysGeneralAlarmSign(value)
      new Gson().toJson(sign)
    }
    col.column_result = udf(f).apply(this.column_result)
    col
  }

  /**
   * Only the wrapper type changes: the same expression is reused with no Spark cast, so string
   * methods act on the numeric values.
   */
  def tostring:BRIMETIXStringColumn={
    val col = new BRIMETIXStringColumn(name)
    col.column_result = this.column_result
    col
  }

  /**
   * As with tostring, the expression is shared unchanged, and only the methods available to
   * callers change.
   */
  def todate:BRIMETIXDateColumn={
    val col = new BRIMETIXDateColumn(name)
    col.column_result = this.column_result
    col
  }
  def abs(): BRIMETIXNumberColumn ={
    this.column_result = functions.abs(column_result)
    this
  }

  def acos():BRIMETIXNumberColumn = {
    this.column_result = functions.acos(column_result)
    this
  }

  def asin:BRIMETIXNumberColumn = {
    this.column_result = functions.asin(column_result)
    this
  }

  def atan:BRIMETIXNumberColumn = {
    this.column_result = functions.atan(column_result)
    this
  }

  /**
    * 返回二进制格式数字对应的字符串， 如 13-》 1101
    * @return
    */
  def bin:BRIMETIXStringColumn = {
    // This numeric wrapper now also holds the string expression, so further numeric calls on it
    // act on the binary text.
    this.column_result = functions.bin(column_result)
    val str = new BRIMETIXStringColumn(this.name)
    str.column_result = this.column_result
    str
  }
  /**
    * 舍入到最接近的数字
    * @return
    */
  def bround:BRIMETIXNumberColumn ={
    // bround rounds half to even while round rounds half up, so 2.5 gives 2 here and 3 from round.
    this.column_result = functions.bround(column_result)
    this
  }

  def bround(scale:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.bround(column_result, scale)
    this
  }

  def round:BRIMETIXNumberColumn ={
    this.column_result = functions.round(column_result)
    this
  }

  def round(scale:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.round(column_result, scale)
    this
  }

  def ceil:BRIMETIXNumberColumn = {
    this.column_result = functions.ceil(column_result)
    this
  }

  def floor:BRIMETIXNumberColumn = {
    this.column_result = functions.floor(column_result)
    this
  }

  /**
    * 用于在数字之间的不同进位制之间转换，可能溢出
    * @param fromBase 原进位制
    * @param toBase 转换后进位制
    * @return
    */
  def conv(fromBase:Int, toBase:Int):BRIMETIXStringColumn = {
    // Both this wrapper and the returned one now hold the converted string, e.g. 13 from base 10
    // to base 2 gives "1101".
    this.column_result = functions.conv(column_result, fromBase, toBase)
    val res = new BRIMETIXStringColumn(name)
    res.column_result = this.column_result
    res
  }

  def tan:BRIMETIXNumberColumn={
    this.column_result = functions.tan(column_result)
    this
  }
  def cos:BRIMETIXNumberColumn = {
    this.column_result = functions.cos(column_result)
    this
  }

  def sin:BRIMETIXNumberColumn = {
    this.column_result = functions.sin(column_result)
    this
  }

  def sinh:BRIMETIXNumberColumn = {
    this.column_result = functions.sinh(column_result)
    this
  }

  def cosh:BRIMETIXNumberColumn = {
    this.column_result = functions.cosh(column_result)
    this
  }

  def tanh:BRIMETIXNumberColumn = {
    this.column_result = functions.tanh(column_result)
    this
  }

  def sqrt:BRIMETIXNumberColumn={
    this.column_result = functions.sqrt(column_result)
    this
  }

  def degrees:BRIMETIXNumberColumn={
    this.column_result = functions.degrees(column_result)
    this
  }

  def exp:BRIMETIXNumberColumn={
    this.column_result = functions.exp(column_result)
    this
  }

  def expm1:BRIMETIXNumberColumn={
    this.column_result = functions.expm1(column_result)
    this
  }

  def factorial:BRIMETIXNumberColumn = {
    this.column_result = functions.factorial(column_result)
    this
  }

  def format_number(d:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.format_number(column_result, d)
    this
  }

  def greatest(other:Column, others:Column*):BRIMETIXNumberColumn={
    // Spark's greatest needs at least two columns: this one and the others it is compared with.
    this.column_result = functions.greatest(column_result +: other +: others: _*)
    this
  }

  def hex:BRIMETIXNumberColumn = {
    this.column_result = functions.hex(column_result)
    this
  }

  def log:BRIMETIXNumberColumn = {
    this.column_result = functions.log(column_result)
    this
  }

  def log10:BRIMETIXNumberColumn = {
    this.column_result = functions.log10(column_result)
    this
  }

  def log1p:BRIMETIXNumberColumn={
    this.column_result = functions.log1p(column_result)
    this
  }

  def log2:BRIMETIXNumberColumn={
    this.column_result = functions.log2(column_result)
    this
  }

  def negate:BRIMETIXNumberColumn={
    this.column_result = functions.negate(column_result)
    this
  }

  def radians:BRIMETIXNumberColumn={
    this.column_result = functions.radians(column_result)
    this
  }

  /**
   * The previous expression is discarded: the column becomes uniform random values in [0, 1),
   * independent of the source data.
   */
  def rand:BRIMETIXNumberColumn ={
    this.column_result = functions.rand()
    this
  }

  def rand(seed:Long):BRIMETIXNumberColumn = {
    this.column_result = functions.rand(seed)
    this
  }

  /**
   * As with rand, the source expression is replaced, here by standard normal samples.
   */
  def randn:BRIMETIXNumberColumn = {
    this.column_result = functions.randn()
    this
  }

  def randn(seed:Long):BRIMETIXNumberColumn = {
    this.column_result = functions.randn(seed)
    this
  }

  def rint:BRIMETIXNumberColumn = {
    this.column_result = functions.rint(column_result)
    this
  }

  /**
   * shiftLeft and shiftRight keep the sign bit, while shiftRightUnsigned fills the high bits with
   * zeros.
   */
  def shiftLeft(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.shiftLeft(column_result,numBits)
    this
  }

  def shiftRight(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.shiftRight(column_result, numBits)
    this
  }

  def shiftRightUnsigned(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.shiftRightUnsigned(column_result, numBits)
    this
  }

  def signum(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.signum(column_result)
    this
  }

  def toDegrees(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.toDegrees(column_result)
    this
  }

  def toRadians(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.toRadians(column_result)
    this
  }

  def unhex(numBits:Int):BRIMETIXNumberColumn = {
    this.column_result = functions.unhex(column_result)
    this
  }

  def toDateStr:BRIMETIXStringColumn={
    //注意，long 单位是 s 还是 ms
    val f = (number:Long)=>{
      // Date(long) reads the number as milliseconds since the epoch, so 0 formats as "1970 01 01"
      // in UTC.
      val date = new Date(number)
      // The formatter uses the JVM default time zone, and a new one is built for each row.
      new SimpleDateFormat("yyyy MM dd").format(date)
    }
    // As with bin, this numeric wrapper keeps the string result too.
    this.column_result = udf(f).apply(this.column_result)
    val col = new BRIMETIXStringColumn(name)
    col.column_result = this.column_result
    col
  }

  def desc:BRIMETIXNumberColumn={
    // Sorts by the chained expression, so a transform applied earlier is part of the sort key.
    this.column_result = column_result.desc
    this
  }

  def asc:BRIMETIXNumberColumn={
    this.column_result = column_result.asc
    this
  }

  /**
   * other can be a literal or another Column, and Spark's Column operators combine it with the
   * current expression.
   */
  def plus(other:Any):BRIMETIXNumberColumn = {
    // Arithmetic applies to the chained expression, e.g. abs and then plus adds to the absolute value.
    this.column_result = column_result + other
    this
  }

  def minus(other:Any):BRIMETIXNumberColumn = {
    this.column_result = column_result - other
    this
  }

  def multiply(other:Any):BRIMETIXNumberColumn = {
    this.column_result = column_result * other
    this
  }

  def divide(other:Any):BRIMETIXNumberColumn = {
    this.column_result = column_result / other
    this
  }

  def mod(other:Any):BRIMETIXNumberColumn = {
    this.column_result = column_result % other
    this
  }

  /**
   * The DataType overload casts to a type object, while the String overload takes a type name such
   * as "int".
   */
  def cast(to:DataType):BRIMETIXNumberColumn={
    this.column_result = column_result.cast(to)
    this
  }

  def cast(to:String): BRIMETIXNumberColumn ={
    this.column_result = column_result.cast(to)
    this
  }
}
