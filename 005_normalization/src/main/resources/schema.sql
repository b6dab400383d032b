-- flow
CREATE DATABASE IF NOT EXISTS sample_db DEFAULT CHARACTER SET utf8mb4;
USE sample_db;
-- files uploaded to and written by the canvas (flow.sources.Source.id2File, flow.outputs.Output.file2Id)
CREATE TABLE IF NOT EXISTS iov_canvas_source (
  id INT AUTO_INCREMENT PRIMARY KEY,
  tenant_id INT,
  file_name VARCHAR(255),
  file_type VARCHAR(64),
  file_content LONGBLOB,
  create_time DATETIME
);
-- standard signal dictionary (flow.sources.Standard)
CREATE TABLE IF NOT EXISTS signal_collection_bak115 (
  signal_english VARCHAR(128),
  signal_chinese VARCHAR(128),
  category VARCHAR(64),
  sub_type VARCHAR(64),
  valid_value_range VARCHAR(255),
  data_type VARCHAR(64)
);
-- default table of the JDBCMySQL source (flow.sources.Config.jdbcMySql)
CREATE TABLE IF NOT EXISTS event_curr (
  vin VARCHAR(32),
  ts BIGINT,
  veh_spd DOUBLE,
  veh_soc DOUBLE
);
