-- 002_com data quality (com.brimetix.hmdl.quality)
CREATE DATABASE IF NOT EXISTS brimetix_hmdl DEFAULT CHARACTER SET utf8mb4;
USE brimetix_hmdl;
-- one row per check run (QualityExecute.saveCheckResult); day is yyyyMMdd, result the JSON of QualityExecute.check
CREATE TABLE IF NOT EXISTS quality_execute (
  file_path VARCHAR(255),
  day VARCHAR(32),
  result LONGTEXT
);
-- schema of a file's fields and the dictionary's (yundu.Web.main, run by quality_read_schema_save.sh)
CREATE TABLE IF NOT EXISTS quality_file_schema (
  file_path VARCHAR(255),
  `schema` TEXT
);
-- saved check configuration of a path (QualityConfig)
CREATE TABLE IF NOT EXISTS quality_config (
  file_path VARCHAR(255) PRIMARY KEY,
  create_time BIGINT,
  config TEXT
);
-- vehicle dictionary joined to the packets on vin (yundu.Check.dicDF)
CREATE TABLE IF NOT EXISTS car_overview (
  vin VARCHAR(32) PRIMARY KEY,
  energy_kind VARCHAR(64),
  car_series_code VARCHAR(64),
  car_model_code VARCHAR(64),
  sub_car_type VARCHAR(64),
  car_brand VARCHAR(64),
  wheel_size INT,
  city_his VARCHAR(255),
  city_curr VARCHAR(64),
  car_usage INT,
  car_age INT,
  mileage DOUBLE,
  model_year VARCHAR(16),
  model_configuration VARCHAR(255),
  create_user VARCHAR(64),
  update_user VARCHAR(64),
  flag VARCHAR(8),
  tenant_id INT,
  dept_id INT
);
