-- common.utils.DB connects to app_db by default; its callers bring their own tables.
CREATE DATABASE IF NOT EXISTS app_db;
