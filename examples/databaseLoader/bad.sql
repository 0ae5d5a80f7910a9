-- the second statement is not SQL: the loader shows an error
CREATE TABLE IF NOT EXISTS loader_example (id INT PRIMARY KEY, name VARCHAR(40));
INSERT INTO no_such_table VALUES (1);
