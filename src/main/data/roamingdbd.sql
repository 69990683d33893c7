-- Downloaded hotspot DBs (res/raw/roamingdbd, installed as roamingdbd.dat): the local files and
-- the area each covers; empty until the user downloads one.
CREATE TABLE HotspotDBLocalList (
    ID INTEGER PRIMARY KEY,
    CountryCode TEXT,
    City TEXT,
    FileSize INTEGER,
    HotspotNumber INTEGER,
    Version INTEGER,
    DownloadTime TEXT,
    Checksum TEXT,
    State TEXT,
    LocalPath TEXT
);
CREATE TABLE ScopeOfDatabase (
    MaxLatitude REAL,
    MaxLongitude REAL,
    MinLatitude REAL,
    MinLongitude REAL,
    DatabaseFileName TEXT
);
