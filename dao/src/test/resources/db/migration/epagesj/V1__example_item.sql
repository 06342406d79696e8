CREATE TABLE example_item (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    created DATETIME,
    updated DATETIME,
    guid CHAR(36),
    secret VARCHAR(255)
);
