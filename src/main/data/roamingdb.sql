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
