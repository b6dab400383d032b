/*
 * Shared machinery for writing pipeline results and reporting them as JSON strings. A file output
 * writes into a fresh randPath directory. fileOutput then picks the file whose extension matches
 * the subclass and stores its bytes in iov_canvas_source through file2Id. It deletes the directory
 * and returns the new row id and the file name. The companion maps output class names to their
 * Description.
 */
package com.brimetix.hmdl.normalization.flow.outputs

import java.io.{File, FileInputStream}
import java.sql.{DriverManager, Statement, Timestamp}
import java.util.Calendar

import com.brimetix.hmdl.normalization.flow.Description
import com.brimetix.hmdl.normalization.flow.sources.Source
import org.apache.spark.sql.DataFrame
import net.liftweb.json.JsonAST.{JField, JObject}
import net.liftweb.json.{JString, compactRender}

object Output {
	def file2Id(path: String, tenant_id: Int, file_name: String, file_type: String): Int = {
		val info = Source.getConnInfo()
		val conn = DriverManager.getConnection(info.url, info.userName, info.password)
		val sql =
			"""INSERT INTO iov_canvas_source(tenant_id,file_name,file_type,file_content,create_time) VALUES(?,?,?,?,?)""".stripMargin
		val statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
		try {
			statement.setInt(1, tenant_id)
			statement.setString(2, file_name)
			statement.setString(3, file_type)
			statement.setBinaryStream(4, new FileInputStream(path))
			statement.setTimestamp(5, new Timestamp(Calendar.getInstance().getTimeInMillis))
			statement.executeUpdate()
			val keys = statement.getGeneratedKeys
			// Moves to the first generated key; the single-row insert is read as yielding one key.
			keys.next()
			keys.getInt(1)
		} finally {
			statement.close()
			conn.close()
		}
	}
	
	/**
	 * Keyed by getSimpleName, so renaming an output class changes its lookup key.
	 */
	val descriptions: Map[String, Description] = Map[String, Description](
		classOf[CSV].getSimpleName -> Description("输出到CSV", "把结果数据输出到CSV文件", icon = "csv"),
		classOf[Excel].getSimpleName -> Description("输出到Excel", "把结果数据输出到Excel文件", icon = "excel"),
		classOf[JDBCMySQL].getSimpleName -> Description("输出到JDBC", "把结果数据输出到JDBC,当前支持MYSQL", icon = "jdbc"),
		classOf[JSON].getSimpleName -> Description("输出到JSON", "把结果数据输出到JSON文件", icon = "json"),
		classOf[Parquet].getSimpleName -> Description("输出到Parquet", "输出到Parquet文件，通常用于Spark", icon = "parquet"),
		classOf[JsonDetail].getSimpleName -> Description("输出到标准化平台", "限标准化平台使用或者调试", false, "jsondetail")
	)
	
}

abstract class Output(options: Map[String, String] = Map.empty) {
	val sqlResult: String = compactRender(JObject(List(JField("jdbc", JString("success")))))
	
	
	/**
	 * For example, value 42 and name "a" render as {"output":"42","file_name":"a"}.
	 */
	def idResult(value: Int, file_name: String): String = compactRender(JObject(List(JField("output", JString(value.toString)), JField("file_name", JString(file_name)))))
	
	def output(dataFrame: DataFrame, tenant_id: Int): String
	
	/**
	  * 根据名称和时间戳生成输出路径
	  */
	def randPath(name: String): String = new File(s"standard_output_${name}_${Calendar.getInstance().getTimeInMillis}").getAbsolutePath
	
	def fileOutput(filePath: String, fileName: String, tenant_id: Int): String = {
		// The upload must run before the delete below, since singleFilePath and file2Id both read
		// files inside filePath.
		val json = idResult(filePath.singleFilePath(this.getClass.getSimpleName).path2Id(tenant_id, fileName, this.getClass.getSimpleName), fileName)
		// 删除output目录
		org.apache.commons.io.FileUtils.deleteQuietly(new File(filePath))
		json
	}
	
	implicit class utils(value: String) {
		def path2Id(tenant_id: Int, file_name: String, file_type: String): Int = Output.file2Id(value, tenant_id, file_name, file_type)
		
		def singleFilePath(outputType: String): String = {
			// Returns the first entry whose name ends with this output type's extension, and
			// throws if none matches.
			new File(value).listFiles().find(f => f.getName.endsWith(Config.extensionMap(outputType))).getOrElse(throw new Exception("singleFilePath " + value)).getAbsolutePath
		}
	}
	
}
