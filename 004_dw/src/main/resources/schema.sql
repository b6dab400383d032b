-- dw_compose.xml: meta_save writes the meta row to dw_meta, the mysql sink k_section_mysql writes dw_section
CREATE DATABASE IF NOT EXISTS dw;
USE dw;
CREATE TABLE IF NOT EXISTS dw_meta (meta LONGTEXT);
CREATE TABLE IF NOT EXISTS dw_section (dims VARCHAR(100), td_section TEXT, dw_ts BIGINT);
