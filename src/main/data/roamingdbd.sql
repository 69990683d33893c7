-- Downloaded hotspot DBs (res/raw/roamingdbd, installed as roamingdbd.dat): the local files and
-- the area each covers. The files shipped in assets/hotspot (copied to the hotspot folder by
-- PreLoadDB) are listed from the start; their LocalPath is relative to the hotspot folder.
-- FileSize and Checksum are set by the build from the built files (as in roamingdb).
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
INSERT INTO HotspotDBLocalList VALUES (1, 'ES', 'Madrid', NULL, 251, 1, '2024-01-15 00:00:00', NULL, 'DOWNLOADED', 'ES-Madrid.dat');
INSERT INTO HotspotDBLocalList VALUES (2, 'ES', 'Barcelona', NULL, 5, 1, '2024-01-15 00:00:00', NULL, 'DOWNLOADED', 'ES-Barcelona.dat');
INSERT INTO HotspotDBLocalList VALUES (3, 'US', 'Boston', NULL, 4, 1, '2024-01-15 00:00:00', NULL, 'DOWNLOADED', 'US-Boston.dat');
-- each file's hotspot area widened by half a degree, as the download manager stores it
INSERT INTO ScopeOfDatabase VALUES (40.9721, -3.0609, 39.8968, -4.2238, 'ES-Madrid.dat');
INSERT INTO ScopeOfDatabase VALUES (41.8917, 2.6734, 40.7974, 1.5833, 'ES-Barcelona.dat');
INSERT INTO ScopeOfDatabase VALUES (42.8656, -70.5096, 41.8467, -71.5972, 'US-Boston.dat');
