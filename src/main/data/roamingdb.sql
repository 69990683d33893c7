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
-- FileSize and Checksum (MD5) are those of the file the build makes from the SQL with sqlite3: the
-- build (pom.xml, aapt-package) sets them in res/raw/roamingdb after making the files; the stand-in
-- hotspot file server serves the same files.
INSERT INTO HotspotDBList VALUES (1, 'ES', 'Madrid', NULL, 251, 1, '2024-01-15 00:00:00', NULL, 'http://127.0.0.1:18080/hotspots/ES-Madrid.dat');
INSERT INTO HotspotDBList VALUES (2, 'ES', 'Barcelona', NULL, 5, 1, '2024-01-15 00:00:00', NULL, 'http://127.0.0.1:18080/hotspots/ES-Barcelona.dat');
INSERT INTO HotspotDBList VALUES (3, 'US', 'Boston', NULL, 4, 1, '2024-01-15 00:00:00', NULL, 'http://127.0.0.1:18080/hotspots/US-Boston.dat');
-- A hotspot DB file that is only on the server (src/main/data/hotspots/US-All.sql), for download.
INSERT INTO HotspotDBList VALUES (11, 'US', 'All', NULL, 45, 101, '2024-05-02 10:00:00', NULL, 'http://127.0.0.1:18080/hotspots/US-All.dat');
