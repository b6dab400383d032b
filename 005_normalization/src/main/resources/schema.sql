-- core
CREATE DATABASE IF NOT EXISTS brimetix_hmdl DEFAULT CHARACTER SET utf8mb4;
USE brimetix_hmdl;
-- signal dictionary (search.FieldSearch)
CREATE TABLE IF NOT EXISTS signal_collection (
  id INT AUTO_INCREMENT PRIMARY KEY,
  signal_english VARCHAR(128),
  signal_chinese VARCHAR(128),
  category VARCHAR(64),
  sub_type VARCHAR(64),
  data_class INT,
  field_type VARCHAR(64),
  data_type VARCHAR(64),
  create_user VARCHAR(64),
  valid_value_range VARCHAR(255)
);
CREATE DATABASE IF NOT EXISTS tripdata DEFAULT CHARACTER SET utf8mb4;
USE tripdata;
-- trips copied to parquet by Trips
CREATE TABLE IF NOT EXISTS trips (
  vin VARCHAR(32),
  trip_start_time DATETIME,
  trip_end_time DATETIME,
  total_score DOUBLE,
  total_mileage DOUBLE,
  start_latitude DOUBLE,
  start_longitude DOUBLE,
  start_road_name VARCHAR(255),
  end_road_name VARCHAR(255),
  total_time BIGINT,
  number_of_harsh_accelerations INT,
  number_of_harsh_brakes INT,
  number_of_harsh_turns INT,
  number_of_over_speed INT,
  max_speed DOUBLE,
  night_time_total_time BIGINT,
  night_time_distance DOUBLE,
  fatigue_total_time BIGINT,
  fatigue_distance DOUBLE,
  morning_peak_total_time BIGINT,
  morning_peak_distance DOUBLE,
  night_peak_total_time BIGINT,
  night_peak_distance DOUBLE
);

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
