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
-- Hotspot DB files of the stand-in hotspot file server (src/main/data/hotspots/<name>.sql, built
-- into target/hotspots/<name>.dat). FileSize and Checksum are those of the built file: the build
-- (pom.xml, aapt-package) sets them in res/raw/roamingdb after making the files.
INSERT INTO HotspotDBList VALUES (10, 'ES', 'Madrid', NULL, 60, 102, '2024-05-02 10:00:00', NULL, 'http://127.0.0.1:18080/hotspots/ES-Madrid.dat');
INSERT INTO HotspotDBList VALUES (11, 'US', 'All', NULL, 45, 101, '2024-05-02 10:00:00', NULL, 'http://127.0.0.1:18080/hotspots/US-All.dat');
