-- 003_hmdl (BranchKafka, DrivingTripSplit, adapters.Batch); table names as in application.conf mysql.*
CREATE DATABASE IF NOT EXISTS hmdl DEFAULT CHARACTER SET utf8mb4;
USE hmdl;
-- mysql.en_event_table: EnStopFeedingSink, EnCustomEventSink, EnBatChargeEventSink, EnCarInEleEventSink, EnEventMysqlSink (replace into)
CREATE TABLE IF NOT EXISTS en_event (
  vin VARCHAR(32) NOT NULL,
  event_name VARCHAR(64) NOT NULL,
  event_code VARCHAR(32) NOT NULL DEFAULT '',
  event_level INT,
  start_time DATETIME NOT NULL,
  event_status INT,
  start_mileage DOUBLE,
  start_soc DOUBLE,
  start_st VARCHAR(16),
  start_charge_st VARCHAR(16),
  start_lon DOUBLE,
  start_lat DOUBLE,
  start_province VARCHAR(32),
  start_city VARCHAR(32),
  start_district VARCHAR(32),
  end_time DATETIME,
  duration BIGINT,
  vintype VARCHAR(32),
  data_type INT,
  event_part VARCHAR(32),
  day DATE,
  tenant_id INT,
  PRIMARY KEY (vin, event_name, start_time)
);
-- mysql.na_event_table: NaEventMysqlSink, adapters.Batch
CREATE TABLE IF NOT EXISTS na_event LIKE en_event;
-- mysql.car_overview_table: EnCarOverviewSink (insert ... on duplicate key update)
CREATE TABLE IF NOT EXISTS car_overview (
  vin VARCHAR(32) NOT NULL PRIMARY KEY,
  province_curr VARCHAR(32),
  city_curr VARCHAR(32),
  first_data_time DATETIME,
  last_data_time DATETIME,
  mileage DOUBLE
);
-- mysql.en_trip_table: EnTripMysqlSink
CREATE TABLE IF NOT EXISTS driving_trip (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  vin VARCHAR(32),
  trip_start_time DATETIME,
  trip_end_time DATETIME,
  duration INT,
  start_soc DOUBLE,
  end_soc DOUBLE,
  soc DOUBLE,
  start_mileage DOUBLE,
  end_mileage DOUBLE,
  mileage DOUBLE,
  start_longitude DOUBLE,
  start_latitude DOUBLE,
  start_province VARCHAR(32),
  start_city VARCHAR(32),
  start_district VARCHAR(32),
  end_longitude DOUBLE,
  end_latitude DOUBLE,
  end_province VARCHAR(32),
  end_city VARCHAR(32),
  end_district VARCHAR(32),
  low_speed_num INT,
  med_speed_num INT,
  high_speed_num INT,
  avg_speed DOUBLE
);
-- mysql.geohash_table: 5-character geohash (GCJ-02 coordinates) -> "province_city_district"
CREATE TABLE IF NOT EXISTS geohash (
  hashcode VARCHAR(12) NOT NULL PRIMARY KEY,
  region VARCHAR(128)
);
INSERT IGNORE INTO geohash (hashcode, region) VALUES
  ('wssu6', '福建省_福州市_鼓楼区'),
  ('wssu7', '福建省_福州市_鼓楼区'),
  ('wss8s', '福建省_莆田市_城厢区');
-- rules of the custom events (JdbcUtil.getRuleBroadcast); rule_function is a JEP expression over the signals in names
CREATE TABLE IF NOT EXISTS repair_event_rule (
  id INT NOT NULL PRIMARY KEY,
  event_code VARCHAR(32),
  rule_name VARCHAR(64),
  rule_function VARCHAR(255),
  times INT,
  flag INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS repair_event_rule_sub (
  rule_id INT NOT NULL,
  brimetix_signal_name VARCHAR(64),
  brimetix_signal_name_add VARCHAR(64),
  PRIMARY KEY (rule_id, brimetix_signal_name)
);
CREATE TABLE IF NOT EXISTS repair_diagnose_rule (
  event_code VARCHAR(32) NOT NULL PRIMARY KEY,
  system_type_id INT,
  event_level_id INT,
  tenant_id INT,
  car_series_code VARCHAR(32),
  car_brand VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS repair_system_type (
  system_code INT NOT NULL PRIMARY KEY,
  system_short_name VARCHAR(32)
);
INSERT IGNORE INTO repair_event_rule (id, event_code, rule_name, rule_function, times, flag) VALUES
  (1, 'zdy_001', 'SOC过低', 'soc<20', 1, 0);
INSERT IGNORE INTO repair_event_rule_sub (rule_id, brimetix_signal_name, brimetix_signal_name_add) VALUES
  (1, 'soc', NULL);
INSERT IGNORE INTO repair_diagnose_rule (event_code, system_type_id, event_level_id, tenant_id, car_series_code, car_brand) VALUES
  ('zdy_001', 1, 3, 1, 'A51', 'yundu');
INSERT IGNORE INTO repair_system_type (system_code, system_short_name) VALUES
  (1, 'BMS');
-- thresholds read by JdbcUtil.getBroadcast
CREATE TABLE IF NOT EXISTS config_exp (
  level2_name VARCHAR(64),
  level1_name VARCHAR(64),
  exp_type VARCHAR(32),
  A51_A2APHEV_B DOUBLE,
  A51_A2APHEV_W VARCHAR(64),
  A5H DOUBLE,
  A75 DOUBLE
);
