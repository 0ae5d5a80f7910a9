-- two statements: a table and its rows
CREATE TABLE IF NOT EXISTS loader_example (id INT PRIMARY KEY, name VARCHAR(40));
INSERT INTO loader_example VALUES (1, 'first'), (2, 'second')
  ON DUPLICATE KEY UPDATE name = VALUES(name);
