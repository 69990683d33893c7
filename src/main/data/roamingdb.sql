-- Hotspot DB catalogue (res/raw/roamingdb, installed as roamingdb.dat): the hotspot files the
-- server offers per country and city, and the country and city names.
CREATE TABLE HotspotDBList (
    ID INTEGER PRIMARY KEY,
    CountryCode TEXT,
    City TEXT,
    FileSize INTEGER,
    HotspotNumber INTEGER,
    Version INTEGER,
    UpdateTime TEXT,
    Checksum TEXT,
    RemotePath TEXT
);
CREATE TABLE HotspotDBQueryList (
    ID INTEGER PRIMARY KEY,
    CountryCode TEXT,
    City TEXT,
    FileSize INTEGER,
    HotspotNumber INTEGER,
    Version INTEGER,
    UpdateTime TEXT,
    Checksum TEXT,
    RemotePath TEXT
);
CREATE TABLE RegionRelation (
    CountryCode TEXT,
    CountryName TEXT,
    CountryNameLocal TEXT,
    CityEng TEXT,
    CityLocalized TEXT
);
INSERT INTO RegionRelation VALUES ('MX', 'Mexico', 'Mexico', 'Mexico City', 'Mexico City');
INSERT INTO RegionRelation VALUES ('ES', 'Spain', 'Spain', 'Madrid', 'Madrid');
INSERT INTO RegionRelation VALUES ('US', 'United States', 'United States', 'New York', 'New York');
INSERT INTO RegionRelation VALUES ('ES', 'Spain', 'Spain', 'Barcelona', 'Barcelona');
INSERT INTO RegionRelation VALUES ('US', 'United States', 'United States', 'Boston', 'Boston');
-- The hotspot files the app ships preloaded (src/main/data/hotspot, assets/hotspot): each local file
-- must be listed here with the local Version, or the download manager deletes it as unknown.
-- FileSize and Checksum (MD5) are those of the file the build makes from the SQL with sqlite3.
INSERT INTO HotspotDBList VALUES (1, 'ES', 'Madrid', 36864, 251, 1, '2024-01-15 00:00:00', '56ba191a5699d15873dd108a2f92c001', 'http://127.0.0.1:18080/hotspotdb/ES-Madrid.dat');
INSERT INTO HotspotDBList VALUES (2, 'ES', 'Barcelona', 8192, 5, 1, '2024-01-15 00:00:00', '1ed40d9064f7bab81b6a20842b5e2b61', 'http://127.0.0.1:18080/hotspotdb/ES-Barcelona.dat');
INSERT INTO HotspotDBList VALUES (3, 'US', 'Boston', 8192, 4, 1, '2024-01-15 00:00:00', 'b5eb56f5f01b09e7e6d5e68634ee1204', 'http://127.0.0.1:18080/hotspotdb/US-Boston.dat');
