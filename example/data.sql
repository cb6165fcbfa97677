-- Example data for example/report.xml; database, user and password as conf/global.xml names them.
CREATE DATABASE IF NOT EXISTS excelreport;
CREATE USER IF NOT EXISTS 'excelreport'@'localhost' IDENTIFIED BY 'excelreport';
GRANT ALL PRIVILEGES ON excelreport.* TO 'excelreport'@'localhost';
USE excelreport;

DROP TABLE IF EXISTS emp_salary;
CREATE TABLE emp_salary (
  id INT PRIMARY KEY,
  name VARCHAR(40),
  dept CHAR(1),
  salary DECIMAL(10,2),
  kind CHAR(1),
  pay_date DATE
);
INSERT INTO emp_salary VALUES
  (1, 'Alice', 'A', 1000.50, 'Y', '2012-01-15'),
  (2, 'Bob',   'A', 2000.00, 'X', '2012-02-15'),
  (3, 'Carol', 'B', 3000.00, 'Y', '2012-03-15'),
  (4, 'Dan',   'B',  500.00, 'X', '2012-04-15');

DROP TABLE IF EXISTS dep;
CREATE TABLE dep (
  dept_code CHAR(1) PRIMARY KEY,
  dept_title VARCHAR(40)
);
INSERT INTO dep VALUES ('A', 'Sales'), ('B', 'Research');
